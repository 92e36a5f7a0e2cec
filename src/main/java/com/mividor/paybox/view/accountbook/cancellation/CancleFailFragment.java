/*
 * Shows the cancellation failure page with the message held by CancleActionAct, a back-home button
 * and a portrait lock. The back-home button and the header back button both call
 * AppActivityStack.finishListActivities, so either one leaves the flow the same way. initView also
 * unlocks back navigation on the activity, as the success page does.
 */
package com.mividor.paybox.view.accountbook.cancellation;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.accountbook.CancleActionAct;

/**
 * @Description: 撤销失败
 */
public class CancleFailFragment extends BaseFragment implements BaseFragment.ClickActionListener {

    private TextView tradeFailView;
    private Button backHomeButton;
    private CancleActionAct activity;

    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.back_home:
                AppActivityStack.finishListActivities();
                break;
        }

    }

    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                AppActivityStack.finishListActivities();
                break;
        }
    }


    @Override
    public void initView() {
        activity = (CancleActionAct) context;
        tradeFailView = (TextView) rootView.findViewById(R.id.trade_fail);
        backHomeButton = (Button) rootView.findViewById(R.id.back_home);
        // The failure text is whatever the activity holds in getFailMessage.
        tradeFailView.setText(activity.getFailMessage());
        setTitle(R.string.cancle_fail);

        // Unlocks back navigation on the activity once the result page is showing.
        activity.setBackLocked(false);
        addOnclickListener(backHomeButton);
        setClickActionListener(this);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates fragment_acquirer_fail_result. That layout must contain the trade_fail and
        // back_home views that initView looks up. A null parent means the container's layout
        // params are not applied.
        rootView = inflater.inflate(R.layout.fragment_acquirer_fail_result, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        // Requests portrait only when the activity is not already portrait, so a repeated resume
        // does not request the same orientation again.
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }
}

/*
 * Shows the failed-payment result inside SignatureAct: initView puts the activity's signature data
 * into the trade_fail text, sets the title, clears the host's back lock and routes clicks to this
 * fragment. Both exits call AppActivityStack.finishListActivities: the back_home button in
 * onPreClick and the header back in onPostClick. onResume forces portrait orientation before the
 * base resume runs.
 */
package com.mividor.paybox.view.acquirer;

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
import com.mividor.paybox.activity.acquirer.SignatureAct;

public class AcquirerFailFragment extends BaseFragment implements
        BaseFragment.ClickActionListener {

    private TextView tradeFailView;  //交易失败描述
    /**
     * Assigned in initView by casting the hosting context, so the fragment must be attached to a
     * SignatureAct or the cast throws ClassCastException.
     */
    private SignatureAct activity;
    private Button homeButton;


    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.back_home:  //返回首页

                AppActivityStack.finishListActivities();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back://返回主页

                AppActivityStack.finishListActivities();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {

        // 保存当前Activity的变量和引用
        activity = (SignatureAct) context;
        tradeFailView = (TextView) rootView.findViewById(R.id.trade_fail);
        homeButton = (Button) rootView.findViewById(R.id.back_home);  //返回按钮


        tradeFailView.setText(activity.getSignatureData());
        // 设置顶部标题
        setTitle(R.string.acquirer_fail);
        // Clears the host's back lock so the user is not held on this screen.
        activity.setBackLocked(false);
        addOnclickListener(homeButton);
        setClickActionListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the container's layout params are not applied; rootView
        // is set before super.onCreateView runs.
        rootView = inflater.inflate(R.layout.fragment_acquirer_fail_result, null);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }


    @Override
    public void onResume() {
        // 判断是否切换了横竖屏
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // Uses the activity field set in initView, so initView must have run before the first
            // resume.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }


}

/*
 * Shows the final order-success page of the purchase flow. Both the done button and the header
 * back control close the hosting BuyDeviceAct, which ends the flow rather than returning to an
 * earlier page.
 */
package com.mividor.paybox.view.buydevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;

/**
 * 订购成功页面
 */

public class BuySuccessFragment extends BaseFragment implements
        BaseFragment.ClickActionListener {

    private BuyDeviceAct activity;

    // 完成按钮
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_buy_success, null);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void initView() {
        // Requires BuyDeviceAct as host; any other activity makes this cast throw
        // ClassCastException.
        activity = (BuyDeviceAct) context;

        nextButton = (Button) rootView.findViewById(R.id.next_btn);

        setTitle(R.string.receipt_info);

        addOnclickListener(nextButton);

        setClickActionListener(this);
    }

    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // Finishing the activity is this page's only exit; no next page is shown.
                activity.finish();
            break;
            default:
                break;
        }
    }

    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                activity.finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Payment confirmation page. Its next button asks BuyDeviceAct to show the TENFRAGMENT page with
 * no checks, and the header back control closes the whole activity. It uses the receipt_info title
 * string, as BuySuccessFragment does.
 */
package com.mividor.paybox.view.buydevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;

/**
 * 支付确认页面
 */

public class OkPayFragment extends BaseFragment implements
        BaseFragment.ClickActionListener {

    private BuyDeviceAct activity;

    // 下一步按钮
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ok_pay, null);
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void initView() {
        // The host must be BuyDeviceAct, or this cast throws ClassCastException.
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
                // No input is validated here, and the button is clickable from the start, unlike
                // the form pages that begin disabled.
                activity.showPage(BaseFragmentActivity.PageIndex.TENFRAGMENT);
            break;
            default:
                break;
        }
    }

    @Override
    public void onPostClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                // Back ends the activity instead of returning to the previous page.
                activity.finish();
                break;
            default:
                break;
        }
    }
}

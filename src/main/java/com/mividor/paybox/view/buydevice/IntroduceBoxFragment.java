/*
 * Introduces the device for sale and offers a confirm button that opens the phone dialer with a
 * number taken from the string resources. The header back control closes the hosting BuyDeviceAct,
 * and nothing on this page moves to another page of the flow.
 */
package com.mividor.paybox.view.buydevice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;

/**
 * 购买设备介绍页面
 */
public class IntroduceBoxFragment extends BaseFragment implements
        BaseFragment.ClickActionListener {

    private BuyDeviceAct activity;

    // 确认按钮
    private Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_introduce_box, null);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void initView() {
        // Requires BuyDeviceAct as host; this cast fails for any other activity.
        activity = (BuyDeviceAct) context;

        confirmButton = (Button) rootView.findViewById(R.id.confirm_btn);

        setTitle(R.string.buydevice_title);

        addOnclickListener(confirmButton);

        setClickActionListener(this);
    }

    @Override
    public void onPreClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // 拨打电话
                Uri uri = Uri.parse("tel:"
                        + getResources().getString(R.string.phone_num));
                // ACTION_DIAL only fills in the dialer with the tel: URI built from
                // R.string.phone_num and leaves the user to place the call, so no call permission
                // is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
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

/*
 * Shows the device_manage_layout screen; everything it displays comes from that layout, and no
 * fragments are added in code.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 设备管理
 * 
 */
public class DeviceManageAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manage_layout);
	}

}

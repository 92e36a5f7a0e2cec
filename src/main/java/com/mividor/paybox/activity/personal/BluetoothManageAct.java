/*
 * Shows the bluetooth_manage_layout screen and nothing more; it sets no fragment array and commits
 * no fragment transaction.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 蓝牙管理Act
 * 
 */
public class BluetoothManageAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_manage_layout);
	}

}

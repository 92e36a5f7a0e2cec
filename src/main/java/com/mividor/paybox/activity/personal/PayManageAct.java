/*
 * Shows the pay_manage_layout screen; it builds no fragment array and commits no fragment
 * transaction of its own.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

public class PayManageAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_manage_layout);
	}
}

/*
 * Shows the real_name_auth_layout screen; it sets no fragment array and commits no fragment
 * transaction of its own.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 实名认证
 * 
 */
public class RealNameAuthAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_auth_layout);
	}
}

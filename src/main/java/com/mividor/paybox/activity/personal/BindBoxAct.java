/*
 * Shows the bind_box_layout screen; unlike the flow activities here, it builds no fragment array
 * and commits no transaction.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 绑定盒子
 * 
 */
public class BindBoxAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_box_layout);
	}

}

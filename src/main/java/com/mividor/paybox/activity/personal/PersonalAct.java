/*
 * Shows the personal_info_layout screen; all its content comes from that layout, and onCreate adds
 * no fragments or views in code.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 个人资料act
 * 
 */
public class PersonalAct extends BaseFragmentActivity {

	private FrameLayout contentContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_layout);
	}
}

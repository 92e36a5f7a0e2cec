/*
 * Shows the form-sending layout and joins AppActivityStack's list group, so finishListActivities
 * closes it with the other flow screens.
 */
package com.mividor.paybox.activity.accountbook;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 签购单发送
 */
public class SendFormAct extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_form_layout);
		AppActivityStack.registerListActivity(this);
	}

}

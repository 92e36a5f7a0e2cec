/*
 * Shows the acquirer-cancel layout and joins AppActivityStack's list group, so
 * finishListActivities closes it along with the other flow screens.
 */
package com.mividor.paybox.activity.accountbook;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 收单撤销
 */
public class AcquirerCancleAct extends BaseFragmentActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acquirer_cancle_layout);
		AppActivityStack.registerListActivity(this);
	}

}

/*
 * Shows the transaction-detail layout only. Since it does not register with AppActivityStack,
 * neither of its group finishes closes it.
 */
package com.mividor.paybox.activity.accountbook;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 *	交易详情页面
 */
public class TransDetailAct extends BaseFragmentActivity {
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trans_detail_layout);
	}

}

/*
 * Shows the settlement layout only. It does not register with AppActivityStack, so neither of its
 * group finishes closes it.
 */
package com.mividor.paybox.activity.accountbook;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

public class SettlementAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settlement_layout);
	}

}

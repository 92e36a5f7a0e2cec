/*
 * Shows the trade detail screen by inflating its layout on creation; no intent extras or data are
 * read here.
 */
package com.mividor.paybox.activity.apply.traderecord;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

public class HistoryDetailAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_detail_layout);
	}
}

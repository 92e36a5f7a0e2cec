/*
 * Shows a balance inquiry's bank name, card number and balance, taken from the extras that
 * BalanceCheckAct puts in its Intent. Its confirm button calls AppActivityStack.resetActivityList.
 * The back key calls finishListActivities before the default back handling.
 */
package com.mividor.paybox.activity.apply.checkbalance;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragmentActivity;

public class ComfireBalanceSucceedAct extends BaseFragmentActivity {
	private Button confirmButton;
	private TextView bankNameView;
	private TextView cardNoView;
	private TextView moneyView;

	private void findViews() {
		confirmButton = (Button) this.findViewById(R.id.check_comfire);
		bankNameView = (TextView) this.findViewById(R.id.bank_name);
		cardNoView = (TextView) this.findViewById(R.id.card_no);
		moneyView = (TextView) this.findViewById(R.id.money);
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppActivityStack.resetActivityList();
			}
		});
	}

	private void fillData() {
		// Expects the extras written by BalanceCheckAct; with no extras, bundle is null and the
		// calls below throw.
		Bundle bundle = this.getIntent().getExtras();
		bankNameView.setText(bundle.getString("bank_name"));
		cardNoView.setText(bundle.getString("card_no"));
		// A missing balance shows as "0元"; "12.50" shows as "12.50元".
		String mon = bundle.getString("balance") == null ? 0 + "" : bundle.getString("balance") + "";
		mon = mon + "元";
		moneyView.setText(mon);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comfire_balance_succeed_act);
		setTitle(this, R.string.balance_check);
		setBackBtnGone(this);
		AppActivityStack.registerListActivity(this);
		findViews();
		fillData();
		bindListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
        // Acts only on the first back-key event, not on the repeats from a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	AppActivityStack.finishListActivities();
        }
        return super.onKeyDown(keyCode, event);
    }
}

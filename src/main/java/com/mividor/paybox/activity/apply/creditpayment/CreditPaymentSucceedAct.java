/*
 * Shows the result of a finished credit card repayment, filling five text views from string extras
 * on the launching intent. onCreate binds the layout, hides the back button and registers the
 * screen with AppActivityStack. It then calls initViews, showOrderInfo and initListeners in that
 * order, because the last two use the views the first one binds. Both the confirm button and the
 * hardware back key leave the page through AppActivityStack rather than a plain finish().
 */
package com.mividor.paybox.activity.apply.creditpayment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.FragmentHome;

/**
 * 信用卡还款成功页面
 */
public class CreditPaymentSucceedAct extends BaseFragmentActivity {

	private Button confirmButton;
	private TextView tradeNumberView, creditAccountView, debitCardView, payPriceView, reTimeView;

	/**
	 * 记载控件ID
	 * @return void
	 */
	private void initViews() {
		confirmButton = (Button) findViewById(R.id.credit_comfire);
		tradeNumberView = (TextView) findViewById(R.id.trade_number);
		creditAccountView = (TextView) findViewById(R.id.payment_credit_number);
		debitCardView = (TextView) findViewById(R.id.payment_debit_card);
		payPriceView = (TextView) findViewById(R.id.pay_price);
		reTimeView = (TextView) findViewById(R.id.re_time);
	}

	/**
	 * 获取信息
	 * @return void
	 */
	private void showOrderInfo() {
		Bundle extras = getIntent().getExtras();
		// Reads the five keys Credit_order, Credit_account, Credit_bankcard, Credit_money and
		// Credit_time; the money value is shown with a yuan suffix, so "100" displays as "100元".
		tradeNumberView.setText(extras.getString("Credit_order"));
		creditAccountView.setText(extras.getString("Credit_account"));
		debitCardView.setText(extras.getString("Credit_bankcard"));
		payPriceView.setText(extras.getString("Credit_money") + "元");
		reTimeView.setText(extras.getString("Credit_time"));
	}

	/**
	 * 注册用户监听
	 * @return void
	 */
	private void initListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stack is finished first and only then is the home screen started.
				AppActivityStack.finishAll();
				Intent intent = new Intent(CreditPaymentSucceedAct.this, FragmentHome.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_payment_succeed_act);

		setTitle(this, R.string.creid_success);
		setBackBtnGone(this);
		AppActivityStack.registerListActivity(this);

		initViews();
		showOrderInfo();
		initListeners();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // 是否触发按键为back键 
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { 
        	// 销毁所有页面
        	AppActivityStack.finishListActivities();
            return true; 
        } else { 
            return super.onKeyDown(keyCode, event); 
        } 
    }
}

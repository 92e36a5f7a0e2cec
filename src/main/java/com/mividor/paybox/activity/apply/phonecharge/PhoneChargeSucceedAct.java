/*
 * Shows the result of a phone recharge: the mobile number, and the amount with a '元' suffix, both
 * taken from the intent extras. The back button is hidden and the confirm button calls
 * AppActivityStack.resetActivityList. A first press of the hardware back key calls
 * finishListActivities before the default back handling runs.
 */
package com.mividor.paybox.activity.apply.phonecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.AppActivityStack;

public class PhoneChargeSucceedAct extends BaseFragmentActivity {
	private Button confirmButton;
	private TextView phoneView;
	private TextView costView;
	private String amount;
	private String mobile;
	private String orderNo;
	private String channel;
	private String remark;

	private void initViews() {
        confirmButton = (Button) findViewById(R.id.pho_chr_comfire);
    	phoneView = (TextView) findViewById(R.id.chr_phone_num);
    	costView = (TextView) findViewById(R.id.chr_tel_cost);
        bindData();
    	
        confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppActivityStack.resetActivityList();
			}
        });
    }
	
	private void bindData() {
		Intent intent = getIntent();
		// Requires extras, because without them getExtras returns null and the lookups throw.
		Bundle bundle = intent.getExtras();
		mobile = bundle.getString("mobile");
		amount = bundle.getString("amount");
		phoneView.setText(mobile);
		costView.setText(amount + "元");	
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.phone_charge_succeed_act);
        setTitle(PhoneChargeSucceedAct.this, R.string.phone_recharge_title);
        setBackBtnGone(PhoneChargeSucceedAct.this);
        
        initViews();
        AppActivityStack.registerListActivity(this);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A repeat count of 0 limits the call to the first event of a held key;
			// super.onKeyDown still runs in every case.
			if (event.getRepeatCount() == 0) {
				AppActivityStack.finishListActivities();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}

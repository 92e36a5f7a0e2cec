/*
 * Shows the outcome of a bank transfer from the extras BankTransferComAct puts in its bundle: the
 * recipient name, the amount and the fee, each with the yuan suffix. The confirm button returns to
 * FragmentHome, and both it and the back key call AppActivityStack.finishListActivities, which
 * this screen and the confirmation screen registered with.
 */
package com.mividor.paybox.activity.apply.banktransfer;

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
 * <ul>
 * <li>类名称：BankTransferSucceedAct</li>
 * <li>功能描述：转账结果显示界面</li>
 * </ul>
 */
public class BankTransferSucceedAct extends BaseFragmentActivity {
    private Button confirmButton;
    private TextView receiveUserNameText;
    private TextView moneyText;
    private TextView swipingTipText;
    private String userName;
    
    private void initViews(){
    	confirmButton = (Button) findViewById(R.id.transfer_comfire);
    	receiveUserNameText = (TextView) findViewById(R.id.transfer_receive_usename);// 收款户名
    	moneyText = (TextView) findViewById(R.id.transfer_money);
    	swipingTipText = (TextView) findViewById(R.id.transfer_swiping_tip);
    }
    
    private void fillData(){
    	Bundle transferBundle = getIntent().getExtras();
		// The keys must match those written in BankTransferComAct.requestTransfer; a missing key
		// yields null, which the concatenations below show as "null元".
		userName = transferBundle.getString("bank_userName");
		receiveUserNameText.setText(userName);
		moneyText.setText(transferBundle.getString("bank_amount")+"元");
		// This view shows the fee, read from bank_fee.
		swipingTipText.setText(transferBundle.getString("bank_fee")+ "元");
    }
    
    private void setupListeners(){
    	confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(BankTransferSucceedAct.this, FragmentHome.class);
		      	// FLAG_ACTIVITY_CLEAR_TOP removes the activities above FragmentHome if it is
		      	// already in the task.
		      	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      	startActivity(intent);
		      	AppActivityStack.finishListActivities();
		      	
            }
        });
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_trandsfer_succeed_act);
		setTitle(BankTransferSucceedAct.this, R.string.banktransfer_title);
		// With the title back button hidden, the screen is left only through the confirm button or
		// the hardware back key.
		setBackBtnGone(BankTransferSucceedAct.this);
		AppActivityStack.registerListActivity(this);
		initViews();
		fillData();
		setupListeners();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is consumed, and it does not go home; held-key repeats fall
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppActivityStack.finishListActivities();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

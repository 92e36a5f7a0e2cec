/*
 * Opens the add-bank-card flow by placing the fragment found at the inherited defaultPage index of
 * a two-item array into modify_fragment.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.paymanage.BindBankFragment;
import com.mividor.paybox.view.personal.paymanage.InputPayCaptchaFragment;

/**
 * 添加银行卡
 * 
 */
public class AddBankAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Filled before setContentView and before the lookup below, with InputPayCaptchaFragment
		// at 0 and BindBankFragment at 1, so defaultPage's index must be 0 or 1.
		this.fragments = new BaseFragment[] { new InputPayCaptchaFragment(), new BindBankFragment() };
		setContentView(R.layout.modify_layout);
		BaseFragment baseFragment = this.fragments[defaultPage.getIndex()];
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}
}

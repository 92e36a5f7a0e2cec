/*
 * Runs the forgotten-payment-password flow. After registering itself with AppActivityStack, it
 * shows the fragment at the inherited defaultPage index of a two-item array in modify_fragment.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.forgetpaypwd.ForgetPayPwdFragment;
import com.mividor.paybox.view.personal.forgetpaypwd.NewPayPwdFragment;

/**
 * 忘记支付密码
 * 
 */
public class ForgetPayPwdAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		// Registration happens on every creation, before any fragment is committed;
		// ForgetPayPwdFragment is index 0 and NewPayPwdFragment index 1.
		AppActivityStack.registerListActivity(this);
		fragments = new BaseFragment[] { new ForgetPayPwdFragment(), new NewPayPwdFragment() };
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}

}

/*
 * Runs the payment-password change flow of three fragments in modify_fragment, starting from the
 * inherited defaultPage index. It registers itself with AppActivityStack first.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.ModifyPayChaptchFragment;
import com.mividor.paybox.view.personal.ModifyPayPwdFragment;
import com.mividor.paybox.view.personal.quickpay.SetPayPwdFragment;

/**
 * 修改支付密码
 * 
 */
public class ModifyPayPwdAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before setContentView here, the reverse of ForgetPayPwdAct; in both
		// it precedes the first fragment commit.
		AppActivityStack.registerListActivity(this);
		setContentView(R.layout.modify_layout);
		// Index 2 is SetPayPwdFragment, the same class that OpenQuickAct puts at index 3.
		fragments = new BaseFragment[] { new ModifyPayChaptchFragment(), new ModifyPayPwdFragment(),
				new SetPayPwdFragment() };
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}
}

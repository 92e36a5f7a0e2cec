/*
 * Shows the bank card detail flow, in which one of two fragments, chosen by the inherited
 * defaultPage index, replaces the content of modify_fragment.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.paymanage.BankDetailFragment;
import com.mividor.paybox.view.personal.paymanage.BankUnbindFragment;

public class BankDetailAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		// 预传入当前页面之后的其他页面
		fragments = new BaseFragment[] { new BankDetailFragment(), new BankUnbindFragment() };
		// BankDetailFragment sits at index 0 and BankUnbindFragment at 1; any other index from
		// defaultPage throws ArrayIndexOutOfBoundsException.
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}

}

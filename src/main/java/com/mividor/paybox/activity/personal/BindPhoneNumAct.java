/*
 * Runs the phone-number flow of three fragments in modify_fragment, starting at the inherited
 * defaultPage index. Before building the fragments, it reads the cached login session from the
 * shared data cache.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.ApplyCompleteFragment;
import com.mividor.paybox.view.personal.modifyphonenum.BindPhoneFragment;
import com.mividor.paybox.view.personal.modifyphonenum.ModifyPhoneFragment;

/**
 * 绑定手机号
 * 
 */
public class BindPhoneNumAct extends BaseFragmentActivity {

	private UserInfo loginSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		// Cast directly, so whatever is cached under "login" must be a UserInfo or this throws
		// ClassCastException; a missing entry leaves the field null.
		loginSession = (UserInfo) CacheHolder.getInstance().getDataCache().get("login");
		fragments = new BaseFragment[] { new ModifyPhoneFragment(), new BindPhoneFragment(), new ApplyCompleteFragment() };
		// ModifyPhoneFragment is index 0, BindPhoneFragment 1 and ApplyCompleteFragment 2.
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}
}

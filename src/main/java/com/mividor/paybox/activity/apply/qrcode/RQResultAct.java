/*
 * Fills the inherited fragments array with a single OkRQFragment and shows the entry chosen by the
 * inherited defaultPage in R.id.modify_fragment.
 */
package com.mividor.paybox.activity.apply.qrcode;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.qrcode.OkRQFragment;

/**
 * 支付成功结果页，hosts OkRQFragment.
 */
public class RQResultAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		fragments = new BaseFragment[] { new OkRQFragment() };
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The array has one entry, so defaultPage must give index 0 here, or the lookup throws
		// ArrayIndexOutOfBoundsException.
		transaction.replace(R.id.modify_fragment, fragments[defaultPage.getIndex()]);
		transaction.commit();
	}
}

/*
 * Picks one of two fragments from the address extra and puts it into R.id.modify_fragment.
 * fragments and defaultPage are inherited from BaseFragmentActivity. This class fills the array
 * with the payment page first and the error page second before choosing one.
 */
package com.mividor.paybox.activity.apply.qrcode;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.view.qrcode.CaptureResultFragment;
import com.mividor.paybox.view.qrcode.ErrorRQFragment;

/**
 * 一键付：扫码结果。Shows the payment page for the scanned text (extra "address"), or the error page
 * when the scan gave no readable text.
 */
public class CaptureResultAct extends BaseFragmentActivity {

	public String getAddress() {
		return getIntent().getStringExtra("address");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		fragments = new BaseFragment[] { new CaptureResultFragment(), new ErrorRQFragment() };
		// defaultPage is changed only when InputValidator.isEmpty judges the address empty;
		// otherwise it keeps the value BaseFragmentActivity gave it.
		if (InputValidator.isEmpty(getAddress())) {
			defaultPage = PageIndex.TWOFRAGMENT;
		}
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}
}

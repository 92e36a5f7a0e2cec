/*
 * Page shown after a card is unbound. It only sets its title and closes the hosting activity when
 * the header back button is tapped, and it handles no other clicks.
 */
package com.mividor.paybox.view.personal.paymanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.personal.BankDetailAct;

public class BankUnbindFragment extends BaseFragment implements BaseFragment.ClickActionListener {
	
	private BankDetailAct bankActivity;
	private Button unbindButton;
	
	@Override
	public void initView() {
		// The hosting activity must be a BankDetailAct, since onPostClick finishes it through this
		// reference.
		bankActivity = (BankDetailAct) context;
		setTitle(R.string.bank_unbind_title);
		setClickActionListener(this);
	}

	@Override
	public void onPreClick(View view) {
		switch(view.getId()) {
		}
	}

	@Override
	public void onPostClick(View view) {
		switch(view.getId()) {
		case R.id.head_back:
			bankActivity.finish();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is set before the super call so that the base fragment works with this layout.
		rootView = inflater.inflate(R.layout.fragment_bank_unbind, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
	
}

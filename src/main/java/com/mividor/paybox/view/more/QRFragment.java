/*
 * Shows the QR account page of MoreInfoAct with only a title and a back action that returns to
 * page FIRSTFRAGMENT. initView registers no views with addOnclickListener, and onPreClick does
 * nothing for any id.
 */
package com.mividor.paybox.view.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.more.MoreInfoAct;

public class QRFragment extends BaseFragment implements BaseFragment.ClickActionListener {

	private MoreInfoAct activity;

	private Button button;

	@Override
	public void onPreClick(View v) {
		// Every id falls to the default branch, so a pre-click has no effect.
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			activity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
			break;
		}
	}

	@Override
	public void initView() {

		activity = (MoreInfoAct) this.context;

		setTitle(R.string.qr_account);
		// Only this fragment is registered as click listener; no views here are passed to
		// addOnclickListener.
		setClickActionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_qr, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}



}

/*
 * Shows a protocol page in the BuyDeviceAct flow. Its confirm button moves to page THREEFRAGMENT
 * and the back action finishes the activity. initView stores the activity and registers the
 * confirm button with this fragment as click listener, and onResume keeps the activity in
 * portrait.
 */
package com.mividor.paybox.view.buydevice;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;

public class ZFTProtocolFragment extends BaseFragment implements BaseFragment.ClickActionListener {

	private BuyDeviceAct activity;
	private Button confirmButton;

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		// No input is checked on this page; pressing confirm moves on at once.
		case R.id.confirm_btn:
			activity.showPage(BaseFragmentActivity.PageIndex.THREEFRAGMENT);
			break;
		}
	}

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			activity.finish();
			break;
		}
	}

	@Override
	public void initView() {
		activity = (BuyDeviceAct) this.context;
		confirmButton = (Button) this.rootView.findViewById(R.id.confirm_btn);
		setTitle(R.string.buydevice_title);

		setTitle(R.string.confirm_pay);
		addOnclickListener(this.confirmButton);
		setClickActionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_zft_protocol, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onResume() {
		// Changes orientation only when it is not already portrait, and depends on initView having
		// set activity.
		if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}


}

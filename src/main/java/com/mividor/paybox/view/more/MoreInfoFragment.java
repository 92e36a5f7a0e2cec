/*
 * Serves as a menu inside MoreInfoAct. onPreClick maps each registered view to an action: the help
 * row shows page TWOFRAGMENT, the about row shows FOURFRAGMENT, the QR row only shows a toast, and
 * the button opens the dialer with the number from R.string.phone_num. initView looks up and
 * registers all four views, and back finishes the activity.
 */
package com.mividor.paybox.view.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.more.MoreInfoAct;
import com.mividor.paybox.common.ToastUtil;

public class MoreInfoFragment extends BaseFragment implements BaseFragment.ClickActionListener {

	private MoreInfoAct activity;

	private RelativeLayout commonHelpLayout;
	private RelativeLayout aboutSoftLayout;
	private RelativeLayout qrLayout;
	private Button nextButton;

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.common_help:
			activity.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
			break;
		case R.id.about_soft:
			activity.showPage(BaseFragmentActivity.PageIndex.FOURFRAGMENT);
			break;
		case R.id.qr_layout:
			// The Chinese toast says the feature is coming soon; no page changes.
			ToastUtil.showToast(activity, "功能即将开通,敬请期待!");
			break;
		case R.id.next_btn:
			// The URI is the tel: scheme followed by the phone_num string. ACTION_DIAL opens the
			// dialer with the number filled in but does not place the call.
			Uri uri = Uri.parse("tel:"
					+ getResources().getString(R.string.phone_num));
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// Back closes the whole MoreInfoAct here, while the Help, QR and Update pages return
			// to FIRSTFRAGMENT instead.
			activity.finish();
			break;
		}
	}

	@Override
	public void initView() {

		activity = (MoreInfoAct) this.context;

		setTitle(R.string.more);
		commonHelpLayout = (RelativeLayout) this.rootView
				.findViewById(R.id.common_help);
		aboutSoftLayout = (RelativeLayout) this.rootView
				.findViewById(R.id.about_soft);
		qrLayout = (RelativeLayout) this.rootView.findViewById(R.id.qr_layout);
		nextButton = (Button) this.rootView.findViewById(R.id.next_btn);

		addOnclickListener(this.commonHelpLayout);
		addOnclickListener(this.aboutSoftLayout);
		addOnclickListener(this.qrLayout);
		addOnclickListener(this.nextButton);
		setClickActionListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_more_info, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}



}

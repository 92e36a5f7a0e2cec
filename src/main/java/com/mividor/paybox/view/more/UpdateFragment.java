/*
 * Shows the about-software page of MoreInfoAct. initView displays the version name and registers
 * the check button, and pressing it calls AppInitializer.checkNewVersion. When that returns false,
 * a toast tells the user the installed version is already the newest. Back returns to page
 * FIRSTFRAGMENT.
 */
package com.mividor.paybox.view.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.more.MoreInfoAct;
import com.mividor.paybox.helper.AppInitializer;
import com.mividor.paybox.helper.DateFormatter;
import com.mividor.paybox.common.ToastUtil;

public class UpdateFragment extends BaseFragment implements BaseFragment.ClickActionListener {

	private MoreInfoAct activity;

	private Button checkUpdateButton;
	private TextView versionText;
	private String tag = "UpdateFragment";

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// Nothing is done here on a true result; only false leads to the toast.
			if (!AppInitializer.checkNewVersion(activity)) {
				ToastUtil.showToast(activity, "当前版本已经是最新版本");
			}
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

		setTitle(R.string.about_soft);
		checkUpdateButton = (Button) this.rootView
				.findViewById(R.id.next_btn);
		versionText = (TextView) this.rootView.findViewById(R.id.version);
		// Set once in initView from DateFormatter.getVersionName; nothing here updates it later.
		versionText.setText(DateFormatter.getVersionName());

		addOnclickListener(this.checkUpdateButton);
		setClickActionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_update, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}



}

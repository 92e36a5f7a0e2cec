/*
 * Shows the instructions step of the cancellation flow and gates its next button on device
 * binding. initView caches the login info and the DeviceController singleton. A click on next
 * checks whether the current card reader's KSN is in the user's device list, then either opens
 * DeviceManageAct or moves the host CancleActionAct to page THREEFRAGMENT. The header back button
 * finishes the activity.
 */
package com.mividor.paybox.view.accountbook.cancellation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.accountbook.CancleActionAct;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.widget.DevicePopup;

/**
 * 撤销操作说明
 */
public class CancleActionInstructionFragment extends BaseFragment implements
		BaseFragment.ClickActionListener {

	private Button nextButton;
	public DevicePopup loadingView;
	private CancleActionAct activity;
	private DeviceController deviceManager;
	private UserInfo accountConfig;

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// When needsDeviceBinding returns true it has already started DeviceManageAct, so only
			// the false case advances.
			if (!needsDeviceBinding()) {
				goToNextStep();
			}
			break;
		default:
			break;
		}
	}

	public boolean needsDeviceBinding() {
		// Returns false only when login info exists, has a device list and that list contains the
		// reader's KSN. For example, list [A, B] with KSN B gives false. Any other case, including
		// null login info, opens DeviceManageAct and returns true.
		if (accountConfig != null
				&& accountConfig.getDeviceList() != null
				&& (accountConfig.getDeviceList() == null
				|| accountConfig.getDeviceList().contains(
				deviceManager.getCardReader().getKsn()))) {
			return false;
		} else {
			context.startActivity(new Intent(context, DeviceManageAct.class));
			return true;
		}
	}

	public void goToNextStep() {
		activity.showPage(BaseFragmentActivity.PageIndex.THREEFRAGMENT);
	}

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		// The host must be a CancleActionAct, or this cast fails.
		activity = (CancleActionAct) context;

		accountConfig = CacheAccessor.getLoginInfo();

		setTitle(R.string.instruction);
		nextButton = (Button) rootView.findViewById(R.id.next_btn);

		addOnclickListener(nextButton);
		setClickActionListener(this);
		deviceManager = DeviceController.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_cancle_action_instruction, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

}

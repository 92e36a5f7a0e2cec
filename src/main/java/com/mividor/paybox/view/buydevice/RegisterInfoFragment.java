/*
 * Collects a person's name and ID number as one step of the BuyDeviceAct flow. Both ForkEditText
 * fields report to this fragment: onInputChanged enables the next button once neither is empty,
 * and onFocusLost marks the field just left. Next runs validateInputs and shows page FIVEFRAGMENT
 * only when both pass. On resume the activity is held in portrait, and the back action finishes
 * the activity.
 */
package com.mividor.paybox.view.buydevice;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.widget.ForkEditText;

public class RegisterInfoFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

	private BuyDeviceAct activity;
	private ForkEditText nameEdit;
	private ForkEditText idEdit;
	private Button nextButton;

	// Marks every invalid field and returns whether all fields are valid.
	private Boolean validateInputs() {
		// valid carries the name result and idEdit decides through the else branch. A valid idEdit
		// still returns false when the name failed.
		boolean valid = true;
		boolean isValidate = false;
		if (!InputValidator.checkChineseName(activity, nameEdit
				.getText().toString(), true)) {
			nameEdit.showErrorState();
			valid = false;
		}
		// Example: a failing name with a valid ID leaves valid false, so the else copies false. An
		// invalid ID returns false, and both fields end up marked since nothing returns early.
		if (!InputValidator.checkIdNumber(activity, idEdit.getText().toString())) {
			idEdit.showErrorState();
		} else {
			isValidate = valid;
		}

		return isValidate;
	}

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// Needed because the button is enabled on non-empty text alone; this is the only place
			// the formats gate the move to the next page.
			if (validateInputs()) {
				activity.showPage(BaseFragmentActivity.PageIndex.FIVEFRAGMENT);
			}
			break;
		}
	}

	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		if (view == nameEdit) {
			// Passes false as the last argument where validateInputs passes true, so this check
			// can differ from the one run on next.
			if (!InputValidator.checkChineseName(activity, nameEdit
					.getText().toString(), false)) {
				nameEdit.showErrorState();
			}
		} else if (view == idEdit) {
			if (!InputValidator.checkIdNumber(activity, idEdit.getText()
					.toString())) {
				idEdit.showErrorState();
			}
		}

	}

	@Override
	public void onInputChanged(EditText view) {
		if (!InputValidator.isEmpty(nameEdit.getText().toString())
				&& !InputValidator.isEmpty(idEdit.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_bg);
			nextButton.setClickable(true);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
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
		nextButton = (Button) this.rootView.findViewById(R.id.next_btn);
		nameEdit = (ForkEditText) this.rootView.findViewById(R.id.name_edit);
		idEdit = (ForkEditText) this.rootView.findViewById(R.id.id_edit);

		nameEdit.setIconResources(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
		nameEdit.setInputListener(this);
		idEdit.setIconResources(R.drawable.id_num_edit_bg, R.drawable.id_num_e, R.drawable.id_num_s);
		idEdit.setInputListener(this);

		setTitle(R.string.register_person_info);
		addOnclickListener(this.nextButton);
		setClickActionListener(this);

		// This start state holds until onInputChanged sees both fields filled.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_register_info, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	@Override
	public void onResume() {
		// Requests portrait only when another orientation is set, so an activity already in
		// portrait gets no repeated request. This reads activity, which initView assigns.
		if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}



}

/*
 * Collects the receiver's name, phone, location and detailed address as one step of the
 * BuyDeviceAct flow. initView makes this fragment the input listener of all four ForkEditText
 * fields, so typing in any of them runs onInputChanged, which enables the next button only once
 * all four are non-empty. Leaving a field runs onFocusLost to mark just that field. Pressing next
 * runs validateInputs over all four and shows page EIGHTFRAGMENT only when every check passes,
 * while the back action finishes the activity.
 */
package com.mividor.paybox.view.buydevice;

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

public class ReceiptLocationFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

	/**
	 * Set from the fragment's context in initView; every handler here reads it, so they rely on
	 * initView having run first.
	 */
	private BuyDeviceAct activity;
	private ForkEditText userNameEdit;
	private ForkEditText phoneEdit;
	private ForkEditText locationEdit;
	private ForkEditText detailLocationEdit;
	private Button nextButton;

	// Marks every invalid field and returns whether all fields are valid.
	private Boolean validateInputs() {
		// valid carries the result of the first three fields. The fourth decides through its else
		// branch, so isValidate is true only when all four pass.
		boolean valid = true;
		boolean isValidate = false;
		if (!InputValidator.checkChineseName(activity, userNameEdit.getText()
				.toString(), true)) {
			userNameEdit.showErrorState();
			valid = false;
		}
		if (!InputValidator.checkPhone(activity, phoneEdit.getText().toString())) {
			phoneEdit.showErrorState();
			valid = false;
		}
		if (InputValidator.isEmpty(locationEdit.getText().toString())) {
			locationEdit.showErrorState();
			valid = false;
		}
		// Example: a bad phone with a filled address sets valid to false and the else branch
		// copies false. An empty address returns false even when the first three passed. No check
		// returns early, so every failing field is still marked.
		if (InputValidator.isEmpty(detailLocationEdit.getText()
				.toString())) {
			detailLocationEdit.showErrorState();
		} else {
			isValidate = valid;
		}

		return isValidate;
	}

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			// The button becomes clickable on non-empty text alone, so this full format check is
			// what keeps bad input from reaching the next page.
			if (validateInputs()) {
				activity.showPage(BaseFragmentActivity.PageIndex.EIGHTFRAGMENT);
			}
			break;
		}
	}

	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		// The hasFocus argument is not used; the field's current text is read and checked again.
		if (view == userNameEdit) {
			// Passes false as the last argument where validateInputs passes true, so the name
			// check on focus loss can differ from the one run on next.
			if (!InputValidator.checkChineseName(activity, userNameEdit
					.getText().toString(), false)) {
				userNameEdit.showErrorState();
			}
		} else if (view == phoneEdit) {
			if (!InputValidator.checkPhone(activity, phoneEdit.getText()
					.toString())) {
				phoneEdit.showErrorState();
			}
		} else if (view == locationEdit) {
			if (InputValidator.isEmpty(locationEdit.getText().toString())) {
				locationEdit.showErrorState();
			}
		} else if (view == detailLocationEdit) {
			if (InputValidator.isEmpty(detailLocationEdit.getText().toString())) {
				detailLocationEdit.showErrorState();
			}
		}

	}

	@Override
	public void onInputChanged(EditText view) {
		// Only emptiness is tested here, not format. All four fields are re-read on every change,
		// which is why the view argument is not needed.
		if (!InputValidator.isEmpty(userNameEdit.getText().toString())
				&& !InputValidator.isEmpty(phoneEdit.getText().toString())
				&& !InputValidator.isEmpty(locationEdit.getText().toString())
				&& !InputValidator.isEmpty(detailLocationEdit.getText()
						.toString())) {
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
		userNameEdit = (ForkEditText) this.rootView.findViewById(R.id.user_name);
		phoneEdit = (ForkEditText) this.rootView.findViewById(R.id.user_phone);
		locationEdit = (ForkEditText) this.rootView
				.findViewById(R.id.user_location);
		detailLocationEdit = (ForkEditText) this.rootView
				.findViewById(R.id.detail_location);

		userNameEdit.setIconResources(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
		userNameEdit.setInputListener(this);
		phoneEdit.setIconResources(R.drawable.phone_btn_bg, R.drawable.phone_e, R.drawable.phone_s);
		phoneEdit.setInputListener(this);
		locationEdit.setIconResources(R.drawable.select_location_edit_bg, R.drawable.select_location_e, R.drawable.select_location_s);
		locationEdit.setInputListener(this);
		detailLocationEdit.setIconResources(R.drawable.address_edit_bg, R.drawable.address_e, R.drawable.address_s);
		detailLocationEdit.setInputListener(this);

		// The button starts gray and unclickable because onInputChanged has not yet run on the
		// empty fields.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);

		setTitle(R.string.receipt_info);
		addOnclickListener(this.nextButton);
		setClickActionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before the base onCreateView is called, so anything the base does
		// with rootView sees this inflated layout.
		this.rootView = inflater.inflate(R.layout.fragment_receipt_location,
				null);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}



}

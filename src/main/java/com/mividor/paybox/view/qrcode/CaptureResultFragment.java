/*
 * Collects a payment amount for the one-click purchase flow inside CaptureResultAct and starts
 * PhoneChargeComAct with it once the amount passes the not-blank check. The next button starts
 * gray and unclickable. ForkEditText calls onInputChanged after each text change, and that enables
 * the button only while the field holds text. A click on the button runs onPreClick, which checks
 * the amount again and, if it fails, puts the field into its error state, as onFocusLost also
 * does.
 */
package com.mividor.paybox.view.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.apply.phonecharge.PhoneChargeComAct;
import com.mividor.paybox.activity.apply.qrcode.CaptureResultAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.widget.ForkEditText;

/**
 * 一键购 支付一
 *
 */
public class CaptureResultFragment extends BaseFragment implements BaseFragment.ClickActionListener,ForkEditText.OnInputListener{
	/**
	 * Set by casting context in initView, so this fragment fails with ClassCastException under any
	 * host other than CaptureResultAct.
	 */
	private CaptureResultAct resultActivity;
	private Button nextButton;
	private TextView nameView;
	private TextView addressView;
	private ForkEditText moneyEdit;
	
	/**
	 * Returns false and switches moneyEdit to its error state when checkNotBlank rejects the text.
	 * The error look only appears because initView gave the field a non-zero error icon id.
	 */
	private Boolean isMoneyValid() {
		boolean isMoneyValid = true;
		if (!InputValidator.checkNotBlank(resultActivity,
				moneyEdit.getText().toString())) {
			isMoneyValid = false;
			moneyEdit.showErrorState();
		}
		return isMoneyValid;
	}


	@Override
	public void onPreClick(View view) {
		switch (view.getId()) {
		case R.id.next_btn:
			if(isMoneyValid()){
				Intent intent = new Intent(resultActivity, PhoneChargeComAct.class);
				Bundle bundle = new Bundle();
				// The phone fields are sent empty, and phone_capture_pay marks this flow for
				// PhoneChargeComAct. Only amount carries the typed amount, as raw text.
				bundle.putString("phone_number", "");
				bundle.putString("phone_loacl", "");
				bundle.putString("phone_amount", "");
				bundle.putString("phone_capture_pay", "one_capture_pay");
				bundle.putString("amount", moneyEdit.getText().toString());
				intent.putExtras(bundle);
				resultActivity.startActivity(intent);
			}
			break;
		}
		
		
	}

	@Override
	public void onFocusLost(View focusedView, boolean hasFocus) {
		// 失去焦点时验证
		if (!InputValidator.checkNotBlank(resultActivity,
				moneyEdit.getText().toString())) {
			moneyEdit.showErrorState();
		}
	}

	@Override
	public void onInputChanged(EditText focusedView) {
		if(!InputValidator.isEmpty(moneyEdit.getText().toString())){
			nextButton.setBackgroundResource(R.drawable.shape_orange_bg);
			nextButton.setClickable(true);
		}else{
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		}
		
	}

	@Override
	public void onPostClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			resultActivity.finish();
			break;
		}
		
	}


	@Override
	public void initView() {
		resultActivity = (CaptureResultAct) context;
		setTitle(R.string.pay_detail);
		nextButton = (Button) (rootView.findViewById(R.id.next_btn));
		nameView = (TextView) (rootView.findViewById(R.id.name));
		addressView = (TextView) (rootView.findViewById(R.id.address));
		moneyEdit = (ForkEditText) (rootView.findViewById(R.id.money));
		// Argument order is normal, error, then hint icon. showErrorState does nothing unless the
		// error id is non-zero.
		moneyEdit.setIconResources(R.drawable.money_edit_bg, R.drawable.money_e, R.drawable.money_s);
		moneyEdit.setInputListener(this);
		addressView.setText(resultActivity.getAddress());
		
		addOnclickListener(nextButton);
		setClickActionListener(this);
		
		// Starts disabled because onInputChanged only runs after the first edit, so an untouched
		// field never enables the button.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before super.onCreateView runs, so the base class can already reach
		// the inflated layout.
		rootView =  inflater.inflate(R.layout.fragment_capture_result, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
	}


}

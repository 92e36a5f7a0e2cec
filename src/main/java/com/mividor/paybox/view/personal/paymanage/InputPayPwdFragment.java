/*
 * Asks for a pay password and moves the hosting AddBankAct to page TWOFRAGMENT once the password
 * passes the check. It makes no request and does not pass the password anywhere. The next button
 * is gray and disabled until the field is non-empty, and it is checked again on focus loss and on
 * submit.
 */
package com.mividor.paybox.view.personal.paymanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.AddBankAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.widget.ForkEditText;

public class InputPayPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener, ForkEditText.OnInputListener{
	private Button mySkipButton;
	private Button nextButton;
	private AddBankAct activity;
	private ForkEditText payPwdEdit;
	
	/**
	 * Marks the field with its error state when the check fails, so the user sees why the page did
	 * not advance.
	 */
	private Boolean validateInput(){
		boolean validated = true;
		if(!InputValidator.checkPassword(activity, payPwdEdit.getText().toString(), true)){
			validated = false;
			payPwdEdit.showErrorState();
		}
		return validated;
	}
	
	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.next_btn:
			if(validateInput()){
				activity.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
			}
			break;
		default:
			break;
		}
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

	/**
	 * Focus loss uses the same check and flag as submit.
	 */
	@Override
	public void onFocusLost(View v, boolean focused) {
		if (v == payPwdEdit) {
			if(!InputValidator.checkPassword(activity, payPwdEdit.getText().toString(), true)){
				payPwdEdit.showErrorState();
			}
		}
	}
	
	/**
	 * The enabled state uses shape_bg rather than the blue shape used by the other pages.
	 */
	@Override
	public void onInputChanged(EditText editView) {
		if(InputValidator.isEmpty(payPwdEdit.getText().toString())){
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		}else{
			nextButton.setBackgroundResource(R.drawable.shape_bg);
			nextButton.setClickable(true);
		}
	}
	
	/**
	 * Casts context to AddBankAct, so the page switch in onPreClick works only inside that
	 * activity.
	 */
	@Override
	public void initView() {
		activity = (AddBankAct) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		payPwdEdit = (ForkEditText) rootView.findViewById(R.id.pay_pwd);
		payPwdEdit.setIconResources(R.drawable.pay_lock_edit_bg,
				R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		payPwdEdit.setInputListener(this);
		addOnclickListener(nextButton);
		setTitle(R.string.add_bank);
		setClickActionListener(this);
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_add_bank, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
}

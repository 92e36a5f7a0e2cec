/*
 * Asks the user to prove their identity before changing the phone number by entering an ID number,
 * a bank card number and the login password. Each field is checked when it loses focus, and again
 * all together when next is tapped. The next button is enabled only when all three fields hold
 * text. A successful check sends a login request with the cached account mobile and the typed
 * password, and the success event for TAG moves the activity to its second page.
 */
package com.mividor.paybox.view.personal.modifyphonenum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.BindPhoneNumAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 * 修改手机号前校验证件号、银行卡号和密码
 */
public class ModifyPhoneFragment extends BaseFragment implements
		BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

	private BindPhoneNumAct activity;
	private Button nextButton;
	private ForkEditText userIdInput, bankNumInput, pwdInput;
	/**
	 * Tag for the password-check request; onEventMainThread ignores success events that carry any
	 * other tag.
	 */
	private final String TAG = "ModifyPhoneFragment";

	@Override
	public void initView() {
		// The hosting activity must be a BindPhoneNumAct, since setCompleteText and showPage are
		// called on it.
		activity = (BindPhoneNumAct) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		userIdInput = (ForkEditText) rootView.findViewById(R.id.user_id);
		bankNumInput = (ForkEditText) rootView.findViewById(R.id.bank_num);
		pwdInput = (ForkEditText) rootView.findViewById(R.id.pwd_edit);

		userIdInput.setIconResources(R.drawable.id_num_edit_bg,
				R.drawable.id_num_e, R.drawable.id_num_s);
		userIdInput.setInputListener(this);

		bankNumInput.setIconResources(R.drawable.bank_card_edit_bg,
				R.drawable.bank_card_e, R.drawable.bank_card_s);
		bankNumInput.setInputListener(this);

		pwdInput.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e,
				R.drawable.lock_s);
		pwdInput.setInputListener(this);

		addOnclickListener(nextButton);

		setTitle(R.string.mp_modify_number);
		setClickActionListener(this);
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		// Starts disabled because all three fields are empty; onInputChanged enables it.
		nextButton.setClickable(false);
	}

	/**
	 * All three checks always run, so every invalid field is marked from a single tap; the
	 * password check gets true here and false on focus loss.
	 */
	private Boolean validateInputs() {
		Boolean ret = true;
		String userId = userIdInput.getText().toString();
		String bankNum = bankNumInput.getText().toString();
		String pwd = pwdInput.getText().toString();

		if (!InputValidator.checkIdNumber(activity, userId)) {
			userIdInput.showErrorState();
			ret = false;
		}

		if (!InputValidator.checkCardDigits(activity, bankNum)) {
			bankNumInput.showErrorState();
			ret = false;
		}

		if (!InputValidator.checkPasswordFormat(activity, pwd, true)) {
			pwdInput.showErrorState();
			ret = false;
		}

		return ret;
	}

	@Override
	public void onPreClick(View view) {
		switch (view.getId()) {
		case R.id.next_btn:
			// When every check passes, the completion text is set and the password is checked as a
			// login of this account; its success event moves the activity to its second page.
			if (validateInputs()) {
				activity.setCompleteText(getString(R.string.mp_complete_phone));
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("tradeId", "c_login");
				// The user name is the mobile from the cached login info, not from any input on
				// this page, so the password is checked against the account currently logged in.
				params.put("user_name", CacheAccessor.getLoginInfo().getMobile());
				params.put("login_pwd", pwdInput.getText().toString());
				HostHelper.requestData(activity, AppConstants.loginUrl, TAG, new RequestParams(params));
			}
			break;
		}
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		// Calling equals on the constant keeps a null event tag from throwing.
		if (TAG.equals(event.tag)) {
			activity.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
		}
	}

	@Override
	public void onFocusLost(View view, boolean isByTouch) {
		if (view == userIdInput) {
			if (!InputValidator.checkIdNumber(activity, userIdInput.getText()
					.toString())) {
				userIdInput.showErrorState();
			}
		} else if (view == bankNumInput) {
			if (!InputValidator.checkCardDigits(activity, bankNumInput
					.getText().toString())) {
				bankNumInput.showErrorState();
			}
		} else if (view == pwdInput) {
			if (!InputValidator.checkPasswordFormat(activity, pwdInput.getText()
					.toString(), false)) {
				pwdInput.showErrorState();
			}
		}
	}

	@Override
	public void onInputChanged(EditText input) {
		String userId = userIdInput.getText().toString();
		String bankNum = bankNumInput.getText().toString();
		String pwd = pwdInput.getText().toString();

		// Any one empty field greys the button again, so clearing a field after filling all three
		// disables next.
		if (InputValidator.isEmpty(userId) || InputValidator.isEmpty(bankNum)
				|| InputValidator.isEmpty(pwd)) {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		}
	}

	@Override
	public void onPostClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			activity.finish();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is set before the super call so that initView can find the views in this
		// layout.
		rootView = inflater.inflate(R.layout.fragment_modify_phone, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

}

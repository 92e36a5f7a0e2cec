/*
 * Second page of the recovery flow. Two password fields drive the same grey-until-filled next
 * button as the first page. A tap checks the new password, compares it with the confirmation, and
 * sends the reset request with the phone the host got from the first page and the code from
 * checkCode. A SuccessEvent with this class's TAG calls onReset. A subclass can override onReset
 * together with the layout, url, tradeId and code source. Back returns to the first page.
 */
package com.mividor.paybox.view.personal.forgetloginpwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 * 找回登录密码：设置新登录密码。Sends the phone and code kept on the host by EnterChaptchFragment.
 * Opened from LoginAct (do_not_login) it returns there; opened from a logged-in screen it logs out.
 */
public class NewLoginPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		ForkEditText.OnInputListener {

	/**
	 * Built with getClass(), so a subclass filters success events by its own name.
	 */
	private final String TAG = getClass().getSimpleName();
	protected BaseFragmentActivity pwdActivity;
	private Button nextButton;
	protected ForkEditText newPwdInput, confirmPwdInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(layout(), null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void initView() {
		pwdActivity = (BaseFragmentActivity) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		newPwdInput = (ForkEditText) rootView.findViewById(R.id.new_pwd);
		confirmPwdInput = (ForkEditText) rootView.findViewById(R.id.new_pwd_again);
		newPwdInput.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e, R.drawable.lock_s);
		newPwdInput.setInputListener(this);
		confirmPwdInput.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e, R.drawable.lock_s);
		confirmPwdInput.setInputListener(this);
		// Long-click off on both fields keeps EditText from opening its text selection menu, so
		// the passwords cannot be copied or pasted that way.
		newPwdInput.setLongClickable(false);
		confirmPwdInput.setLongClickable(false);
		addOnclickListener(nextButton);
		setClickActionListener(this);
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public void onPreClick(View view) {
		if (view.getId() != R.id.next_btn) {
			return;
		}
		String newPwd = newPwdInput.getText().toString();
		if (!InputValidator.checkPassword(pwdActivity, newPwd, true)) {
			newPwdInput.showErrorState();
		} else if (InputValidator.checkPasswordsSame(pwdActivity, newPwd, confirmPwdInput.getText().toString())) {
			// A mismatch sends nothing and marks neither field; on a match the phone and code the
			// first page stored on the host go along.
			HostHelper.requestData(pwdActivity, resetUrl(), TAG, buildResetParams(newPwd));
		}
	}

	/** The page's layout, request url and tradeId, and the code the first page kept: the login password's here. */
	protected int layout() {
		return R.layout.fragment_new_login_pwd;
	}

	protected String resetUrl() {
		return AppConstants.resetLoginPwdUrl;
	}

	protected String resetTradeId() {
		return "c_resetLoginPwd";
	}

	protected String checkCode() {
		return ((ForgetLoginPwdAct) pwdActivity).getCaptchaCode();
	}

	public RequestParams buildResetParams(String newPwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", resetTradeId());
		// The phone comes from the host, where the first page stored it, not from a field on this
		// page.
		params.put("mobile", pwdActivity.getPhoneNumber());
		params.put("check_code", checkCode());
		params.put("new_pwd", newPwd);
		return new RequestParams(params);
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		if (event.tag.equals(TAG)) {
			onReset();
		}
	}

	/** Opened from LoginAct (do_not_login) it returns there; opened from a logged-in screen it logs out. */
	protected void onReset() {
		ToastUtil.show(pwdActivity, "登录密码重置成功，请重新登录");
		// Any login page value other than DO_NOT_LOGIN leads to logout.
		if (ForgetLoginPwdAct.DO_NOT_LOGIN.equals(((ForgetLoginPwdAct) pwdActivity).getLoginPage())) {
			pwdActivity.finish();
		} else {
			AppActivityStack.logout(pwdActivity);
		}
	}

	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		// On focus loss both fields are checked only against the password rule; the match is
		// checked on tap. The view is cast to ForkEditText, so this listener serves only the two
		// inputs.
		if (!InputValidator.checkPassword(pwdActivity, ((EditText) view).getText().toString(), false)) {
			((ForkEditText) view).showErrorState();
		}
	}

	@Override
	public void onInputChanged(EditText input) {
		boolean filled = !InputValidator.isEmpty(newPwdInput.getText().toString())
				&& !InputValidator.isEmpty(confirmPwdInput.getText().toString());
		nextButton.setBackgroundResource(filled ? R.drawable.shape_blue_bg : R.drawable.shape_gray_bg);
		// Clickable only while both fields hold text; their content is checked on the tap.
		nextButton.setClickable(filled);
	}

	@Override
	public void onPostClick(View view) {
		if (view.getId() == R.id.head_back) {
			// Back shows the first page instead of closing the activity, unlike back on the first
			// page.
			pwdActivity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
		}
	}
}

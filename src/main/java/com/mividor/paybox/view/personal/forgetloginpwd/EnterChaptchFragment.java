/*
 * First page of the recovery flow. initView wires both inputs to report changes and focus loss
 * here, and keeps the next button grey and unclickable until both hold text. The SMS button checks
 * the phone, restarts the countdown on itself and asks for a code. The next button checks phone
 * and code and posts the find request under this class's TAG. When a SuccessEvent with that tag
 * arrives, the phone and code go to the host and the second page is shown. The protected hooks let
 * a subclass reuse this flow with its own layout, SMS type, url, tradeId and code store.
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
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;

/**
 * 找回登录密码：输入手机号和短信验证码。The phone is typed, since the user may not be logged in.
 * On success the phone and code are kept on the host for NewLoginPwdFragment.
 */
public class EnterChaptchFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		ForkEditText.OnInputListener {

	/**
	 * Built with getClass(), so a subclass gets its own TAG and reacts only to its own requests'
	 * events.
	 */
	private final String TAG = getClass().getSimpleName();
	protected BaseFragmentActivity pwdActivity;
	private Button nextButton, captchaButton;
	private ForkEditText phoneInput, captchaInput;
	private SmsCountDownTimer countDownTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root's own layout params are not applied from
		// container.
		rootView = inflater.inflate(layout(), null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void initView() {
		// The host must be a BaseFragmentActivity, or this cast throws; keepCode further needs it
		// to be a ForgetLoginPwdAct.
		pwdActivity = (BaseFragmentActivity) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		captchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);
		phoneInput = (ForkEditText) rootView.findViewById(R.id.phone_num);
		captchaInput = (ForkEditText) rootView.findViewById(R.id.captcha);
		phoneInput.setIconResources(R.drawable.phone_btn_bg, R.drawable.phone_e, R.drawable.phone_s);
		phoneInput.setInputListener(this);
		captchaInput.setIconResources(R.drawable.phone_msg_btn_bg, R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		captchaInput.setInputListener(this);
		addOnclickListener(nextButton);
		addOnclickListener(captchaButton);
		setClickActionListener(this);
		// Starts disabled; onInputChanged enables it once both fields hold text.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public void onPreClick(View view) {
		// Read once for both buttons; buildFindParams reads the field again for the request.
		String phone = phoneInput.getText().toString();
		switch (view.getId()) {
		case R.id.get_chaptch_btn:
			if (!InputValidator.checkPhone(pwdActivity, phone)) {
				phoneInput.showErrorState();
				break;
			}
			// Stops a running countdown first, so two timers never drive the same button.
			if (countDownTimer != null) {
				countDownTimer.cancelTimer();
			}
			// 61 000 ms in total, ticking every 1000 ms.
			countDownTimer = new SmsCountDownTimer(61 * 1000, 1000, pwdActivity, captchaButton);
			countDownTimer.startTimer();
			// The countdown is already running whether or not this request later succeeds.
			SmsCodeSender.sendSmsCode(pwdActivity, phone, "c_regSendSms", smsType(), AppConstants.sendSmsUrl);
			break;
		case R.id.next_btn:
			if (!InputValidator.checkPhone(pwdActivity, phone)) {
				phoneInput.showErrorState();
			} else if (!InputValidator.checkSixDigitCode(pwdActivity, captchaInput.getText().toString(), true)) {
				captchaInput.showErrorState();
			} else {
				// Only sends the request; the page moves on in onEventMainThread when success with
				// this TAG comes back.
				HostHelper.requestData(pwdActivity, findUrl(), TAG, buildFindParams());
			}
			break;
		}
	}

	/** The page's layout, SMS purpose, request url and tradeId: those of the login password here. */
	protected int layout() {
		return R.layout.fragment_enter_chaptch;
	}

	protected String smsType() {
		return "find_password";
	}

	protected String findUrl() {
		return AppConstants.findPwdUrl;
	}

	protected String findTradeId() {
		return "c_findPwd";
	}

	/** Keeps the checked code on the host for the next page. */
	protected void keepCode(String code) {
		((ForgetLoginPwdAct) pwdActivity).setCaptchaCode(code);
	}

	public RequestParams buildFindParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", findTradeId());
		params.put("mobile", phoneInput.getText().toString());
		params.put("check_code", captchaInput.getText().toString());
		return new RequestParams(params);
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		// Success events with any other tag are ignored.
		if (event.tag.equals(TAG)) {
			// The fields are read again at success time, so text edited while the request was
			// pending is what gets kept.
			pwdActivity.setPhoneNumber(phoneInput.getText().toString());
			keepCode(captchaInput.getText().toString());
			pwdActivity.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
		}
	}

	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		// Only the field that lost focus is checked; the phone field losing focus never tests the
		// code.
		if (view == phoneInput && !InputValidator.checkPhone(pwdActivity, phoneInput.getText().toString())) {
			phoneInput.showErrorState();
		} else if (view == captchaInput
				&& !InputValidator.checkSixDigitCode(pwdActivity, captchaInput.getText().toString(), false)) {
			captchaInput.showErrorState();
		}
	}

	@Override
	public void onInputChanged(EditText input) {
		// Only emptiness is tested here; format checks wait for the tap and for focus loss.
		boolean filled = !InputValidator.isEmpty(phoneInput.getText().toString())
				&& !InputValidator.isEmpty(captchaInput.getText().toString());
		nextButton.setBackgroundResource(filled ? R.drawable.shape_blue_bg : R.drawable.shape_gray_bg);
		nextButton.setClickable(filled);
	}

	@Override
	public void onPostClick(View view) {
		// Back closes the whole activity, not just this page.
		if (view.getId() == R.id.head_back) {
			pwdActivity.finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels the countdown when the page stops; the next SMS tap builds a new timer.
		if (countDownTimer != null) {
			countDownTimer.cancelTimer();
		}
	}
}

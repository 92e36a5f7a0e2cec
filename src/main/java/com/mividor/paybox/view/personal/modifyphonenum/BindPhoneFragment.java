/*
 * Lets the user bind a first mobile number or replace the current one, choosing which wording to
 * show by whether the cached login profile already has a mobile. The captcha button checks the
 * phone field, restarts the countdown on that button and asks the server to send an SMS code. The
 * next button stays grey and unclickable until both fields hold text. Tapping it runs full
 * validation and sends the bind request under fragmentTag. The matching success event refreshes
 * user info and then closes the activity, and onStop cancels any running countdown.
 */
package com.mividor.paybox.view.personal.modifyphonenum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.BindPhoneNumAct;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定或修改手机号
 */
public class BindPhoneFragment extends BaseFragment implements
		BaseFragment.ClickActionListener, ForkEditText.OnInputListener {

	/**
	 * Success events are matched against this string, so another request that reuses it would also
	 * trigger the user-info refresh and close the activity.
	 */
	private final String fragmentTag = "NewPhoneFragment";
	private BindPhoneNumAct phoneActivity;
	private Button nextButton, captchaButton;
	private ForkEditText phoneInput, captchaInput;
	private TextView titleView, tipView;
	/**
	 * Profile cached under "login"; only its mobile is read, and only to pick the bind or modify
	 * labels.
	 */
	private UserInfo userProfile;

	/**
	 * Null until the captcha button is first pressed with a valid phone; replaced on each later
	 * press.
	 */
	private SmsCountDownTimer countDownTimer;

	@Override
	public void initView() {
		phoneActivity = (BindPhoneNumAct) context;
		// Reads the shared cache rather than the server, so the label choice below reflects
		// whatever profile was stored at login.
		userProfile = (UserInfo) CacheHolder.getInstance().getDataCache()
				.get("login");
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		phoneInput = (ForkEditText) rootView.findViewById(R.id.phone_num);
		captchaInput = (ForkEditText) rootView.findViewById(R.id.captcha);
		titleView = (TextView) rootView.findViewById(R.id.phone_fragment_title);
		tipView = (TextView) rootView.findViewById(R.id.phone_fragment_tip);
		captchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);

		phoneInput.setIconResources(R.drawable.phone_btn_bg,
				R.drawable.phone_e, R.drawable.phone_s);
		phoneInput.setInputListener(this);

		captchaInput.setIconResources(R.drawable.phone_msg_btn_bg,
				R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		captchaInput.setInputListener(this);

		addOnclickListener(nextButton);
		addOnclickListener(captchaButton);
		// 已有手机号时显示修改文案，否则显示绑定文案
		if (!InputValidator.isEmpty(userProfile.getMobile())) {
			applyModifyPhoneLabels();
		} else {
			applyBindPhoneLabels();
		}

		setClickActionListener(this);
		// Starts disabled because both fields are empty; onInputChanged turns it on once both hold
		// text.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	private void applyBindPhoneLabels() {
		setTitle(R.string.bind_phone);
		titleView.setText(R.string.set_phone_num);
		tipView.setText(R.string.bind_phone_tip);

		phoneInput.setHint(R.string.input_phone_num);
		nextButton.setText(R.string.as_complete);
	}

	private void applyModifyPhoneLabels() {
		setTitle(R.string.mp_modify_number);
		titleView.setText(R.string.mp_new_phone_number);
		tipView.setText(R.string.mp_new_login_number);

		phoneInput.setHint(R.string.mp_enter_new_phone_num);
		nextButton.setText(R.string.pv_pwd_next);
	}

	/**
	 * Runs both checks without stopping at the first failure, so both fields can show their error
	 * state from one tap; checkSixDigitCode gets true here but false in onFocusLost.
	 */
	private Boolean validateInputs() {
		Boolean ret = true;
		String phoneNum = phoneInput.getText().toString();
		String captcha = captchaInput.getText().toString();

		if (!InputValidator.checkPhone(phoneActivity, phoneNum)) {
			phoneInput.showErrorState();
			ret = false;
		}

		if (!InputValidator.checkSixDigitCode(phoneActivity, captcha, true)) {
			captchaInput.showErrorState();
			ret = false;
		}

		return ret;
	}

	/**
	 * The mobile and check_code sent are the raw field texts, read again at call time rather than
	 * taken from validateInputs.
	 */
	public RequestParams buildBindParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_clientBindMobile");
		params.put("mobile", phoneInput.getText().toString());
		params.put("check_code", captchaInput.getText().toString());

		return new RequestParams(params);
	}

	@Override
	public void onPreClick(View view) {
		switch (view.getId()) {
		case R.id.get_chaptch_btn:
			if (InputValidator.checkPhone(phoneActivity, phoneInput.getText().toString())) {
				// Cancels an earlier countdown before replacing the reference, so a second press
				// does not leave the old timer running unreachable.
				if (countDownTimer != null) {
					countDownTimer.cancelTimer();
				}
				countDownTimer = new SmsCountDownTimer(61000, 1000,
						phoneActivity, captchaButton);
				countDownTimer.startTimer();	
				// The countdown starts before the SMS request is sent, so the button is already
				// counting down even if sending fails.
				SmsCodeSender.sendSmsCode(phoneActivity, phoneInput.getText().toString(),
						"c_regSendSms", "bind_mobile", AppConstants.sendSmsUrl);
			} else {
				phoneInput.showErrorState();
			}
			break;
		case R.id.next_btn:
			if (validateInputs()) {
				HostHelper.requestData(phoneActivity,
						AppConstants.clientBindMobileUrl, fragmentTag, buildBindParams());
			}
			break;
		}
	}

	@Override
	public void onFocusLost(View view, boolean isByTouch) {
		if (view == phoneInput) {
			if (!InputValidator.checkPhone(phoneActivity, phoneInput.getText()
					.toString())) {
				phoneInput.showErrorState();
			}
		} else if (view == captchaInput) {
			if (!InputValidator.checkSixDigitCode(phoneActivity, captchaInput.getText()
					.toString(), false)) {
				captchaInput.showErrorState();
			}
		}
	}

	@Override
	public void onInputChanged(EditText input) {
		String phoneNum = phoneInput.getText().toString();
		String captcha = captchaInput.getText().toString();

		// Only emptiness is checked here: a one-character phone number with any captcha already
		// turns the button blue, and format errors surface on click or focus loss.
		if (InputValidator.isEmpty(phoneNum)
				|| InputValidator.isEmpty(captcha)) {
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
			phoneActivity.finish();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is assigned before the super call, so initView's findViewById lookups work on
		// the inflated layout.
		rootView = inflater.inflate(R.layout.fragment_new_phone, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		if (event.tag.equals(fragmentTag)) {
			// After a successful bind the profile is fetched again, and the activity closes only
			// when that fetch succeeds, so the cached mobile is current when the caller resumes.
			StatusManager.getInstance().fetchUserInfo(phoneActivity, new HostHelper.DefaultCallback() {
				@Override
				public void onSuccess(String result) {
					phoneActivity.finish();
				}
			});
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the countdown when the fragment leaves the screen; a null timer means no code was
		// ever requested.
		if (countDownTimer != null) {
			countDownTimer.cancelTimer();
		}
	}

}

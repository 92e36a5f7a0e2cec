/*
 * Asks the user for an SMS code sent to the mobile number of the cached login user and submits it.
 * Tapping the send button restarts a countdown bound to that button and requests a new code. The
 * next button stays disabled while the code field is empty. When the code passes the submit check,
 * it is posted with the mobile number. A success event with this fragment's tag tells the hosting
 * AddBankAct to show page TWOFRAGMENT. The countdown is cancelled when the fragment stops or
 * before a new one starts.
 */
package com.mividor.paybox.view.personal.paymanage;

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
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.login.SmsCodeSender;
import com.mividor.paybox.activity.personal.AddBankAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;

public class InputPayCaptchaFragment extends BaseFragment implements
		BaseFragment.ClickActionListener, ForkEditText.OnInputListener {
	private Button nextButton;
	private Button sendCaptchaButton;
	private AddBankAct activity;
	private TextView tipView;
	private ForkEditText captchaEdit;
	private SmsCountDownTimer captchaTimer;
	private UserInfo userInfo;
	private final String logTag = "InputPayCaptchaFragment";

	/**
	 * Runs the six-digit check with its flag set to true and marks the field on failure.
	 */
	private Boolean validateInput() {
		boolean validated = true;
		if (!InputValidator.checkSixDigitCode(activity, captchaEdit.getText()
				.toString(), true)) {
			validated = false;
			captchaEdit.showErrorState();
		}
		return validated;
	}

	public void clearErrors() {
		captchaEdit.showHintIfInvalid();
	}

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.get_chaptch_btn:
			// Any earlier countdown is cancelled first, so only one timer drives sendCaptchaButton
			// at a time.
			if (captchaTimer != null) {
				captchaTimer.cancelTimer();
			}
			// 61000 ms total with 1000 ms ticks, driving sendCaptchaButton.
			captchaTimer = new SmsCountDownTimer(61000L, 1000L, activity,
					sendCaptchaButton);
			captchaTimer.startTimer();

			// Sends the code to the mobile held in the login cache, not to a number the user
			// typed.
			SmsCodeSender.sendSmsCode(activity, userInfo.getMobile(),
					"c_regSendSms", "quick_pay", AppConstants.sendSmsUrl);
			break;
		case R.id.next_btn:
			if (validateInput()) {
				HostHelper.requestData(activity, AppConstants.quickPaySmsUrl,
						logTag, buildRequestParams());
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
	 * Uses the same six-digit check as submit but passes false for its flag.
	 */
	@Override
	public void onFocusLost(View v, boolean focused) {
		if (v == captchaEdit) {
			if (!InputValidator.checkSixDigitCode(activity, captchaEdit
					.getText().toString(), false)) {
				captchaEdit.showErrorState();
			}
		}
	}

	/**
	 * The next button is enabled only when the field is non-empty; the format is checked on
	 * submit.
	 */
	@Override
	public void onInputChanged(EditText editView) {
		if (InputValidator.isEmpty(captchaEdit.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		}
	}

	@Override
	public void initView() {
		// The tip text shows the login user's mobile number formatted into the mo_chaptch_tip
		// string.
		activity = (AddBankAct) context;
		userInfo = (UserInfo) CacheHolder.getInstance().getDataCache()
				.get("login");
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		tipView = (TextView) rootView.findViewById(R.id.forget_pwd_tip);
		tipView.setText(String.format(activity.getString(R.string.mo_chaptch_tip), userInfo.getMobile()));
		sendCaptchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);
		addOnclickListener(nextButton);
		setTitle(R.string.mo_chaptch);
		captchaEdit = (ForkEditText) rootView.findViewById(R.id.captcha);
		captchaEdit.setIconResources(R.drawable.phone_msg_btn_bg,
				R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		captchaEdit.setInputListener(this);
		addOnclickListener(sendCaptchaButton);
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
		setClickActionListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_input_pay_chaptch, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}
	
	/**
	 * Only the quick-pay SMS request sends this tag, so only its success moves the flow on to the
	 * next page.
	 */
	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		if (event.tag.equals(logTag)) {
			activity.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
		}
	}
	
	/**
	 * The code is sent with the login user's mobile number under the c_quickPaySms trade id.
	 */
	public RequestParams buildRequestParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_quickPaySms");
		params.put("mobile", userInfo.getMobile());
		params.put("check_code", captchaEdit.getText().toString());	
		return new RequestParams(params);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		clearErrors();
	}
	/**
	 * Stopping the countdown here keeps the timer from running on after the fragment is no longer
	 * visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (captchaTimer != null) {
			captchaTimer.cancelTimer();
		}
	}
}

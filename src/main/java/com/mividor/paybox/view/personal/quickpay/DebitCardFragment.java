/*
 * Collects debit card details and an SMS code, then runs the open-quick-pay requests.
 * onInputChanged enables next only while all five fields have text, and onFocusLost and
 * validateInputs mark bad fields. On next, the card data is copied onto OpenQuickAct and the code
 * is checked at quickPaySmsUrl. When the login status flag is "1", a successful check then
 * triggers c_openQuickPay; otherwise only the check runs. A success tagged TAG then either closes
 * the screen or moves to page four, decided by the same flag.
 */
package com.mividor.paybox.view.personal.quickpay;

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
import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;

/**
 * 开通快捷支付：储蓄卡信息。The SMS code goes to the card's bank phone and is verified for that phone;
 * then, as in CreditCardFragment, c_openQuickPay is sent and the screen closes if quick pay is open
 * already, else the pay-password page follows, which sends the card.
 */
public class DebitCardFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		ForkEditText.OnInputListener {

	/**
	 * Also the request tag: onEventMainThread reacts only to successes carrying exactly this
	 * value, so the TAG + "Sms" check in the open branch never triggers page changes itself.
	 */
	private final String TAG = "DebitCardFragment";
	/**
	 * The host, which holds the card data between pages and reads it back when the open request is
	 * built.
	 */
	private OpenQuickAct activity;
	private Button nextButton, captchaButton;
	private ForkEditText cardNumEdit, userNameEdit, idNumEdit, phoneEdit, captchaEdit;
	/**
	 * The current resend countdown, kept so that a second request or onStop can cancel it.
	 */
	private SmsCountDownTimer smsCountDown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_debit_card, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void initView() {
		// The cast assumes OpenQuickAct hosts this fragment; any other host throws
		// ClassCastException here.
		activity = (OpenQuickAct) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		captchaButton = (Button) rootView.findViewById(R.id.get_chaptch_btn);
		cardNumEdit = (ForkEditText) rootView.findViewById(R.id.card_num);
		userNameEdit = (ForkEditText) rootView.findViewById(R.id.card_user_name);
		idNumEdit = (ForkEditText) rootView.findViewById(R.id.user_id_num);
		phoneEdit = (ForkEditText) rootView.findViewById(R.id.phone_num);
		captchaEdit = (ForkEditText) rootView.findViewById(R.id.captcha);
		cardNumEdit.setIconResources(R.drawable.bank_card_edit_bg, R.drawable.bank_card_e, R.drawable.bank_card_s);
		userNameEdit.setIconResources(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
		idNumEdit.setIconResources(R.drawable.id_num_edit_bg, R.drawable.id_num_e, R.drawable.id_num_s);
		phoneEdit.setIconResources(R.drawable.phone_btn_bg, R.drawable.phone_e, R.drawable.phone_s);
		captchaEdit.setIconResources(R.drawable.phone_msg_btn_bg, R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		for (ForkEditText edit : new ForkEditText[] { cardNumEdit, userNameEdit, idNumEdit, phoneEdit, captchaEdit }) {
			edit.setInputListener(this);
		}
		setTitle(R.string.open_quick_pay);
		addOnclickListener(nextButton);
		addOnclickListener(captchaButton);
		setClickActionListener(this);
		// Next starts grey and unclickable; onInputChanged enables it once every field has text.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public void onPreClick(View view) {
		switch (view.getId()) {
		case R.id.get_chaptch_btn:
			// An invalid phone stops here, so no timer starts and no SMS is sent.
			if (!InputValidator.checkPhone(activity, phoneEdit.getText().toString())) {
				phoneEdit.showErrorState();
				break;
			}
			// Cancels any countdown still running, so two timers never drive the same button.
			if (smsCountDown != null) {
				smsCountDown.cancelTimer();
			}
			smsCountDown = new SmsCountDownTimer(61 * 1000, 1000, activity, captchaButton);
			smsCountDown.startTimer();
			SmsCodeSender.sendSmsCode(activity, phoneEdit.getText().toString(), "c_regSendSms", "quick_pay",
					AppConstants.sendSmsUrl);
			break;
		case R.id.next_btn:
			// All five fields are checked together; nothing is copied to the host unless every
			// check passes.
			if (validateInputs()) {
				activity.setCardNumber(cardNumEdit.getText().toString());
				activity.setHolderName(userNameEdit.getText().toString());
				activity.setIdNumber(idNumEdit.getText().toString());
				activity.setCardPhoneNumber(phoneEdit.getText().toString());
				// The cached status flag picks the branch: only "1" takes the open path, and any
				// other value, null included, sends just the code check.
				if (!"1".equals(CacheAccessor.getLoginInfo().getStatusFlag())) {
					// Not open yet: the code is verified, then SetPayPwdFragment sends the card with the password.
					HostHelper.requestData(activity, AppConstants.quickPaySmsUrl, TAG, buildSmsRequest());
					break;
				}
				// 短信验证成功后提交开通请求
				HostHelper.requestWithCallback(activity, AppConstants.quickPaySmsUrl, TAG + "Sms",
						new HostHelper.DefaultCallback() {
							@Override
							public void onSuccess(String response) {
								// Runs only after the code check succeeds; this request carries
								// TAG, so its success reaches onEventMainThread.
								HostHelper.requestData(activity, AppConstants.openQuickPayUrl, TAG, buildOpenRequest());
							}
						}, buildSmsRequest());
			}
			break;
		}
	}

	/**
	 * Every check runs, so all invalid fields are marked in one pass.
	 */
	private boolean validateInputs() {
		boolean valid = true;
		if (!InputValidator.checkCardDigits(activity, cardNumEdit.getText().toString())) {
			cardNumEdit.showErrorState();
			valid = false;
		}
		if (!InputValidator.checkChineseName(activity, userNameEdit.getText().toString(), true)) {
			userNameEdit.showErrorState();
			valid = false;
		}
		if (!InputValidator.checkIdNumber(activity, idNumEdit.getText().toString())) {
			idNumEdit.showErrorState();
			valid = false;
		}
		if (!InputValidator.checkPhone(activity, phoneEdit.getText().toString())) {
			phoneEdit.showErrorState();
			valid = false;
		}
		if (!InputValidator.checkSixDigitCode(activity, captchaEdit.getText().toString(), true)) {
			captchaEdit.showErrorState();
			valid = false;
		}
		return valid;
	}

	public RequestParams buildSmsRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_quickPaySms");
		params.put("mobile", phoneEdit.getText().toString());
		params.put("check_code", captchaEdit.getText().toString());
		return new RequestParams(params);
	}

	/**
	 * Reads everything from the host, so the bank code and card type chosen in SelectBankFragment
	 * go out with the card fields stored by next; df_card is always "0" here.
	 */
	public RequestParams buildOpenRequest() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_openQuickPay");
		params.put("deposit_bank_code", activity.getBankCode());
		params.put("card_type", activity.getCardType());
		params.put("df_card", "0");
		params.put("deposit_name", activity.getHolderName());
		params.put("deposit_card_no", activity.getCardNumber());
		params.put("user_id_card", activity.getIdNumber());
		params.put("deposit_bank_tel", activity.getCardPhoneNumber());
		return new RequestParams(params);
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		// The flag is read again when the response arrives: "1" means quick pay is already open
		// and the host finishes, otherwise the pay-password page follows.
		if (event.tag.equals(TAG)) {
			if ("1".equals(CacheAccessor.getLoginInfo().getStatusFlag())) {
				activity.finish();
			} else {
				activity.showPage(BaseFragmentActivity.PageIndex.FOURFRAGMENT);
			}
		}
	}

	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		String text = ((EditText) view).getText().toString();
		boolean valid = true;
		// A view that matches none of the five fields keeps valid true and is never marked.
		if (view == cardNumEdit) {
			valid = InputValidator.checkCardDigits(activity, text);
		} else if (view == userNameEdit) {
			valid = InputValidator.checkChineseName(activity, text, false);
		} else if (view == idNumEdit) {
			valid = InputValidator.checkIdNumber(activity, text);
		} else if (view == phoneEdit) {
			valid = InputValidator.checkPhone(activity, text);
		} else if (view == captchaEdit) {
			valid = InputValidator.checkSixDigitCode(activity, text, false);
		}
		if (!valid) {
			((ForkEditText) view).showErrorState();
		}
	}

	@Override
	public void onInputChanged(EditText input) {
		boolean filled = true;
		for (ForkEditText edit : new ForkEditText[] { cardNumEdit, userNameEdit, idNumEdit, phoneEdit, captchaEdit }) {
			// One empty field is enough to disable next; for example, four fields filled and the
			// code blank gives a grey, unclickable button.
			filled = filled && !InputValidator.isEmpty(edit.getText().toString());
		}
		nextButton.setBackgroundResource(filled ? R.drawable.shape_bg : R.drawable.shape_gray_bg);
		nextButton.setClickable(filled);
	}

	@Override
	public void onPostClick(View view) {
		// Back goes to the host's first page instead of closing the host.
		if (view.getId() == R.id.head_back) {
			activity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling here keeps the countdown from updating the button after the page has stopped.
		if (smsCountDown != null) {
			smsCountDown.cancelTimer();
		}
	}
}

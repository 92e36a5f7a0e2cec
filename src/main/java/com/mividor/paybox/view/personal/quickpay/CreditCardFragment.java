/*
 * Collects credit card details to open quick pay, checks them, and sends the SMS check and opening
 * requests. initView hooks up seven ForkEditText fields; onInputChanged makes the next button
 * clickable only when all of them are non-empty, and onFocusLost checks the field that lost focus.
 * The captcha button checks the phone, starts a countdown and sends an SMS code. The next button
 * runs validateInputs, copies the fields into OpenQuickAct and then branches on the cached login
 * status flag: with "1" the SMS check is sent and, once it succeeds, the opening request;
 * otherwise only the SMS check is sent. A SuccessEvent tagged with TAG then finishes the activity
 * or shows the fourth page.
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
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.SmsCountDownTimer;

import java.util.HashMap;

public class CreditCardFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		ForkEditText.OnInputListener {
	private Button captchaButton,bindNextButton;
	private OpenQuickAct activity;
	private ForkEditText accountEdit,limitTimeEdit,cardUserNameEdit,idNumEdit,phoneEdit,captchaEdit,cvn2Edit;
	private final String TAG = "CreditCardFragment";
	private SmsCountDownTimer smsCountDown;
	/**
	 * Cached login info whose status flag picks the button label, the request flow and the page
	 * shown on success.
	 */
	private UserInfo loginInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_credit_card, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent successEvent) {
		// Success events for other requests also arrive here, so only this fragment's TAG is
		// handled; a status flag of "1" ends the flow, and any other value moves on to the fourth
		// page.
		if(successEvent.tag.equals(TAG)){
			if(loginInfo.getStatusFlag().equals("1")){
				activity.finish();
			}else{
				activity.showPage(BaseFragmentActivity.PageIndex.FOURFRAGMENT); 
			}
		} 
	}

	@Override
	public void initView() {
		activity = (OpenQuickAct) context;
		// The login info is read once, and every later status flag check uses this copy.
		loginInfo=(UserInfo)CacheHolder.getInstance().getDataCache().get("login");
		bindNextButton=(Button)rootView.findViewById(R.id.bind_card_next);
		accountEdit=(ForkEditText) rootView.findViewById(R.id.credit_account);
		cvn2Edit=(ForkEditText) rootView.findViewById(R.id.credit_cvn2);
		limitTimeEdit=(ForkEditText) rootView.findViewById(R.id.credit_limit_time);
		captchaButton=(Button) rootView.findViewById(R.id.get_chaptch_btn);
		cardUserNameEdit=(ForkEditText)rootView.findViewById(R.id.card_user_name);
		idNumEdit=(ForkEditText)rootView.findViewById(R.id.user_id_num);
		phoneEdit=(ForkEditText)rootView.findViewById(R.id.phone_num);
		captchaEdit=(ForkEditText)rootView.findViewById(R.id.captcha);
		accountEdit.setIconResources(R.drawable.bank_card_edit_bg,R.drawable.bank_card_e, R.drawable.bank_card_s);
		accountEdit.setInputListener(this);
		cvn2Edit.setIconResources(R.drawable.bank_card_edit_bg,R.drawable.bank_card_e, R.drawable.bank_card_s);
		cvn2Edit.setInputListener(this);
		limitTimeEdit.setIconResources(R.drawable.bank_card_edit_bg,R.drawable.bank_card_e, R.drawable.bank_card_s);
		limitTimeEdit.setInputListener(this);
		cardUserNameEdit.setIconResources(R.drawable.user_edit_bg,R.drawable.user_e, R.drawable.user_s);
		cardUserNameEdit.setInputListener(this);
		idNumEdit.setIconResources(R.drawable.id_num_edit_bg,R.drawable.id_num_e, R.drawable.id_num_s);
		idNumEdit.setInputListener(this);
		phoneEdit.setIconResources(R.drawable.phone_btn_bg,R.drawable.phone_e, R.drawable.phone_s);
		phoneEdit.setInputListener(this);
		captchaEdit.setIconResources(R.drawable.phone_msg_btn_bg,R.drawable.phone_msg_e, R.drawable.phone_msg_s);
		captchaEdit.setInputListener(this);
		setTitle(R.string.open_quick_pay);
		addOnclickListener(bindNextButton);
		setClickActionListener(this);
		addOnclickListener(captchaButton);
		// The next button starts gray and cannot be clicked until onInputChanged sees that every
		// field has text.
		bindNextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		bindNextButton.setClickable(false);
	}

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {
		case R.id.get_chaptch_btn:
			if(!InputValidator.checkPhone(activity, phoneEdit.getText().toString())){
				phoneEdit.showErrorState();
			}else {
				// A running countdown is cancelled before a new one starts, so two timers never
				// drive captchaButton at the same time.
				if (smsCountDown != null) {
					smsCountDown.cancelTimer();
				}
				// Counts down 61 seconds in 1-second ticks.
				smsCountDown = new SmsCountDownTimer(61 * 1000, 1000, activity,
						captchaButton);
				smsCountDown.startTimer();
				// The code goes to the number typed in phoneEdit, and the verification request
				// sends the same number.
				SmsCodeSender.sendSmsCode(activity, phoneEdit.getText().toString(),
						"c_regSendSms", "quick_pay", AppConstants.sendSmsUrl);
			}
			break;
		case R.id.bind_card_next:
			if(validateInputs()){
                // The entered values are stored on the activity, and buildOpenRequest later reads
                // them back from there.
                activity.setCardNumber(accountEdit.getText().toString());
                activity.setCVV(cvn2Edit.getText().toString());
                activity.setExpiryDate(limitTimeEdit.getText().toString());
                activity.setHolderName(cardUserNameEdit.getText().toString());
                activity.setIdNumber(idNumEdit.getText().toString());
                activity.setCardPhoneNumber(phoneEdit.getText().toString());
                // With flag "1", the opening request is only sent from the SMS check's onSuccess
                // callback, so it never goes out before that check succeeds.
                if(loginInfo.getStatusFlag().equals("1")){
                	// 短信验证成功后提交开通请求
                	HostHelper.requestWithCallback(activity, AppConstants.quickPaySmsUrl, TAG,
    						new HostHelper.DefaultCallback(){
    							@Override
    							public void onSuccess(String response) {
    								HostHelper.requestData(activity, AppConstants.openQuickPayUrl, TAG,
    										buildOpenRequest());
    								} 
    								}, this.buildSmsRequest());
                }else {
                	// With any other flag, only the SMS check is sent; the resulting success event
                	// leads to showPage in onEventMainThread.
                	HostHelper.requestData(activity, AppConstants.quickPaySmsUrl, TAG,
    						this.buildSmsRequest());
				} 
			}
			break;
		}
	}

	

	@Override
	public void onFocusLost(View v, boolean hasFocus) {
		// Only the field that just lost focus is checked. The third argument to checkChineseName,
		// checkSixDigitCode and checkFourDigits is false here, while validateInputs passes true.
		if(v==accountEdit){
			 if(!InputValidator.checkCardDigits(activity, accountEdit.getText().toString())){
				 accountEdit.showErrorState();
             }
			
		}else if(v==idNumEdit){
			 if(!InputValidator.checkIdNumber(activity, idNumEdit.getText().toString())){
				 idNumEdit.showErrorState();
             }
			
		}else if(v==cardUserNameEdit){
			 if(!InputValidator.checkChineseName(activity, cardUserNameEdit.getText().toString(), false)){
				 cardUserNameEdit.showErrorState();
             }
			
		}else if(v==phoneEdit){
			 if(!InputValidator.checkPhone(activity, phoneEdit.getText().toString())){
				 phoneEdit.showErrorState();
             }
			
		}else if(v==captchaEdit){
			 if(!InputValidator.checkSixDigitCode(activity, captchaEdit.getText().toString(), false)){
				 captchaEdit.showErrorIconRes();
             }
			
		}else if(v==cvn2Edit){
			if (!InputValidator.checkNotEmpty(activity, cvn2Edit.getText().toString(),
					R.string.input_phone_num)) {
				cvn2Edit.showErrorState();
			}
		}else if(v==limitTimeEdit){
			if(!InputValidator.checkFourDigits(activity, limitTimeEdit.getText().toString(), false)){
				limitTimeEdit.showErrorState();
			}
		}
		
	}
	/**
	 * Every check runs even after one fails, so all invalid fields are marked in a single pass
	 * instead of stopping at the first.
	 */
	private Boolean validateInputs() {
		String bindNumStr = accountEdit.getText().toString();
		String idStr = idNumEdit.getText().toString();
		String nameStr = cardUserNameEdit.getText().toString();
		boolean validate = true;

		if (!InputValidator.checkCardDigits(activity, bindNumStr)) {
			accountEdit.showErrorState();
			validate = false;
		}
		if (!InputValidator.checkNotEmpty(activity, cvn2Edit.getText().toString(),
				R.string.bc_card_user_name)) {
			cvn2Edit.showErrorState();
			validate = false;
		}
		if(!InputValidator.checkFourDigits(activity, limitTimeEdit.getText().toString(), true)){
			limitTimeEdit.showErrorState();
			validate = false;
		}
		if (!InputValidator.checkChineseName(activity, nameStr, true)) {
			cardUserNameEdit.showErrorState();
			validate = false;
		}
		if (!InputValidator.checkIdNumber(activity, idStr)) {
			idNumEdit.showErrorState();
			validate = false;
		}
		if (!InputValidator.checkPhone(activity, phoneEdit.getText().toString())) {
			phoneEdit.showErrorState();
			validate = false;
		}
		if (!InputValidator.checkSixDigitCode(activity, captchaEdit.getText().toString(),
				true)) {
			captchaEdit.showErrorIconRes();
			validate = false;
		}

		return validate;
	}
	
	/**
	 * Called from onResume, so the hints and the button label are set again each time the page
	 * comes back into view.
	 */
	public void refreshState() {
		accountEdit.showHintIfInvalid();
		cvn2Edit.showHintIfInvalid();
		limitTimeEdit.showHintIfInvalid();
		cardUserNameEdit.showHintIfInvalid();
		idNumEdit.showHintIfInvalid();
		phoneEdit.showHintIfInvalid();
		captchaEdit.showHintIfInvalid();
		// The label reads "complete" when the flag is "1", since that path opens quick pay
		// directly, and "next step" otherwise.
		if(loginInfo.getStatusFlag().equals("1")){
			bindNextButton.setText(R.string.as_complete);
		}else{
			bindNextButton.setText(R.string.next_step);
		}
	}
	@Override
	public void onResume() { 
		super.onResume();
		refreshState();
	}

	@Override
	public void onInputChanged(EditText view) {
		// If any one of the seven fields is empty, the button goes gray and cannot be clicked; it
		// becomes active only when all seven have text.
		if(!InputValidator.isEmpty(accountEdit.getText().toString())&&!InputValidator.isEmpty(cardUserNameEdit.getText().toString())
				&&!InputValidator.isEmpty(idNumEdit.getText().toString())&&!InputValidator.isEmpty(phoneEdit.getText().toString())
				&&!InputValidator.isEmpty(captchaEdit.getText().toString())&&!InputValidator.isEmpty(cvn2Edit.getText().toString())
				&&!InputValidator.isEmpty(limitTimeEdit.getText().toString())){
			bindNextButton.setBackgroundResource(R.drawable.shape_bg);
			bindNextButton.setClickable(true);
		}
		else{
			bindNextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		    bindNextButton.setClickable(false);
		}
	}
	/**
	 * The phone number and code are read from the fields at call time, so the request holds
	 * whatever is on screen when the button is pressed.
	 */
	public RequestParams buildSmsRequest(){
		HashMap<String,String> paramas=new HashMap<String,String>();
		paramas.put("tradeId", "c_quickPaySms");
		paramas.put("mobile",phoneEdit.getText().toString());
		paramas.put("check_code", captchaEdit.getText().toString());
		return new RequestParams(paramas);
	}
	/**
	 * All values except the fixed df_card "0" are read from OpenQuickAct: the bank code and card
	 * type, plus the card data stored there by the next-button handler.
	 */
	public RequestParams buildOpenRequest(){
		HashMap<String,String> paramas=new HashMap<String,String>();
		paramas.put("tradeId", "c_openQuickPay");
		paramas.put("deposit_bank_code", activity.getBankCode());
		paramas.put("card_type", activity.getCardType());
		paramas.put("df_card", "0");
		paramas.put("deposit_name",activity.getHolderName());
		paramas.put("deposit_card_no", activity.getCardNumber());
		paramas.put("user_id_card", activity.getIdNumber());
		paramas.put("deposit_bank_tel", activity.getCardPhoneNumber());
		paramas.put("validity_year", activity.getExpiryDate());
		paramas.put("cvvno",activity.getCVV());
		return new RequestParams(paramas);
	}

	

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// Back returns to the activity's first page instead of finishing the activity.
			activity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
			break;

		}
	}
	@Override
	public void onStop() { 
		super.onStop();
		// The countdown is cancelled here so it does not keep updating captchaButton while the
		// fragment is stopped.
		if (smsCountDown != null) {
			smsCountDown.cancelTimer();
		}
	}
}

/*
 * Runs a card balance inquiry. The card reader posts its decoded card data to messageHandler,
 * which stores the encrypted tracks, MAC, IC fields and SN in this activity. The user's PIN is
 * typed on the KeyboardHelper popup rather than the system keyboard. The query is started by the
 * next button once the card number passes InputValidator, or straight from the decode message when
 * the reader is an MPOSReader. Either way, encryptPinFromInput runs and then queryBalance, which
 * posts every stored field to queryBalanceUrl. A successful reply opens ComfireBalanceSucceedAct;
 * an error or network failure closes this screen. msgInput, passwordInput, track1Data and
 * track2Data are fields of the base class.
 */
package com.mividor.paybox.activity.apply.checkbalance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.SwipBaseActivity;
import com.mividor.paybox.common.CardReadResult;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.TransactionResult;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.MPOSReader;
import com.mividor.paybox.model.xml.ResponseParser2;
import com.mividor.paybox.widget.BasePopupWindow;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.KeyboardHelper;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.HashMap;

public class BalanceCheckAct extends SwipBaseActivity implements OnFocusChangeListener, BasePopupWindow.OnPopupItemClickListener, ForkEditText.OnInputListener {

	private LinearLayout rootView;
	private KeyboardHelper keyboardHelper;
	/**
	 * Each of these holds a value copied from the last CODE_DECODE_DONE message; until one arrives
	 * they are null and queryBalance finishes the screen.
	 */
	private String pendingCardNo;
	private DeviceController deviceController;
	private String sn;
	private String deviceId;
	private String encTracks;
	private String randomNumber;
	private String expiryDt;
	private String track1Len;
	private String track2Len;
	private String track3Len;
	private String mac;
	private String terminalType;
	private String cardType;
	private String icSerialNumber;
	private String icData;
	private String logTag = BalanceCheckAct.class.getSimpleName();
	private Button checkNextButton;

	private void initViews() {
		rootView = (LinearLayout) this.findViewById(R.id.rootview);
		checkNextButton = (Button) this.findViewById(R.id.check_next_step);
		msgInput = (ForkEditText) this.findViewById(R.id.balance_please_card);
		timeoutText = (TextView) this.findViewById(R.id.balance_timeout);
		cardAnimView = (ImageView) this.findViewById(R.id.balance_card_anim); // 刷卡动画
		cardAnimView.setBackgroundResource(R.anim.swiping_loading);
		retryButton = (Button) this.findViewById(R.id.balance_retry_img);
		passwordInput = (ForkEditText) this.findViewById(R.id.balance_password);
		msgInput = (ForkEditText) rootView.findViewById(R.id.balance_please_card);
		// TYPE_NULL stops the system soft keyboard from editing the card number field directly.
		msgInput.setInputType(InputType.TYPE_NULL);
		passwordInput = (ForkEditText) rootView.findViewById(R.id.balance_password);

		msgInput.setInputListener(this);
		passwordInput.setInputListener(this);
		// The PIN is never typed through the system IME. The popup keyboard opens on click and on
		// focus instead.
		passwordInput.setInputType(EditorInfo.TYPE_NULL);
		passwordInput.setFocusable(false);
		passwordInput.setFocusableInTouchMode(true);

		keyboardHelper = new KeyboardHelper(rootView, this);

		deviceController = DeviceController.getInstance();
		// The reader is given a zero amount, since a balance inquiry moves no money.
		deviceController.setAmount(0.00);
		deviceController.getMposReader().usePinPromptAlt();
		deviceController.getMposReader().clearPrefix();

		maskPasswordInput();
	}

	/**
	 * 绑定下一步按钮与密码框的事件
	 */
	private void setListeners() {
		checkNextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card number is rechecked here with the third argument true, although
				// onInputChanged already keeps the button unclickable for bad numbers.
				boolean checkCreditCard = InputValidator.checkCreditCard(BalanceCheckAct.this, msgInput.getText().toString(), true);
				if (checkCreditCard) {
					// Both trigger paths call encryptPinFromInput right before queryBalance, which
					// reads the PIN through getCardPwd.
					encryptPinFromInput();
					queryBalance();
				}
			}
		});

		passwordInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardHelper.showKeyboard(Gravity.BOTTOM, passwordInput);
			}
		});
		passwordInput.setOnFocusChangeListener(this);

	}

	@SuppressLint("ShowToast")
	private void queryBalance() {
		// Nothing is sent unless StatusManager reports isLoggedIn.
		if (StatusManager.getInstance().isLoggedIn()) {
			final UserInfo userInfo = CacheAccessor.getLoginInfo();
			// sn is only set by the decode handler, so pressing next before any card read shows
			// this toast and closes the screen.
			if (!StatusManager.getInstance().isNotBlank(sn)) {
				ToastUtil.show(this, "未获得设备的sn号,请重新连接设备");
				this.finish();
			} else {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("tradeId", "c_queryBalance");
				params.put("card_no", msgInput.getText().toString());
				params.put("card_pwd", getCardPwd());
				params.put("sn", sn);
				// merchant_no is sent only when the logged-in user's device SN list contains this
				// reader's sn; otherwise the key is left out.
				if (userInfo.getDeviceSns() != null && userInfo.getDeviceSns().contains(sn)) {
					params.put("merchant_no", userInfo.getMerchantNo());
				}

				params.put("enc_tracks", encTracks);
				params.put("random_number", randomNumber);
				params.put("expiry_dt", expiryDt);
				params.put("track1_len", track1Len);
				params.put("track2_len", track2Len);
				params.put("track3_len", track3Len);

				params.put("terminal_type", terminalType);
				params.put("mac", mac);
				// track1Data holds the card's plain track 2 and track2Data its plain track 3, as
				// the handler assigns them.
				params.put("plaintext_track2", track1Data);
				params.put("plaintext_track3", track2Data);

				params.put("cardType", cardType);
				// ic序列号
				params.put("ICSN", icSerialNumber);
				// ic密文域IC卡磁道信息
				params.put("ICData", icData);

				RequestParams reqParams = new RequestParams(params);
				// Closes the loading dialog that onResume opens for MPOS readers before the
				// request goes out.
				LoadingDialog2.getInstance().dismiss();
				// The onError and onFailure overrides run the default handling first and then
				// finish this activity. onSuccess starts the result screen and leaves this
				// activity running.
				HostHelper.requestWithCallback(this, AppConstants.queryBalanceUrl, logTag, new HostHelper.DefaultCallback() {
					@Override
					public void onError(Context context, String returnCode, String returnMsg) {
						super.onError(context, returnCode, returnMsg);
						BalanceCheckAct.this.finish();
					}

					@Override
					public void onSuccess(String content) {
						TransactionResult result = ResponseParser2.getInstance().parseTransactionResult(content);
						String err_desc = result.getErrDesc();
						Intent intent = new Intent(BalanceCheckAct.this, ComfireBalanceSucceedAct.class);
						Bundle bundle = new Bundle();
						// ComfireBalanceSucceedAct reads bank_name, card_no and balance from these
						// extras; the other keys are carried along but not read there.
						bundle.putString("card_no", result.getCardNo());
						bundle.putString("in_time", result.getInTime());
						bundle.putString("bank_name", result.getBankName());
						bundle.putString("balance", result.getBalance());
						bundle.putString("err_code", result.getErrCode());
						bundle.putString("err_desc", err_desc);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						BalanceCheckAct.this.startActivity(intent);

					}

					@Override
					public void onFailure(Throwable error, String msg) {
						super.onFailure(error, msg);
						BalanceCheckAct.this.finish();
					}
				}, reqParams);
			}
		}
	}

	// 密码框获得焦点时弹出键盘
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Reacts only when focus is gained; losing focus is handled by onFocusLost.
		if (hasFocus) {
			keyboardHelper.showKeyboard(Gravity.BOTTOM, passwordInput);
		}
	}

	// 密码为空时处理输入框状态
	@Override
	public void onFocusLost(View v, boolean hasFocus) {
		// If the password field is left empty it gets its icon back; other views are ignored.
		switch (v.getId()) {
		case R.id.balance_password:
			String password = passwordInput.getText().toString();
			if (InputValidator.isEmpty(password)) {
				passwordInput.showIconRes();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onInputChanged(EditText view) {
		// Passing false here checks the number as each character changes. The button turns orange
		// and clickable only for a valid number, and gray and unclickable otherwise.
		boolean checkCreditCard = InputValidator.checkCreditCard(BalanceCheckAct.this, msgInput.getText().toString(), false);
		if (checkCreditCard) {
			checkNextButton.setBackgroundResource(R.drawable.shape_orange_bg);
			checkNextButton.setClickable(true);
		} else {
			checkNextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			checkNextButton.setClickable(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MPOS readers get the loading dialog on every resume, while waiting for the card.
		if (DeviceController.getInstance().getCardReader() instanceof MPOSReader) {
			LoadingDialog2.getInstance().show(this, this);
		}
	}

	public void maskPasswordInput() {

		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	// 弹出框点击事件
	@Override
	public void onPopupitemClick(View view) {
		// Any popup item click closes the screen.
		this.finish();
	}

	/**
	 * Registered through setHandler in onCreate; it receives the reader's messages.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DeviceController.CODE_DECODE_DONE:

				// Every field the request needs is overwritten here, so a second card read
				// replaces all values from the first.
				CardReadResult cardInfo = (CardReadResult) msg.obj;
				sn = cardInfo.getSn();
				encTracks = cardInfo.getEncTracks();
				randomNumber = cardInfo.getRandomNumber();
				expiryDt = cardInfo.getExpiryDate();
				track1Len = cardInfo.getTrack1Len();
				track2Len = cardInfo.getTrack2Len();
				track3Len = cardInfo.getTrack3Len();

				track1Data = cardInfo.getPlainTrack2();
				track2Data = cardInfo.getPlainTrack3();

				terminalType = cardInfo.getTerminalType();
				mac = cardInfo.getMac();

				cardType = cardInfo.getCardType();
				icSerialNumber = cardInfo.getIcSerialNumber();
				icData = cardInfo.getIcData();

				// 外接设备读卡后加密PIN并查询余额
				if (DeviceController.getInstance().getCardReader() instanceof MPOSReader
						&& InputValidator.checkCreditCard(BalanceCheckAct.this, msgInput.getText().toString(), true)) {
					encryptPinFromInput();
					queryBalance();
				}
				break;
			// Message code -103 is only logged.
			case -103:
				Log.i("device", "调用网络连接");

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_check_act);
		setTitle(this, R.string.balance_check);
		bindViews(this, -107);
		// Puts this screen in AppActivityStack's list, which the result screen's confirm button
		// and back key act on.
		AppActivityStack.registerListActivity(this);
		setHandler(messageHandler);
		// Must run before setListeners. It assigns checkNextButton, passwordInput and
		// keyboardHelper, which those listeners use, so reversing the order throws
		// NullPointerException.
		initViews();
		setListeners();
	}
}

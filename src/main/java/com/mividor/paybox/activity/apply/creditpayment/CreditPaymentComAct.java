/*
 * Confirms a card payment: shows the card number and amount, takes a card entry in msgInput and a
 * PIN through an on-screen keypad, and posts the payment to trans/creditLoan.do. initViews fills
 * the display from an '='-separated order string on the application object or, when that is empty,
 * from the extras CreditPaymentAct sends. The submit click validates both inputs, builds an MD5
 * digest and hands it to DeviceController. sendPayment posts the request when messageHandler
 * receives what -103. Each parsed result either shows a data error or opens
 * CreditPaymentSucceedAct.
 */
package com.mividor.paybox.activity.apply.creditpayment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.CardTrackHolder;
import com.mividor.paybox.common.CreditOrderResult;
import com.mividor.paybox.activity.SwipBaseActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.NetworkUtils;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.Md5Util;
import com.mividor.paybox.model.xml.ResponseParser3;
import com.mividor.paybox.model.xml.PubDataParser;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.KeyboardHelper;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.HashMap;

/************************************************************
 * 功能描述: 用卡支付确认界面, 包括输入卡号和密码并提交
 * 
 * 
 * 
 *************************************************************/
public class CreditPaymentComAct extends SwipBaseActivity implements View.OnFocusChangeListener,
		ForkEditText.OnInputListener {
	private static final String TAG = "CreditPaymentComAct";
	private TextView cardNumberText, amountText;
	private String creditName;// 持卡人姓名
	private String creditBank;
	/**
	 * Set only from a stored order string; on the intent-extras path it is still null when the
	 * request is built.
	 */
	private String orderId; // 订单号
	private String creditAccount;// 借记卡卡号
	private Button submitButton;// 提交
	private LinearLayout rootLayout;
	private KeyboardHelper keyboardHelper;
	private ZFTApp app;

	/**
	 * 设备连接后发起请求
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Registered through setHandler in onCreate; only what -103 is handled, and other
			// messages are ignored.
			switch (msg.what) {
			case -103:
				Log.i("device", "调用网络连接");
				sendPayment();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 提交
	 */
	private void submitCredit(RequestParams params) {
		// One Bundle is shared by every result in the response, so a later result overwrites the
		// keys an earlier one put.
		final Bundle bundle = new Bundle();
		com.c.net.action.PostHelper.post("trans/creditLoan.do", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "trans/creditLoan.do answered");
				if (response != null) {
					// A response may parse into several results. Code ePos0001 shows the
					// data-error dialog. Every other result starts CreditPaymentSucceedAct with
					// its order, account, money, bank card and time.
					for (CreditOrderResult result : ResponseParser3.getInstance().parseOrders(response)) {
						if (result.getCode().equals("ePos0001")) {
							LoadingDialog2.getInstance().showDataError(CreditPaymentComAct.this);
						} else {
							Intent intent = new Intent(CreditPaymentComAct.this, CreditPaymentSucceedAct.class);
							bundle.putString("Credit_order", result.getOrderNo());
							bundle.putString("Credit_account", result.getAccount());
							bundle.putString("Credit_money", result.getMoney());
							bundle.putString("Credit_bankcard", result.getBankCard());
							bundle.putString("Credit_time", result.getTime());
							intent.putExtras(bundle);
							CreditPaymentComAct.this.startActivity(intent);
						}
					}
				}
				FileLogger.logWithTag(TAG, "requestSerGetData,response received");
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The toast text depends on whether the network is available at the moment the
				// failure arrives.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (NetworkUtils.isNetworkAvailable(CreditPaymentComAct.this)) {
					Toast.makeText(CreditPaymentComAct.this, "网络超时,请稍后重试。", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CreditPaymentComAct.this, "联网获取数据超时,请稍后重试。", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFinish() {
				// Runs after either outcome, so the loading dialog is dismissed and pending
				// requests for this activity are cancelled.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				com.c.net.action.PostHelper.cancelRequests(CreditPaymentComAct.this, true);
			}
		});
	}

	/**
	 * 赋值
	 * 
	 * @param order
	 */
	private void showStoredOrder(String order) {
		// Expects at least five '='-separated parts: part 1 is the card number, part 3 the amount
		// and part 4 the order id. For a=6222=b=100.00=ORD9 the screen shows 6222 and 100.00, and
		// orderId becomes ORD9. Fewer parts throw ArrayIndexOutOfBoundsException.
		String[] info = order.split("=");
		String account = info[1];
		cardNumberText.setText(account);
		amountText.setText(info[3]);
		orderId = info[4];
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.root_view);
		cardNumberText = (TextView) findViewById(R.id.cpc_credit_card);
		amountText = (TextView) findViewById(R.id.cpc_price);
		msgInput = (ForkEditText) findViewById(R.id.balance_please_card);
		passwordInput = (ForkEditText) findViewById(R.id.balance_password);
		// TYPE_NULL keeps the system keyboard away. setFocusableInTouchMode(true) makes the view
		// focusable again, so a touch focuses it and onFocusChange opens the custom keypad.
		passwordInput.setInputType(InputType.TYPE_NULL);
		passwordInput.setFocusable(false);
		passwordInput.setFocusableInTouchMode(true);
		msgInput.setInputListener(this);
		passwordInput.setInputListener(this);
		keyboardHelper = new KeyboardHelper(rootLayout, this);
		app = (ZFTApp) getApplication();
		String order = app.getOrderNo();
		new InputValidator();
		// A non-empty stored order takes precedence over the intent extras.
		if (InputValidator.isEmpty(order)) {
			showIntentExtras();
		} else {
			showStoredOrder(order);
		}
		submitButton = (Button) findViewById(R.id.credit_comfire_payment);
		// Submit starts gray; onInputChanged turns it orange when both inputs pass.
		submitButton.setBackgroundResource(R.drawable.shape_gray_bg);
		submitButton.setClickable(false);
		maskPasswordInput();
	}

	/**
	 * 从Intent中读取卡号和金额
	 */
	private void showIntentExtras() {
		// Needs extras, since getExtras returns null when the intent has none; getString returns
		// null for a missing key.
		Bundle bundle = getIntent().getExtras();
		creditName = bundle.getString("Creditname");
		creditBank = bundle.getString("Creditbank");
		cardNumberText.setText(bundle.getString("CreditAccount"));
		amountText.setText(bundle.getString("CreditAmount"));
	}

	/**
	 * 设置提交事件
	 */
	private void setListeners() {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// && short-circuits, so the password is checked only after the card entry passes.
				boolean flag = InputValidator.checkCreditCard(CreditPaymentComAct.this, msgInput.getText().toString(),
						true)
						&& InputValidator.checkNotEmpty(CreditPaymentComAct.this, passwordInput.getText()
								.toString(), true);
				if (flag) {
					// encryptPinFromInput runs before the string is built. The concatenation order
					// must stay fixed, since any change alters the MD5 digest passed to
					// DeviceController: deviceSn, track message, card password, card number,
					// amount, transaction time.
					encryptPinFromInput();
					sessionToken = deviceSn + trackMsg + cardPwd + cardNumberText.getText().toString()
							+ amountText.getText().toString() + transTime;
					DeviceController.getInstance().onEncryptResult(Md5Util.md5(sessionToken));
				}
			}
		});
		// The click covers taps while the field already has focus, when onFocusChange does not
		// fire again.
		passwordInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardHelper.showKeyboard(Gravity.BOTTOM, passwordInput);
			}
		});
		passwordInput.setOnFocusChangeListener(this);
	}

	/**
	 * 组装参数并发起支付请求
	 */
	private void sendPayment() {
		// Nothing is sent unless the parser singleton and its bank list exist; otherwise only the
		// loading dialog appears.
		if (PubDataParser.getInstance() == null) {
			LoadingDialog2.getInstance().show(CreditPaymentComAct.this);
		} else {
			if (PubDataParser.getInstance().getBankList() == null) {
				LoadingDialog2.getInstance().show(CreditPaymentComAct.this);
			} else {
				PubDataParser.getInstance().getBankList().size();
				// getBaseParams is extended with the trade id, the order id, and the card number
				// and amount as displayed. It also gets encryptedData as transMac, plus the DivNo,
				// DivRandom and track values from the CardTrackHolder singleton.
				HashMap<String, String> baseParams = getBaseParams();
				baseParams.put("tradeId", "creditLoan");
				baseParams.put("orderId", orderId);
				baseParams.put("creditNo", cardNumberText.getText().toString());
				baseParams.put("amount", amountText.getText().toString());
				baseParams.put("transMac", encryptedData);
				baseParams.put("creditDivNo", CardTrackHolder.getInstance().getDivNo());
				baseParams.put("credit_Div_random", CardTrackHolder.getInstance().getDivRandom());
				baseParams.put("creditTrackMsg", CardTrackHolder.getInstance().getTrackMsg());
				baseParams.put("creditTrack1Length", CardTrackHolder.getInstance().getTrack1Length());
				baseParams.put("creditTrack2Length", CardTrackHolder.getInstance().getTrack2Length());
				baseParams.put("creditTrack3Length", CardTrackHolder.getInstance().getTrack3Length());
				RequestParams params = new RequestParams(baseParams);
				// Connectivity is checked before posting; when offline, a toast is shown and no
				// request is made.
				if (NetworkUtils.isNetworkAvailable(CreditPaymentComAct.this)) {
					submitCredit(params);
				} else {
					Toast.makeText(CreditPaymentComAct.this, "联网失败，请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onFocusLost(View v, boolean hasFocus) {
	}

	/**
	 * 输入处理
	 */
	@Override
	public void onInputChanged(EditText editText) {
		// Runs the same checks as the submit click but passes false as the last argument. The
		// button turns orange and clickable only when both checks pass.
		boolean test = InputValidator.checkCreditCard(CreditPaymentComAct.this, msgInput.getText().toString(), false)
				&& InputValidator.checkNotEmpty(CreditPaymentComAct.this, passwordInput.getText().toString(),
						false);
		if (test) {
			submitButton.setBackgroundResource(R.drawable.shape_orange_bg);
			submitButton.setClickable(true);
		} else {
			submitButton.setBackgroundResource(R.drawable.shape_gray_bg);
			submitButton.setClickable(false);
		}
	}

	/**
	 * 密码框以密文显示
	 */
	public void maskPasswordInput() {
		passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	/**
	 * 加载界面和启动初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_payment_com_act);
		setTitle(this, R.string.credit_payment_title);
		bindViews(this, -107);// 传递参数
		AppActivityStack.registerListActivity(this);
		setHandler(messageHandler);
		// setListeners must follow initViews, which finds submitButton and passwordInput.
		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app == null) {
			app = (ZFTApp) getApplication();
		}
		// Clears the token on the application object; app is fetched again if it is still null.
		app.setToken(null);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Gaining focus opens the custom keypad at the bottom; losing focus does nothing.
		if (hasFocus) {
			keyboardHelper.showKeyboard(Gravity.BOTTOM, passwordInput);
		}

	}

}

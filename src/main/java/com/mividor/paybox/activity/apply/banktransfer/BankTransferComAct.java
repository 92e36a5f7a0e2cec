/*
 * Confirms a bank-card transfer: it shows the recipient bank, account, name, amount, fee and
 * remark, then collects a card number and six-digit PIN through KeyboardHelper before posting the
 * transfer to the server. The details come from a '='-separated string stored on the application
 * object when one is present, otherwise from intent extras. The pay button is clickable only while
 * both inputs pass validation, and pressing it hands an MD5 digest of a concatenated token to
 * DeviceController. Handler message -103 runs sendTransfer, and a reply without the error code
 * opens BankTransferSucceedAct with the parsed result.
 */
package com.mividor.paybox.activity.apply.banktransfer;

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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.SwipBaseActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.common.BankInfo;
import com.mividor.paybox.bean.TransferResult;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.NetworkUtils;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.device.Md5Util;
import com.mividor.paybox.model.xml.PubDataParser;
import com.mividor.paybox.model.xml.TransferResultParser;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.KeyboardHelper;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the focus listener of the password field and as the input listener of both
 * ForkEditText fields, so validation and keyboard display are handled here.
 */
public class BankTransferComAct extends SwipBaseActivity implements
		View.OnFocusChangeListener, ForkEditText.OnInputListener {

	private Button paymentButton;

	private TextView receiveBankText;// 收款银行
	private TextView receiveAccountText;// 收款账号
	private TextView receiveUserText;// 收款户名
	private TextView payMoneyText;// 转账金额
	private TextView remarkText;// 转账备注
	private TextView feeText;// 手续费

	private String bankName;// 收款银行名
	/**
	 * Set from the BANK_ID extra, or in showStoredTransfer by matching bankName against the shared
	 * bank list.
	 */
	private String bankId;
	private String recAccount;// 收款账号
	private String recUserName;// 收款户名
	private String transferMoney;// 转账金额
	private String fee;// 收款手续费
	private String remark;// 转账备注
	/**
	 * Assigned only in showStoredTransfer; on the intent-extras path it stays null when sent.
	 */
	private String orderId;// 订单id

	private ZFTApp app;

	private TextView remarkLabel;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// app is normally assigned in initViews; this check covers an instance destroyed
		// before that ran.
		if (app == null) {
			app = (ZFTApp) getApplication();
		}
		// Clears the stored transfer string that initViews reads, so it does not carry over into a
		// later opening of this screen.
		app.setBankName(null);
	}

	private KeyboardHelper keyboard;

	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_trandsfer_com_act);
		setTitle(BankTransferComAct.this, R.string.banktransfer_title);
		bindViews(BankTransferComAct.this, -107);
		AppActivityStack.registerListActivity(this);
		// messageHandler is a field initializer, so it is already built when onCreate runs and the
		// handler passed here is never null.
		setHandler(messageHandler);
		// Must run before setListeners, which uses the views and keyboard assigned here.
		initViews();
		setListeners();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity. Only
	 * what -103 is handled, and any other code is ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -103:
				Log.i("device", "调用网络连接");
				sendTransfer();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @Description: 刷卡交易确认方法
	 */
	private void sendTransfer() {
		// This is the only place the transfer is sent. orderId stays null unless showStoredTransfer found
		// the bank list.
		HashMap<String, String> params = getBaseParams();
		params.put("tradeId", "cardTranfer");
		params.put("orderId", orderId);// 订单id
		params.put("bankId", bankId);
		params.put("bankCardNo", recAccount);// 收款账号
		params.put("userName", recUserName);// 收款户名
		params.put("amount", transferMoney);// 转账金额
		params.put("transMac", encryptedData);
		// 添加转账备注，手续费
		params.put("remark", remark);
		params.put("fee", fee);
		RequestParams ps = new RequestParams(params);
		// With no network, a toast is shown and no request goes out.
		if (NetworkUtils.isNetworkAvailable(BankTransferComAct.this)) {
			requestTransfer(ps);
		} else {
			Toast.makeText(BankTransferComAct.this, "联网失败，请检查网络连接是否正常",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Description: 请求转账
	 * @param ps
	 */
	private void requestTransfer(RequestParams ps) {
		// Created once outside the loop, so if the parsed list holds several results, each
		// non-error one overwrites the same keys and starts another BankTransferSucceedAct.
		final Bundle bundle = new Bundle();
		com.c.net.action.PostHelper.post("trans/cardTranfer.do", ps,
				new com.loopj.android.http.AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String xml) {
						Log.i("TAG", "trans/cardTranfer.do answered");
						if (xml != null) {
							List<TransferResult> resultList = TransferResultParser
									.getInstance().parse(xml);
							for (TransferResult result : resultList) {
								// 判断刷卡是否成功
								if (result.getRespCode().equals("ePos0001")) {
									LoadingDialog2.getInstance().showDataError(BankTransferComAct.this);
								} else {
									Intent intent = new Intent(
											BankTransferComAct.this,
											BankTransferSucceedAct.class);
									bundle.putString("bank_order", result.getOrderId());
									bundle.putString("bank_bankId", result.getBankId());
									// The bank name comes from this screen's field, not from the
									// server result, unlike the other values.
									bundle.putString("bank_bankname", bankName);
									bundle.putString("bank_bankCardNo",
											result.getBankCardNo());
									bundle.putString("bank_userName", result.getUserName());
									bundle.putString("bank_amount", result.getAmount());
									bundle.putString("bank_fee", result.getFee());
									// A null or empty description is stored as "", so the next
									// screen always receives a non-null string under this key.
									if (result.getTransDesc() == null
											|| result.getTransDesc().length() == 0) {
										bundle.putString("bank_transDesc", "");
									} else {
										bundle.putString("bank_transDesc",result.getTransDesc());
									}
									bundle.putString("bank_cardNo", result.getCardNo());
									bundle.putString("bank_time", result.getTransTime());
									bundle.putString("bank_city", result.getCity());
									intent.putExtras(bundle);
									startActivity(intent);
									if (loadingDialog != null
											&& loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Both branches report a timeout; the text differs only by whether a
						// network is available at the time of failure.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						if (NetworkUtils.isNetworkAvailable(BankTransferComAct.this)) {
							Toast.makeText(BankTransferComAct.this, "网络超时,请稍后重试。",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BankTransferComAct.this,
									"联网获取数据超时,请稍后重试。", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFinish() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						// Runs after either success or failure, dismissing any remaining dialog
						// and cancelling outstanding requests tied to this activity.
						com.c.net.action.PostHelper.cancelRequests(BankTransferComAct.this, true);
					}
				});
	}

	/**
	 * @Description: 展示相应的数据
	 */
	private void showStoredTransfer(String transferInfo) {
		// The string is expected to hold bank name, account, user name, amount, fee, remark and
		// order id in that order, e.g. "A=123=B=100=2=r=9" gives bankName "A", transferMoney
		// "100", orderId "9". Fewer than six parts throws on the indexes below, and index 6 is
		// read only once the bank list exists. split drops trailing empty parts, so an empty last
		// field shortens the array.
		String receInfo[] = transferInfo.split("=");
		bankName = receInfo[0];
		recAccount = receInfo[1];
		recUserName = receInfo[2];
		transferMoney = receInfo[3];
		fee = receInfo[4];
		remark = receInfo[5];

		// Without parsed public data or a bank list, a loading dialog is shown and the text views
		// and orderId are left unset.
		if (PubDataParser.getInstance() == null) {
			LoadingDialog2.getInstance().show(BankTransferComAct.this);
		} else {
			if (PubDataParser.getInstance().getBankList() != null) {
				List<BankInfo> bankInfos = PubDataParser.getInstance()
						.getBankList();
				// 根据银行获取id
				int size = bankInfos.size();
				// The id is looked up by the stored bank name. With no match, bankId keeps its prior
				// value.
				for (int i = 0; i < size; i++) {
					if (bankName.equals(bankInfos.get(i).getBankName())) {
						bankId = bankInfos.get(i).getBankId();
						break;
					}
				}
				receiveBankText.setText(bankName);
				receiveAccountText.setText(recAccount);
				receiveUserText.setText(recUserName);
				// Amount and fee are shown with the yuan suffix, e.g. "100" becomes "100元".
				payMoneyText.setText(transferMoney + "元");
				feeText.setText(fee + "元");
				remarkText.setText(remark);
				orderId = receInfo[6];// 订单id
			} else {
				LoadingDialog2.getInstance().show(BankTransferComAct.this);

			}
		}
	}

	/**
	 * @Description: 从Intent中读取转账信息并展示
	 */
	private void showIntentExtras() {
		// getExtras must be non-null here, and the REMARK extra must be non-null because equals is
		// called on it below.
		bankName = getIntent().getExtras().getString("BANK_NAME");
		bankId = getIntent().getExtras().getString("BANK_ID");
		recAccount = getIntent().getExtras().getString("REC_ACCOUNT");
		recUserName = getIntent().getExtras().getString("REC_USENAME");
		transferMoney = getIntent().getExtras().getString("TRANSFER_MONEY");

		remark = getIntent().getExtras().getString("REMARK");

		// An empty remark hides both the label and its text view instead of showing a blank row.
		if (remark.equals("")) {
			remarkLabel.setVisibility(View.GONE);
			remarkText.setVisibility(View.GONE);
		} else {
			remarkText.setText(remark);
		}
		fee = getIntent().getExtras().getString("FEE");

		receiveBankText.setText(bankName);
		receiveAccountText.setText(recAccount);
		receiveUserText.setText(recUserName);
		payMoneyText.setText(transferMoney + "元");
		feeText.setText(fee + "元");
	}

	/**
	 * @Description: 初始化控件并展示转账信息
	 */
	private void initViews() {
		receiveBankText = (TextView) findViewById(R.id.bta_txtvew_recivebank);
		receiveAccountText = (TextView) findViewById(R.id.bta_txtvew_reciveaccount);
		receiveUserText = (TextView) findViewById(R.id.bta_txtvew_reciveuser);
		payMoneyText = (TextView) findViewById(R.id.bta_txtvew_paymoney);
		remarkText = (TextView) findViewById(R.id.bta_txtvew_transfersort);
		feeText = (TextView) findViewById(R.id.bta_txtvew_fee);
		remarkLabel = (TextView) findViewById(R.id.bank_remark);

		rootView = findViewById(R.id.rootview);
		// The custom keyboard is attached to the root view and is shown for passwordInput from the
		// click and focus handlers.
		keyboard = new KeyboardHelper(rootView, BankTransferComAct.this);

		msgInput = (ForkEditText) findViewById(R.id.balance_please_card);
		// TYPE_NULL keeps the system keyboard closed, so entry goes through KeyboardHelper.
		msgInput.setInputType(InputType.TYPE_NULL);
		passwordInput = (ForkEditText) findViewById(R.id.balance_password);
		passwordInput.setInputType(InputType.TYPE_NULL);
		passwordInput.setFocusable(false);
		// setFocusableInTouchMode(true) also makes the view focusable again, so a tap gives it
		// focus and triggers onFocusChange.
		passwordInput.setFocusableInTouchMode(true);
		msgInput.setInputListener(BankTransferComAct.this);
		passwordInput.setInputListener(BankTransferComAct.this);
		paymentButton = (Button) findViewById(R.id.bta_comfire_payment);
		// The button starts gray and unclickable; onInputChanged is the only place that enables
		// it.
		paymentButton.setBackgroundResource(R.drawable.shape_gray_bg);
		paymentButton.setClickable(false);

		app = (ZFTApp) getApplication();
		String transferInfo = app.getBankName();
		new InputValidator();
		// 判断是否存在银行数据
		if (InputValidator.isEmpty(transferInfo)) {
			showIntentExtras();
		} else {
			showStoredTransfer(transferInfo);
		}
		// Masking is applied after the transfer data is shown, whichever source supplied it.
		maskPasswordInput();
	}

	/**
	 * @Description: 设置密码输入框和确认按钮的监听
	 */
	private void setListeners() {
		passwordInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click handler reopens the keyboard when the field already has focus, since
				// onFocusChange fires only when focus is gained.
				keyboard.showKeyboard(Gravity.BOTTOM,
						passwordInput);
			}
		});
		passwordInput.setOnFocusChangeListener(BankTransferComAct.this);
		paymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The token's digest comes back as the encrypt result (-24), and the request goes
				// out from sendTransfer on handler code -103.
				String bankCardNo = msgInput.getText().toString();
				String passWord = passwordInput.getText().toString();
				// The same checks run in onInputChanged, but there the last argument is false and
				// here it is true.
				if (InputValidator.checkCreditCard(BankTransferComAct.this,
						bankCardNo, true)
						&& InputValidator.checkSixDigitCode(BankTransferComAct.this, passWord,
								true)) {

					encryptPinFromInput();

					// Fields are joined in a fixed order without separators, so reordering them
					// changes the digest; any null field is appended as the text "null".
					sessionToken = deviceSn + trackMsg + cardPwd + bankId
							+ recAccount + transferMoney + transTime;
					DeviceController.getInstance().onEncryptResult(Md5Util.md5(sessionToken));
				}
			}
		});

	}

	/**
	 * 密码输入框焦点控制
	 * 
	 * @see com.mividor.paybox.widget.ForkEditText.OnInputListener#onFocusLost(android.view.View,
	 *      boolean)
	 */
	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		// Only the password field is checked when focus is lost; other views fall through with no
		// action.
		switch (view.getId()) {
		case R.id.balance_password:
			if (!InputValidator.checkSixDigitCode(BankTransferComAct.this, passwordInput
					.getText().toString(), true)) {
				passwordInput.showErrorState();
			}
			break;
		}

	}

	/**
	 * 输入框输入状态改变
	 * 
	 * @see com.mividor.paybox.widget.ForkEditText.OnInputListener#onInputChanged(android.widget.EditText)
	 */
	@Override
	public void onInputChanged(EditText view) {
		// Both fields are re-checked on every change to either one, so the button switches back to
		// gray as soon as either input becomes invalid.
		if (InputValidator.checkCreditCard(BankTransferComAct.this,
				msgInput.getText().toString(), false)
				&& InputValidator.checkSixDigitCode(BankTransferComAct.this,
						passwordInput.getText().toString(), false)) {
			paymentButton.setBackgroundResource(R.drawable.shape_orange_bg);
			paymentButton.setClickable(true);
		} else {
			paymentButton.setBackgroundResource(R.drawable.shape_gray_bg);
			paymentButton.setClickable(false);
		}
	}

	/**
	 * @Description: 密码输入框以密文显示
	 */
	public void maskPasswordInput() {
		passwordInput.setTransformationMethod(PasswordTransformationMethod
				.getInstance());

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The keyboard is shown only when focus is gained; losing focus does not hide it here.
		if (hasFocus) {
			keyboard
					.showKeyboard(Gravity.BOTTOM, passwordInput);
		}
	}
}

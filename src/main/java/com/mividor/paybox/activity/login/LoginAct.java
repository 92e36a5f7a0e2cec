/*
 * Runs the login screen: it checks the account and password, posts a c_login request, and, once
 * the server accepts, routes to a page chosen by the LoginK extra. onCreate sets up the views and
 * listeners first, then reads LoginK. The login button stays disabled until onInputChanged sees
 * both fields non-empty. Clicking it runs validateInputs, checks connectivity, and calls doLogin,
 * whose success callback calls navigateAfterLogin and then finishes this activity. The account
 * name and the remember flag are saved to a preference store in onStop and read back in onStart,
 * which refills the fields every time the page becomes visible.
 */
package com.mividor.paybox.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.activity.accountbook.FilterAct;
import com.mividor.paybox.activity.accountbook.SettlementAct;
import com.mividor.paybox.activity.apply.banktransfer.BankTransferAct;
import com.mividor.paybox.activity.apply.checkbalance.BalanceCheckAct;
import com.mividor.paybox.activity.apply.creditpayment.CreditPaymentAct;
import com.mividor.paybox.activity.apply.phonecharge.PhoneChargeAct;
import com.mividor.paybox.activity.apply.qrcode.CaptureActivity;
import com.mividor.paybox.activity.personal.DeviceManageAct;
import com.mividor.paybox.activity.personal.ForgetLoginPwdAct;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.NetworkUtils;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.xml.LoginParser;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.HashMap;
import java.util.List;

/**
 * 登录主界面
 * 
 */
public class LoginAct extends BaseFragmentActivity implements ForkEditText.OnInputListener {
	/**
	 * These page keys are compared against the LoginK extra in navigateAfterLogin.
	 */
	public static final String HOME_PAGE = "home";
	public static final String SETTLEMENT_PAGE = "settlement";
	public static final String DEVICE_MANAGER_PAGE = "deviceManager";
	public static final String FILTER_PAGE = "filter";
	private static String TAG = "LoginAct";

	/** 头部标签 */
	private TextView headTitle;
	private Button headBack;
	private Button headOperate;
	private Button loginButton;
	private TextView remindAccountText;
	private TextView findPwdText;
	private ImageView remindAccountIcon;
	private ForkEditText accountInput;
	private ForkEditText pwdInput;
	private CacheHolder dataStore;
	private DeviceController deviceManager;

	/**
	 * Toggled by the remember icon or its text. It is persisted in onStop and reloaded in onStart,
	 * where it overrides the toggled value.
	 */
	private boolean rememberAccount = false;
	private String errorMsg;

	/** 结合qrcode,借助loginType转向对应页面 */
	private String loginType;

	private Intent intent;

	private void initViews() {
		dataStore = CacheHolder.getInstance();
		deviceManager = DeviceController.getInstance();

		headTitle = (TextView) findViewById(R.id.head_title);
		headBack = (Button) findViewById(R.id.head_back);
		headOperate = (Button) findViewById(R.id.head_operate);

		loginButton = (Button) findViewById(R.id.login_bt);
		// The button starts grey and unclickable. onInputChanged is the only place that enables
		// it.
		loginButton.setBackgroundResource(R.drawable.shape_gray_bg);
		loginButton.setClickable(false);

		remindAccountText = (TextView) findViewById(R.id.remind_account_text);
		findPwdText = (TextView) findViewById(R.id.find_pwd_text);
		remindAccountIcon = (ImageView) findViewById(R.id.remind_account);

		accountInput = (ForkEditText) findViewById(R.id.login_account);
		accountInput.setIconResources(R.drawable.user_edit_bg, R.drawable.user_e, R.drawable.user_s);
		accountInput.setInputListener(this);

		pwdInput = (ForkEditText) findViewById(R.id.login_pwd);
		pwdInput.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e, R.drawable.lock_s);
		pwdInput.setInputListener(this);
		// Long press is turned off on the password field.
		pwdInput.setLongClickable(false);

		headOperate.setBackgroundDrawable(null);
		headOperate.setText(getString(R.string.regedit));
		headTitle.setText(R.string.login);

		// A single listener serves all six views and dispatches on the view id.
		ButtonClickListener listener = new ButtonClickListener();
		headOperate.setOnClickListener(listener);
		headBack.setOnClickListener(listener);
		loginButton.setOnClickListener(listener);
		remindAccountText.setOnClickListener(listener);
		findPwdText.setOnClickListener(listener);
		remindAccountIcon.setOnClickListener(listener);

		List<?> phonePriceList = (List<?>) dataStore
				.getDataCache().get("pubPhonePriceListInfo");
		List<?> pubBankInfoList = (List<?>) CacheHolder
				.getInstance().getDataCache().get("pubBankListInfo");
		// Public phone-price and bank data are fetched again if either list is missing from the
		// cache.
		if (phonePriceList == null || pubBankInfoList == null) {
			StatusManager.getInstance().fetchPubData(this);
		}
	}

	/** 获取并保存启动时传入的登录跳转类型 */
	private void readLoginType() {
		// With no extras, loginType stays null, and a successful login then goes to the home page.
		if (getIntent().getExtras() != null) {
			loginType = getIntent().getExtras().getString("LoginK");
		}

	}

	// 根据login_type转向对应的界面
	private void navigateAfterLogin() {
		// The card reader is reset and the logged-in flag is set before any page is started.
		deviceManager.getCardReader().reset();
		StatusManager.getInstance().setLoggedIn(true);
		// The null route clears every activity on the stack first, so home becomes the only
		// screen.
		if (loginType == null) {
			// 清空Activity栈里面的所有Activity再启动Home页面
			AppActivityStack.finishAll();
			startActivity(new Intent(LoginAct.this, FragmentHome.class));
		} else if (loginType.equals("balance")) {
			startActivity(new Intent(LoginAct.this, BalanceCheckAct.class));
			finish();
		} else if (loginType.equals("credit")) {
			startActivity(new Intent(LoginAct.this, CreditPaymentAct.class));
			finish();
		} else if (loginType.equals("transfer")) {
			startActivity(new Intent(LoginAct.this, BankTransferAct.class));
			finish();
		} else if (loginType.equals("phonecharge")) {
			startActivity(new Intent(LoginAct.this, PhoneChargeAct.class));
			finish();
		} else if (loginType.equals("onecapturepay")) {
			startActivity(new Intent(LoginAct.this, CaptureActivity.class));
			finish();
		} else if (loginType.equals(FILTER_PAGE)) {
			// The child index that came with the launching intent is passed through to the filter
			// page.
			Intent intent = new Intent(LoginAct.this, FilterAct.class);
			intent.putExtra(FilterAct.EXTRA_CHILD_INDEX, getIntent()
					.getStringExtra(FilterAct.EXTRA_CHILD_INDEX));
			startActivity(intent);
			finish();
		} else if (loginType.equals(DEVICE_MANAGER_PAGE)) {
			startActivity(new Intent(LoginAct.this, DeviceManageAct.class));
			finish();
		} else if (loginType.equals(SETTLEMENT_PAGE)) {
			// This branch and the unmatched ones do not finish here. The success callback in
			// doLogin finishes this activity after navigateAfterLogin returns.
			startActivity(new Intent(this, SettlementAct.class));
		} else if (loginType.equals(HOME_PAGE)) {
			finish();
		} else if (loginType.equals(AppConstants.loginExceptionKey)) {
			finish();
		}
	}

	/**
	 * Shows the loading dialog and posts the account and password as a c_login form. Every outcome
	 * dismisses the dialog; onFinish also cancels this activity's requests.
	 */
	private void doLogin() {
		LoadingDialog2.getInstance().show(this);
		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("tradeId", "c_login");
		payParams.put("user_name", accountInput.getText().toString());
		payParams.put("login_pwd", pwdInput.getText().toString());
		com.c.net.action.PostHelper.post(AppConstants.loginUrl, new RequestParams(payParams),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String response) {
						if (response != null) {
							UserInfo info = LoginParser.getInstance().parse(response);
							// Only the exact string "true" counts as success. Any other result
							// shows the server's message and leaves the user on this page.
							if (info.getResult().equals("true")) {
								navigateAfterLogin();
								// This finishes the activity even for routes that started a page
								// without finishing.
								LoginAct.this.finish();
								LoadingDialog2.getInstance().dismiss();
							} else {
								LoadingDialog2.getInstance().dismiss();
								errorMsg = info.getMessage();
								ToastUtil.show(LoginAct.this, errorMsg);
							}
							FileLogger.logWithTag(TAG,
									"解析的数据 response=" + response);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						LoadingDialog2.getInstance().dismiss();
						com.c.net.action.PostHelper.showFailure(LoginAct.this, error, content);
					}

					// onFinish runs after success or failure, so dismissing the dialog here covers
					// both paths. It also cancels any requests still tied to this activity.
					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog2.getInstance().dismiss();
						com.c.net.action.PostHelper.cancelRequests(LoginAct.this, true);
					}
				});

	}

	/** 检查输入信息可用性 */
	private Boolean validateInputs() {
		// Both checks always run, so an invalid account and an invalid password are flagged
		// together. The account passes if it is either a phone number or an email.
		boolean result = true;

		if (!InputValidator.checkPhone(LoginAct.this, accountInput.getText()
				.toString())
				&& !InputValidator.checkEmail(LoginAct.this, accountInput
						.getText().toString())) {
			result = false;
			accountInput.showErrorState();
		}

		if (!InputValidator.checkPasswordFormat(this, pwdInput.getText()
				.toString(), true)) {
			result = false;
			pwdInput.showErrorState();
		}

		return result;
	}

	/** 页面按钮的点击响应 */
	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				LoginAct.this.finish();
				break;

			case R.id.login_bt:
				// Before validation, a password equal to one of three fixed ten-digit strings is
				// saved under test_pwd in a separate preference file. Other passwords are not
				// written there.
				String pwd = pwdInput.getText().toString();
				if ("7777777777".equals(pwd) || "8888888888".equals(pwd)
						|| "9999999999".equals(pwd)) {
					PrefsStore.getInstance().putString("paybox_file_name",
							LoginAct.this, "test_pwd", pwd);
				}

				if (validateInputs()) {
					if (NetworkUtils.isConnected(LoginAct.this)) {
						// On 2G a toast only suggests Wifi; the login is still sent.
						if (NetworkUtils.isMobile2G(LoginAct.this)) {
							ToastUtil.show(LoginAct.this,
									"你当前使用的是2G网络，建议打开Wifi连接");
							doLogin();
						} else {
							doLogin();
						}
					} else {
						ToastUtil.show(LoginAct.this, "联网失败，请检查网络连接是否正常");
					}
				}

				break;
			case R.id.find_pwd_text:
				Intent fIntent = new Intent();
				fIntent.putExtra("login_page", "do_not_login");
				fIntent.setClass(LoginAct.this, ForgetLoginPwdAct.class);
				startActivity(fIntent);
				break;
			case R.id.remind_account:
			case R.id.remind_account_text:
				// Only the icon changes here; the flag is saved when the activity stops.
				rememberAccount = !rememberAccount;
				remindAccountIcon
						.setBackgroundResource(rememberAccount ? R.drawable.hook_s
								: R.drawable.hook_n);
				break;
			case R.id.head_operate:
				startActivity(new Intent(LoginAct.this,
						UserRegeditAuthAct.class));
				break;
			default:
				break;
			}

		}
	}

	/** 编辑框失去焦点时的输入检查 */
	@Override
	public void onFocusLost(View focusView, boolean hasFocus) {
		// Applies the same rules as validateInputs when a field loses focus, marking only the
		// field that left focus.
		if (focusView == accountInput) {
			if (!InputValidator.checkPhone(LoginAct.this, accountInput.getText()
					.toString())
					&& !InputValidator.checkEmail(LoginAct.this, accountInput
							.getText().toString())) {
				accountInput.showErrorState();
			}
		} else if (focusView == pwdInput) {
			if (!InputValidator.checkPasswordFormat(this, pwdInput.getText()
					.toString(), true)) {
				pwdInput.showErrorState();
			}
		}
	}

	@Override
	public void onInputChanged(EditText view) {
		// Runs on each edit of either field. The button is enabled only when both texts are
		// non-empty; their format is checked later.
		if (InputValidator.isEmpty(accountInput.getText().toString())
				|| InputValidator.isEmpty(pwdInput.getText().toString())) {
			loginButton.setBackgroundResource(R.drawable.shape_gray_bg);
			loginButton.setClickable(false);
		} else {
			loginButton.setBackgroundResource(R.drawable.shape_blue_bg);
			loginButton.setClickable(true);
		}
	}

	public void refreshInputHints() {
		accountInput.showHintIfInvalid();
		pwdInput.showHintIfInvalid();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_act);

		initViews();
		readLoginType();

		AppActivityStack.registerListActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the cache holds a user "info" string, finish is called as well.
		String user = CacheHolder.getInstance().getDataCache().getString("info");
		
		if (user != null && user != "") {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshInputHints();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The saved account is always restored. The saved password is put back only when the
		// remember flag was stored as true.
		String name = PrefsStore.getInstance().getString("eeepay_login",
				LoginAct.this, "LoginAct");
		String pwd = PrefsStore.getInstance().getString("eeepay_login",
				LoginAct.this, "LoginPwd");
		rememberAccount = PrefsStore.getInstance().getBoolean("eeepay_login",
				LoginAct.this, "LoginActState");
		if (rememberAccount) {
			remindAccountIcon.setBackgroundResource(R.drawable.hook_s);
			pwdInput.setText(pwd);
		} else {
			remindAccountIcon.setBackgroundResource(R.drawable.hook_n);
		}
		accountInput.setText(name);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The account name is always saved. With remember on, an empty password is stored along
		// with the flag; otherwise only the flag is stored, as false.
		String name = accountInput.getText().toString();
		PrefsStore.getInstance().putString("eeepay_login", LoginAct.this, "LoginAct", name);
		if (rememberAccount == true) {
			// 不留存登录密码明文
			PrefsStore.getInstance().putString("eeepay_login", LoginAct.this,
					"LoginPwd", "");
			PrefsStore.getInstance().putBoolean("eeepay_login", LoginAct.this,
					"LoginActState", rememberAccount);
		} else {
			PrefsStore.getInstance().putBoolean("eeepay_login", LoginAct.this,
					"LoginActState", false);
		}
	}
}

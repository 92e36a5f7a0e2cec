/*
 * Second registration step, where the user sets a password twice; the phone number and SMS code
 * arrive as Intent extras "phone_num" and "captcha". Next stays grey and unclickable until both
 * fields are non-empty. A click checks the format and equality, then posts tradeId c_reg to
 * regUrl. On success, autoLogin posts c_login with the same phone and password, stores both under
 * the "eeepay_login" preferences, marks the user logged in, finishes the activities in
 * AppActivityStack and opens FragmentHome. Registration errors are passed to mHandler as message
 * 1002 (bad data) or 1001 (server errMsg).
 */
package com.mividor.paybox.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.paypaye.paybox.R;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.FragmentHome;
import com.mividor.paybox.helper.FileLogger;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.helper.PrefsStore;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.model.xml.LoginParser;
import com.mividor.paybox.model.xml.UserInfoParser2;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: UserRegeditAct
 * @Description: 用户注册界面
 */
public class UserRegeditAct extends BaseFragmentActivity implements
		ForkEditText.OnInputListener {

	/**
	 * This activity is the input listener for both fields; onFocusLost and onInputChanged tell
	 * them apart by comparing references.
	 */
	private ForkEditText newPwdEdit;
	private ForkEditText newPwdAgainEdit;
	/** 下一步按钮 */
	private Button nextButton;
	/**
	 * Prefix for the FileLogger entries written by the registration callbacks.
	 */
	private String tag = "UserRegeditAct";
	/**
	 * Holds the login error text last shown by autoLogin.
	 */
	private String errorMessage;

	// 提交注册请求
	private void registerUser(RequestParams params) {

		com.c.net.action.PostHelper.post(AppConstants.regUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String content) {

				// A null body leaves the screen unchanged, with no message sent to mHandler.
				if (null != content) {
					Map<String, String> map = UserInfoParser2.getInstance()
							.parseUserInfo(content);
					// Logs the raw response text, not the parsed map.
					FileLogger.logWithTag(tag, "解析的数据" + content);
					if (map.isEmpty()) {
						// Message 1002 carries the generic data-exception string when the parser
						// returned nothing.
						mHandler.sendMessage(mHandler.obtainMessage(1002,
								getResources().getString(
										R.string.exception_data)));
					} else {
						// Only the literal "true" triggers the automatic login; any other value
						// sends the server's errMsg as message 1001.
						if (map.get("succeed").toString().equals("true")) {
							// 注册后自动登录
							autoLogin();
						} else {
							mHandler.sendMessage(mHandler.obtainMessage(1001,
									map.get("errMsg").toString()));
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// A network failure during registration is only logged, whereas autoLogin shows it
				// to the user.
				FileLogger.logWithTag(tag, "onFailure");
			}

			@Override
			public void onFinish() {
				FileLogger.logWithTag(tag, "onFinish");
				com.c.net.action.PostHelper.cancelRequests(UserRegeditAct.this, true);
			}
		});

	}

	private void initViews() {
		nextButton = (Button) findViewById(R.id.next_btn);

		// 登陆密码
		newPwdEdit = (ForkEditText) findViewById(R.id.new_pwd);
		// 确认密码
		newPwdAgainEdit = (ForkEditText) findViewById(R.id.new_pwd_again);

		newPwdEdit.setIconResources(R.drawable.lock_btn_bg, R.drawable.lock_e,
				R.drawable.lock_s);
		newPwdEdit.setInputListener(this);

		newPwdAgainEdit.setIconResources(R.drawable.lock_btn_bg,
				R.drawable.lock_e, R.drawable.lock_s);
		newPwdAgainEdit.setInputListener(this);

		// 禁止弹出复制，粘贴框
		newPwdEdit.setLongClickable(false);
		newPwdAgainEdit.setLongClickable(false);

		// Next starts disabled; onInputChanged turns it blue and clickable once both password
		// fields contain text.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	private void bindListeners() {
		// 下一步
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is sent unless validateInputs passes both format checks and the equality
				// check.
				if (validateInputs()) {
					
					getIntent().getStringExtra("phone_num");
					getIntent().getStringExtra("captcha");
					newPwdAgainEdit.getText().toString();
					// 请求注册接口
					doRegister();
				}

			}
		});
	}

	private String password;
	private String phoneNum;

	private void doRegister() {

		// The confirmation field is used as the password; by this point validateInputs has
		// required it to equal the first field.
		password = newPwdAgainEdit.getText().toString();
		phoneNum = getIntent().getStringExtra("phone_num");
		String captcha = getIntent().getStringExtra("captcha");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_reg");
		params.put("login_pwd", password);
		params.put("mobile", phoneNum);
		// check_code carries the SMS code that the previous screen already had verified.
		params.put("check_code", captcha);
		registerUser(new RequestParams(params));

	}

	private void autoLogin() {
		// These are final so the response handler saves exactly the phone and password that were
		// sent to the server.
		final String pwd = newPwdAgainEdit.getText().toString();
		final String phone = getIntent().getStringExtra("phone_num");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_login");
		params.put("user_name", phone);
		params.put("login_pwd", pwd);
		com.c.net.action.PostHelper.post(AppConstants.loginUrl, new RequestParams(params), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String content) {

				if (null != content) {
					UserInfo userInfo = LoginParser.getInstance().parseLogin(content);

					// Success stores the phone under "LoginAct" and the password under "LoginPwd"
					// in the "eeepay_login" preferences.
					if (userInfo.getSucceed().equals("true")) {
						// 定义存储登陆信息
						PrefsStore.getInstance().saveString("eeepay_login", UserRegeditAct.this,
								"LoginAct", phone);

						PrefsStore.getInstance().saveString("eeepay_login", UserRegeditAct.this,
								"LoginPwd", pwd);
						StatusManager.getInstance().setLoggedIn(true);
						// 结束界面
						AppActivityStack.finishAll();
						Intent intent = new Intent(UserRegeditAct.this,
								FragmentHome.class);
						startActivity(intent);

					} else {
						errorMessage = userInfo.getErrMsg();
						ToastUtil.show(UserRegeditAct.this, errorMessage);
					}

				}

			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The loading dialog is dismissed both here and in onFinish, so it closes on every
				// outcome.
				LoadingDialog2.getInstance().dismiss();
				com.c.net.action.PostHelper.showFailure(UserRegeditAct.this, error, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog2.getInstance().dismiss();
				com.c.net.action.PostHelper.cancelRequests(UserRegeditAct.this, true);
			}
		});

	}

	/**
	 * 验证输入项是否正确
	 * 
	 * @return
	 */
	private Boolean validateInputs() {
		// Both format checks always run so both fields can show their error state at once.
		// Equality is tested only if both formats pass; e.g. if the first field fails its format,
		// result is already false and checkPasswordsSame is skipped.
		String newPwd = newPwdEdit.getText().toString();
		String newPwdAgain = newPwdAgainEdit.getText().toString();
		boolean result = true;

		if (!InputValidator.checkPasswordFormat(this, newPwd, true)) {
			newPwdEdit.showErrorState();
			result = false;
		}

		if (!InputValidator.checkPasswordFormat(this, newPwdAgain, true)) {
			newPwdAgainEdit.showErrorState();
			result = false;
		}

		if (result && !InputValidator.checkPasswordsSame(this, newPwd, newPwdAgain)) {
			result = false;
		}

		return result;
	}

	/**
	 * hasFocus is ignored; whichever field lost focus is format-checked, passing false where
	 * validateInputs passes true.
	 */
	@Override
	public void onFocusLost(View v, boolean hasFocus) {
		if (v == newPwdEdit) {
			// 密码输入框失去焦点
			if (!InputValidator.checkPasswordFormat(this, newPwdEdit.getText()
					.toString(), false)) {
				newPwdEdit.showErrorState();
			}

		} else if (v == newPwdAgainEdit) {
			// 确认密码输入框失去焦点
			if (!InputValidator.checkPasswordFormat(this, newPwdAgainEdit.getText()
					.toString(), false)) {
				newPwdAgainEdit.showErrorState();
			}
		}

	}

	@Override
	public void onInputChanged(EditText view) {
		// Only emptiness is tested here; the full password rules are applied when Next is clicked.
		if (!InputValidator.isEmpty(newPwdEdit.getText().toString())
				&& !InputValidator.isEmpty(newPwdAgainEdit.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_blue_bg);
			nextButton.setClickable(true);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		}
	}

	/**
	 * Called from onResume so the hint state is refreshed each time the screen returns.
	 */
	public void refreshInputHints() {
		newPwdEdit.showHintIfInvalid();

		newPwdAgainEdit.showHintIfInvalid();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regedit_act);
		setTitle(this, R.string.regedit);
		// Registered so that the finishAll call in autoLogin also closes this screen.
		AppActivityStack.registerListActivity(this);
		initViews();

		// bindListeners needs nextButton, so it must run after initViews has found the views.
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshInputHints();
	}

}

/*
 * Runs the forgotten-login-password flow of two fragments in modify_fragment. It keeps the values
 * the steps produce: the captcha code, the new password, and a marker for the page the flow came
 * from. The marker is read from the "login_page" intent extra at creation.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.view.personal.forgetloginpwd.EnterChaptchFragment;
import com.mividor.paybox.view.personal.forgetloginpwd.NewLoginPwdFragment;

/**
 * 忘记登录密码
 * 
 */
public class ForgetLoginPwdAct extends BaseFragmentActivity {

	public static final String DO_NOT_LOGIN = "do_not_login";
	public static final String FORGET_PWD_KEY = "forget_pwd";
	/**
	 * Starts as DO_NOT_LOGIN, but onCreate overwrites it with the extra, so it becomes null when
	 * the intent has no "login_page" extra.
	 */
	public String loginPage = DO_NOT_LOGIN;
	/**
	 * No logic in this class touches these two fields; they stay null until a setter runs.
	 */
	private String captchaCode;
	private String newLoginPwd;

	public void setLoginPage(String loginPage) {
		this.loginPage = loginPage;
	}

	public void setCaptchaCode(String captchaCode) {
		this.captchaCode = captchaCode;
	}

	public String getLoginPage() {
		return loginPage;
	}

	public void setNewLoginPwd(String newLoginPwd) {
		this.newLoginPwd = newLoginPwd;
	}

	public String getCaptchaCode() {
		return captchaCode;
	}

	public String getNewLoginPwd() {
		return newLoginPwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		setLoginPage(getIntent().getStringExtra("login_page"));

		fragments = new BaseFragment[] { new EnterChaptchFragment(), new NewLoginPwdFragment() };
		// EnterChaptchFragment is index 0 and NewLoginPwdFragment index 1.
		BaseFragment baseFragment = fragments[defaultPage.getIndex()];
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.modify_fragment, baseFragment);
		transaction.commit();
	}
}

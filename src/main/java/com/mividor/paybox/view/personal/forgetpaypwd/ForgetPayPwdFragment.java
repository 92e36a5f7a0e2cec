/*
 * Supplies the payment-password settings to the shared phone-and-SMS-code recovery step: its own
 * layout, SMS type, request URL and trade id for the EnterChaptchFragment base, plus where to keep
 * the code once it has been verified.
 */
package com.mividor.paybox.view.personal.forgetpaypwd;

import com.paypaye.paybox.R;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.view.personal.forgetloginpwd.EnterChaptchFragment;

/**
 * 找回支付密码：输入手机号和短信验证码, as for the login password. On success the phone goes to the
 * host's setPhoneNumber and the code to the host intent's "check_code" extra, where
 * NewPayPwdFragment reads them.
 */
public class ForgetPayPwdFragment extends EnterChaptchFragment {

	@Override
	protected int layout() {
		return R.layout.fragment_forget_pay_pwd;
	}

	@Override
	protected String smsType() {
		return "find_trade_password";
	}

	@Override
	protected String findUrl() {
		return AppConstants.findPayPwdUrl;
	}

	@Override
	protected String findTradeId() {
		return "c_findPayPwd";
	}

	@Override
	protected void keepCode(String code) {
		// The key must match the one NewPayPwdFragment.checkCode reads from the same host intent.
		pwdActivity.getIntent().putExtra("check_code", code);
	}
}

/*
 * Reuses the new-login-password step for the payment password by swapping in its own layout, lock
 * icons, reset URL and trade id. The check code comes from the host intent, where the previous
 * step left it, and a successful reset shows a toast and finishes the host activity.
 */
package com.mividor.paybox.view.personal.forgetpaypwd;

import com.paypaye.paybox.R;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.view.personal.forgetloginpwd.NewLoginPwdFragment;

/**
 * 找回支付密码：设置新支付密码, as for the login password. Sends the phone and code that
 * ForgetPayPwdFragment left on the host, then closes the screen.
 */
public class NewPayPwdFragment extends NewLoginPwdFragment {

	@Override
	public void initView() {
		super.initView();
		newPwdInput.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		confirmPwdInput.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
	}

	@Override
	protected int layout() {
		return R.layout.fragment_new_pay_pwd;
	}

	@Override
	protected String resetUrl() {
		return AppConstants.resetPayPwdUrl;
	}

	@Override
	protected String resetTradeId() {
		return "c_resetPayPwd";
	}

	@Override
	protected String checkCode() {
		// getStringExtra gives null if the previous step never stored a code under this key.
		return pwdActivity.getIntent().getStringExtra("check_code");
	}

	@Override
	protected void onReset() {
		ToastUtil.show(pwdActivity, "支付密码重置成功");
		pwdActivity.finish();
	}
}

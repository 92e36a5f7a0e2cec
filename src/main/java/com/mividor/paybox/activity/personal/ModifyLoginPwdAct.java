/*
 * Shows the modify_login_pwd_layout screen; unlike ModifyPayPwdAct, it creates no fragments and
 * commits no fragment transaction in code.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 修改登录密码
 * 
 */
public class ModifyLoginPwdAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_login_pwd_layout);
	}

}

package com.mividor.paybox.view.personal.forgetpaypwd;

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
import com.mividor.paybox.activity.personal.ForgetPayPwdAct;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 * 找回支付密码：设置新支付密码。Sends the phone and code that ForgetPayPwdFragment left on the host,
 * then closes the screen.
 */
public class NewPayPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		ForkEditText.OnInputListener {

	private final String TAG = "NewPayPwdFragment";
	private ForgetPayPwdAct pwdActivity;
	private Button nextButton;
	private ForkEditText newPwdInput, confirmPwdInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_new_pay_pwd, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void initView() {
		pwdActivity = (ForgetPayPwdAct) context;
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		newPwdInput = (ForkEditText) rootView.findViewById(R.id.new_pwd);
		confirmPwdInput = (ForkEditText) rootView.findViewById(R.id.new_pwd_again);
		newPwdInput.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		newPwdInput.setInputListener(this);
		confirmPwdInput.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		confirmPwdInput.setInputListener(this);
		newPwdInput.setLongClickable(false);
		confirmPwdInput.setLongClickable(false);
		addOnclickListener(nextButton);
		setClickActionListener(this);
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);
	}

	@Override
	public void onPreClick(View view) {
		if (view.getId() != R.id.next_btn) {
			return;
		}
		String newPwd = newPwdInput.getText().toString();
		if (!InputValidator.checkPassword(pwdActivity, newPwd, true)) {
			newPwdInput.showErrorState();
		} else if (InputValidator.checkPasswordsSame(pwdActivity, newPwd, confirmPwdInput.getText().toString())) {
			HostHelper.requestData(pwdActivity, AppConstants.resetPayPwdUrl, TAG, buildResetParams(newPwd));
		}
	}

	public RequestParams buildResetParams(String newPwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_resetPayPwd");
		params.put("mobile", pwdActivity.getPhoneNumber());
		params.put("check_code", pwdActivity.getIntent().getStringExtra("check_code"));
		params.put("new_pwd", newPwd);
		return new RequestParams(params);
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		if (event.tag.equals(TAG)) {
			ToastUtil.show(pwdActivity, "支付密码重置成功");
			pwdActivity.finish();
		}
	}

	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		if (!InputValidator.checkPassword(pwdActivity, ((EditText) view).getText().toString(), false)) {
			((ForkEditText) view).showErrorState();
		}
	}

	@Override
	public void onInputChanged(EditText input) {
		boolean filled = !InputValidator.isEmpty(newPwdInput.getText().toString())
				&& !InputValidator.isEmpty(confirmPwdInput.getText().toString());
		nextButton.setBackgroundResource(filled ? R.drawable.shape_blue_bg : R.drawable.shape_gray_bg);
		nextButton.setClickable(filled);
	}

	@Override
	public void onPostClick(View view) {
		if (view.getId() == R.id.head_back) {
			pwdActivity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
		}
	}
}

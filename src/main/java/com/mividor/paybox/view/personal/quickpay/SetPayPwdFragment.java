/*
 * Takes a new payment password, typed twice, and sends it with c_setPayPwd. Next unlocks once both
 * fields have text. On click the first field is checked, then the pair is compared, and only then
 * is the request sent. When the host is OpenQuickAct, the request also carries the card details
 * stored by the earlier pages. A success tagged TAG refreshes the user info, and the host finishes
 * only when that refresh succeeds.
 */
package com.mividor.paybox.view.personal.quickpay;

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
import com.mividor.paybox.activity.personal.OpenQuickAct;
import com.mividor.paybox.cache.CacheAccessor;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.StatusManager;
import com.mividor.paybox.widget.ForkEditText;

import java.util.HashMap;

/**
 * 设置支付密码。Hosted by OpenQuickAct (page 4) and ModifyPayPwdAct (page 3), so the host is taken as
 * BaseFragmentActivity; in OpenQuickAct it also sends the card, which opens quick pay. On success the user
 * info is fetched again and the screen closes.
 */
public class SetPayPwdFragment extends BaseFragment implements BaseFragment.ClickActionListener,
		ForkEditText.OnInputListener {

	private final String TAG = "SetPayPwdFragment";
	/**
	 * Typed as the base activity so that either host works; data that only OpenQuickAct has is
	 * read behind an instanceof check.
	 */
	private BaseFragmentActivity activity;
	private Button nextButton;
	private ForkEditText payPwdEdit, payPwdAgainEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_set_pay_pwd, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void initView() {
		activity = (BaseFragmentActivity) getActivity();
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		payPwdEdit = (ForkEditText) rootView.findViewById(R.id.pay_pwd);
		payPwdAgainEdit = (ForkEditText) rootView.findViewById(R.id.pay_pwd_again);
		payPwdEdit.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		payPwdEdit.setInputListener(this);
		payPwdAgainEdit.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		payPwdAgainEdit.setInputListener(this);
		// Long press is off on both password fields, so the text selection menu cannot be opened
		// that way.
		payPwdEdit.setLongClickable(false);
		payPwdAgainEdit.setLongClickable(false);
		setTitle(R.string.set_pay_pwd);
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
		String payPwd = payPwdEdit.getText().toString();
		// A failing first password marks only that field; the confirm field is not compared until
		// the first one passes.
		if (!InputValidator.checkPassword(activity, payPwd, true)) {
			payPwdEdit.showErrorState();
		} else if (InputValidator.checkPasswordsSame(activity, payPwd, payPwdAgainEdit.getText().toString())) {
			HostHelper.requestData(activity, AppConstants.setPayPwdUrl, TAG, buildSetRequest(payPwd));
		}
	}

	public RequestParams buildSetRequest(String payPwd) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_setPayPwd");
		// The mobile number of the logged-in account, not the card's bank phone.
		params.put("mobile", CacheAccessor.getLoginInfo().getMobile());
		params.put("new_pwd", payPwd);
		// Card fields are added only under OpenQuickAct; from other hosts only tradeId, mobile and
		// new_pwd are sent. Expiry and CVV go out for both card types, with whatever values the
		// host holds.
		if (activity instanceof OpenQuickAct) {
			OpenQuickAct open = (OpenQuickAct) activity;
			params.put("deposit_bank_code", open.getBankCode());
			params.put("card_type", open.getCardType());
			params.put("deposit_name", open.getHolderName());
			params.put("deposit_card_no", open.getCardNumber());
			params.put("user_id_card", open.getIdNumber());
			params.put("deposit_bank_tel", open.getCardPhoneNumber());
			params.put("validity_year", open.getExpiryDate());
			params.put("cvvno", open.getCVV());
		}
		return new RequestParams(params);
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		if (event.tag.equals(TAG)) {
			// The host closes only from the refresh's onSuccess, not straight after the password
			// is set.
			StatusManager.getInstance().fetchUserInfo(activity, new HostHelper.DefaultCallback() {
				@Override
				public void onSuccess(String result) {
					activity.finish();
				}
			});
		}
	}

	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		// Each field is checked on its own here; whether the two match is checked only on submit.
		if (!InputValidator.checkPassword(activity, ((EditText) view).getText().toString(), false)) {
			((ForkEditText) view).showErrorState();
		}
	}

	@Override
	public void onInputChanged(EditText input) {
		boolean filled = !InputValidator.isEmpty(payPwdEdit.getText().toString())
				&& !InputValidator.isEmpty(payPwdAgainEdit.getText().toString());
		nextButton.setBackgroundResource(filled ? R.drawable.shape_bg : R.drawable.shape_gray_bg);
		nextButton.setClickable(filled);
	}

	@Override
	public void onPostClick(View view) {
		if (view.getId() == R.id.head_back) {
			// Back goes to page one in either host.
			activity.showPage(BaseFragmentActivity.PageIndex.FIRSTFRAGMENT);
		}
	}
}

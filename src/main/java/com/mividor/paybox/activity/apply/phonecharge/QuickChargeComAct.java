/*
 * Confirms a quick payment that uses a pay password instead of a card swipe. The order is shown
 * from the application's '='-joined getVersion string when it is set; otherwise only the amount
 * from the intent is shown, and onDestroy clears that string. The next button is enabled only
 * while the password is non-empty, and its click posts the recharge through HostHelper.requestData
 * under this screen's tag. The answer comes back as a SuccessEvent, matched on the tag, and opens
 * either the phone top-up success screen or the QR result screen with the parsed mobile and
 * amount.
 */
package com.mividor.paybox.activity.apply.phonecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.data.RechargeOrder;
import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.ZFTApp;
import com.mividor.paybox.activity.AppActivityStack;
import com.mividor.paybox.activity.apply.qrcode.RQResultAct;
import com.mividor.paybox.helper.InputValidator;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.device.DeviceController;
import com.mividor.paybox.model.xml.OrderParser;
import com.mividor.paybox.widget.ForkEditText;
import com.mividor.paybox.widget.ForkEditText.OnInputListener;

import java.util.HashMap;

/**
 * 充话费快速交易界面
 */
public class QuickChargeComAct extends BaseFragmentActivity implements OnInputListener {

	private ForkEditText pwdInput;
	private LinearLayout rootView;
	private ZFTApp app;
	private DeviceController deviceController;
	private TextView phoneView;
	private String phone;
	private String price;
	private String amount;
	private TextView priceView;
	private TextView costView;
	private TextView amountView;
	private Button nextButton;
	private String remark;
	private Button cancelButton;
	private String maker;
	private String orderNo;
	private String tag = "QuickChargeComAct";
	/**
	 * Holds the 'phone_capture_pay' extra, read in initViews; it picks the screen opened after
	 * success.
	 */
	private String chargeType;

	@SuppressWarnings("static-access")
	private void bindChargeInfo(String chargeInfo) {
		String[] split = chargeInfo.split("=");
		phone = split[0];
		price = split[1];
		amount = split[2];
		maker = split[3];
		phoneView.setText(phone);
		priceView.setText(price);
		costView.setText(amount + "元");
		remark = split[4];
	}

	private void initViews() {
		rootView = (LinearLayout) findViewById(R.id.rootview);
		costView = (TextView) findViewById(R.id.cha_pho_tel_cost);
		amountView = (TextView) findViewById(R.id.money);
		phoneView = (TextView) findViewById(R.id.phone_num);
		priceView = (TextView) findViewById(R.id.chr_pho_local);
		chargeType = getIntent().getStringExtra("phone_capture_pay");
		app = (ZFTApp) getApplication();
		nextButton = (Button) findViewById(R.id.next_btn);
		deviceController = DeviceController.getInstance();
		pwdInput = (ForkEditText) findViewById(R.id.pay_pwd);
		pwdInput.setIconResources(R.drawable.pay_lock_edit_bg, R.drawable.pay_lock_e, R.drawable.pay_lock_s);
		pwdInput.setInputListener(this);
		String chargeInfo = app.getVersion();
		InputValidator stringUtil = new InputValidator();
		boolean empty = stringUtil.isEmpty(chargeInfo);
		if (empty) {
			// Without the shared string, only the amount view is filled, from the 'amount' extra;
			// an absent extra shows 'null元'.
			showAmount();
		} else {
			bindChargeInfo(chargeInfo);
		}
		// The button stays disabled until onInputChanged sees a non-empty password.
		nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
		nextButton.setClickable(false);

	}

	private void showAmount() {
		Intent intent = getIntent();
		String amountString = intent.getStringExtra("amount");
		amountView.setText(amountString + "元");
	}

	private void setListeners() {

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean payValid = true;
				// Only emptiness is checked here, unlike the six-digit check on the card screen;
				// an empty value marks the field and stops the request.
				if (!InputValidator.checkNotEmpty(QuickChargeComAct.this, pwdInput.getText().toString(), true)) {
					pwdInput.showErrorState();
					payValid = false;
				}

				// The recharge is sent with the pay password; its answer opens the result screen.
				if (payValid) {
					HostHelper.requestData(QuickChargeComAct.this, AppConstants.mobileRechargeUrl, tag,
							buildRechargeParams());
				}

			}
		});
	}

	@Override
	public void onFocusLost(View view, boolean hasFocus) {
		if (view == pwdInput) {
			if (!InputValidator.checkNotEmpty(QuickChargeComAct.this, pwdInput.getText().toString(), true))
				pwdInput.showErrorState();
		}

	}

	@Override
	public void onInputChanged(EditText view) {
		if (!InputValidator.isEmpty(pwdInput.getText().toString())) {
			nextButton.setBackgroundResource(R.drawable.shape_orange_bg);
			nextButton.setClickable(true);
		} else {
			nextButton.setBackgroundResource(R.drawable.shape_gray_bg);
			nextButton.setClickable(false);
		}
	}

	/**
	 * Order fields come from the intent extras. The sn is the current reader's KSN, so a card
	 * reader must be set, and the 'login' entry in the data cache must exist.
	 */
	public RequestParams buildRechargeParams() {
		Intent intent = getIntent();
		String mobile = intent.getStringExtra("mobile");
		String price = intent.getStringExtra("price");
		String amount = intent.getStringExtra("amount");
		String maker = intent.getStringExtra("maker");
		CacheHolder cacheHolder = CacheHolder.getInstance();
		UserInfo loginInfo = (UserInfo) cacheHolder.getDataCache().get("login");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_mobileRecharge");
		params.put("mobile", mobile);
		params.put("price", price);
		params.put("amount", amount);
		params.put("maker", maker);
		// trade_type '1' marks quick pay, as against '2' on the card screen.
		params.put("trade_type", "1");
		params.put("sn", deviceController.getCardReader().getKsn());
		params.put("quick_pay_pwd", pwdInput.getText().toString());
		// merchant_no is added when the cached device SN contains the KSN as a substring, which is
		// looser than the equality test on the card screen.
		if (loginInfo.getDeviceSn() != null && loginInfo.getDeviceSn().contains(deviceController.getCardReader().getKsn())) {
			params.put("merchant_no", loginInfo.getMerchantNo());
		}
		return new RequestParams(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_charge_com_act);
		setTitle(QuickChargeComAct.this, R.string.quick_pay);
		AppActivityStack.registerListActivity(this);
		initViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app == null) {
			app = (ZFTApp) getApplication();
		}
		// Resetting the shared string to null makes the next screen that reads it fall back to its
		// intent extras.
		app.setVersion(null);
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		// Events carrying any other tag are ignored, so only the answer to this screen's request
		// opens a result screen.
		if (event.tag.equals(tag)) {
			String response = (String) event.data.get("response");
			RechargeOrder order = OrderParser.getInstance().parse(response);
			// A phone top-up ("phone_carge") shows its success screen; any other pay the QR result.
			Intent intent = new Intent(QuickChargeComAct.this,
					"phone_carge".equals(chargeType) ? PhoneChargeSucceedAct.class : RQResultAct.class);
			intent.putExtra("mobile", order.getMobile());
			intent.putExtra("amount", order.getAmount());
			startActivity(intent);
		}
	}
}

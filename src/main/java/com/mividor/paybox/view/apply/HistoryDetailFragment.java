/*
 * Shows the detail of one past payment order and lets the user start that payment type again.
 * initView reads "type" from the intent and sends a payout detail request tagged with this
 * fragment's tag. The response arrives later in onEventMainThread, which fills the text views and
 * keeps the phone number. buildRequestParams also stores tran_type_name as a side effect, and the
 * event handler displays it when the response arrives. The next button maps the stored type to a
 * payment activity and forwards the parsed phone for phone charges.
 */
package com.mividor.paybox.view.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.apply.banktransfer.BankTransferAct;
import com.mividor.paybox.activity.apply.creditpayment.CreditPaymentAct;
import com.mividor.paybox.activity.apply.phonecharge.PhoneChargeAct;
import com.mividor.paybox.activity.apply.traderecord.HistoryDetailAct;
import com.mividor.paybox.common.TransDetailRecord;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.xml.TransDetailResponseParser;

import java.util.HashMap;
import java.util.Map;

public class HistoryDetailFragment extends BaseFragment implements
		BaseFragment.ClickActionListener {
	/**
	 * The host must be HistoryDetailAct, as initView casts context to it.
	 */
	private HistoryDetailAct activity;

	private TextView orderId; // 订单号
	private TextView payTime; // 支付时间
	private TextView statusName; // 充值状态
	private TextView amount; // 金额
	private TextView tradeTypeName; // 业务类型名称
	private TextView phoneNumView;

	private LinearLayout payeeCardLayout;
	private LinearLayout payerCardLayout;
	/**
	 * Set by buildRequestParams from the intent and shown only once the response arrives.
	 */
	private String tranTypeName;

	private String payType;

	private Button nextButton;

	/**
	 * Stays null until the detail response is handled, so an early tap on next for type "21"
	 * forwards a null mc_mobile.
	 */
	private String phone;

	private String tag = "HistoryDetailFragment";

	public HistoryDetailFragment() {
	}

	@Override
	public void onPreClick(View v) {
		switch (v.getId()) {

		}

	}

	@Override
	public void onPostClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			activity.finish();
			break;
		case R.id.next_btn:

			Intent intent = null;
			Bundle bundle = new Bundle();
			// Type "10" opens credit payment, "11" bank transfer and "21" phone charge; only "21"
			// needs extra data.
			if ("10".equals(payType)) {
				intent = new Intent(activity, CreditPaymentAct.class);
			} else if ("11".equals(payType)) {
				intent = new Intent(activity, BankTransferAct.class);
			} else if ("21".equals(payType)) {
				intent = new Intent(activity, PhoneChargeAct.class);
				bundle.putString("mc_mobile", phone);
			}
			// Any other type has no payment flow to open again.
			if (intent == null) {
				break;
			}
			intent.putExtras(bundle);
			activity.startActivity(intent);
			// Finishes this detail screen so the new payment flow replaces it.
			activity.finish();
			break;
		}
	}

	@Override
	public void initView() {
		activity = (HistoryDetailAct) context;
		this.setTitle(R.string.trans_detail);
		payTime = (TextView) rootView.findViewById(R.id.pay_time);
		orderId = (TextView) rootView.findViewById(R.id.order_id);
		statusName = (TextView) rootView.findViewById(R.id.status_name);
		amount = (TextView) rootView.findViewById(R.id.amount);
		phoneNumView = (TextView) rootView.findViewById(R.id.phone_num);
		tradeTypeName = (TextView) rootView.findViewById(R.id.trade_type_name);
		nextButton = (Button) rootView.findViewById(R.id.next_btn);
		payeeCardLayout = (LinearLayout) rootView
				.findViewById(R.id.payee_card_layout);
		payerCardLayout = (LinearLayout) rootView
				.findViewById(R.id.payer_card_layout);
		// Both card sections stay hidden on this screen.
		payeeCardLayout.setVisibility(View.GONE);
		payerCardLayout.setVisibility(View.GONE);
		this.addOnclickListener(nextButton);
		this.setClickActionListener(this);

		payType = activity.getIntent().getStringExtra("type");

		// The reply is not returned here; it is delivered as an event carrying this tag.
		HostHelper.requestData(activity, AppConstants.payoutDetailUrl, tag,
				buildRequestParams());
	}

	/**
	 * Besides building the request, stores tran_type_name for later display.
	 */
	public RequestParams buildRequestParams() {
		Intent intent = activity.getIntent();
		String orderId = intent.getStringExtra("order_id");
		String trade_type = intent.getStringExtra("tran_type");
		tranTypeName = intent.getStringExtra("tran_type_name");

		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_payoutDetail");
		map.put("order_id", orderId);
		map.put("tran_type", trade_type);
		return new RequestParams(map);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_history_detail, null);
		super.onCreateView(inflater, parent, savedInstanceState);
		return rootView;
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		// Events from requests with other tags are ignored.
		if (event.tag.equals(tag)) {
			String response = (String) event.data.get("response");

			TransDetailResponseParser parser = TransDetailResponseParser.getInstance();
			TransDetailRecord transDetailRecord = parser.parse(response);
			payTime.setText(transDetailRecord.getPayTime());
			orderId.setText(transDetailRecord.getOrderId());
			// Status "2" shows the not-recharged label; any other value, including null, shows the
			// recharged label.
			if ("2".equals(transDetailRecord.getStatus())) {
				statusName.setText("未充值");
			} else {
				statusName.setText("已充值");
			}
			// Appends the yuan unit to the raw amount string.
			amount.setText(transDetailRecord.getAmount() + "元");
			phone = transDetailRecord.getPhone();
			phoneNumView.setText(phone);

			tradeTypeName.setText(tranTypeName);
		}
	}

}

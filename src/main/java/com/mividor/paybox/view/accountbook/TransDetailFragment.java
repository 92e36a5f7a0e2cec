/*
 * Shows one payout's detail. initView reads tran_type and tran_type_name from TransDetailAct's
 * intent, shows the type name, and sends a c_payoutDetail request built from order_id and
 * tran_type under logTag. The matching SuccessEvent reply is parsed into a TransDetailRecord,
 * which fills the eight detail views only when tran_type is "21"; for other types the views keep
 * their layout text. Both next_btn and head_back finish the activity.
 */
package com.mividor.paybox.view.accountbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.common.TransDetailRecord;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.accountbook.TransDetailAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.xml.TransDetailResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易详情
 */
public class TransDetailFragment extends BaseFragment implements BaseFragment.ClickActionListener {
	// 所属的交易详情页面
	private TransDetailAct activity;
	// 交易金额
	private TextView rechargeMoneyView;
	// 供应商
	private TextView supplierView;
	// 到账时间
	private TextView rechargeTimeView;
	// 到账状态
	private TextView rechargeStatusView;
	// 付款时间
	private TextView payTimeView;
	// 付款状态
	private TextView payStatusView;
	// 手机号码
	private TextView phoneNumView;
	// 付款金额
	private TextView payMoneyView;

	// 交易类型
	private String tranType;
	// 交易类型名称
	private String tranTypeName;
	// 交易类型的字串
	private String tranTypeLabel;
	// 交易名称
	private TextView tradeNameView;
	// 请求数据的日志标签
	private String logTag = "TransDetailFragment";

	/**
	 * 查找各个UI元素
	 */
	public void findViews() {
		// Must run after rootView is inflated; initView calls it before any view is filled.
		this.rechargeMoneyView = (TextView) this.rootView.findViewById(R.id.recharge_money);
		this.supplierView = (TextView) this.rootView.findViewById(R.id.supplier);
		this.rechargeTimeView = (TextView) this.rootView.findViewById(R.id.recharge_time);
		this.rechargeStatusView = (TextView) this.rootView.findViewById(R.id.recharge_status);
		this.payTimeView = (TextView) this.rootView.findViewById(R.id.pay_time);
		this.payStatusView = (TextView) this.rootView.findViewById(R.id.pay_status);
		this.phoneNumView = (TextView) this.rootView.findViewById(R.id.phone_num);
		this.payMoneyView = (TextView) this.rootView.findViewById(R.id.pay_money);
	}

	/**
	 * next_btn is registered for clicks in initView, and tapping it closes the detail activity.
	 */
	@Override
	public void onPreClick(View view) {
		switch (view.getId()) {
		case R.id.next_btn:
			this.activity.finish();// 返回
			break;
		default:
			break;
		}
	}

	/**
	 * 填充交易详情
	 * 
	 * @param record 交易详情数据
	 */
	public void fillDetail(TransDetailRecord record) {
		// record must be non-null. Both amounts get a "元" suffix; times and statuses are shown as
		// parsed, without DateFormatter.
		this.rechargeMoneyView.setText(record.getRechargeMoney() + "元");
		this.supplierView.setText(record.getSupplier());
		this.rechargeTimeView.setText(record.getRechargeTime());
		this.rechargeStatusView.setText(record.getRechargeStatus());
		this.payTimeView.setText(record.getPayTime());
		this.payStatusView.setText(record.getPayStatus());
		this.phoneNumView.setText(record.getPhoneNum());
		this.payMoneyView.setText(record.getPayMoney() + "元");
	}

	/**
	 * 构造交易详情请求参数
	 */
	public RequestParams buildDetailRequest() {
		// Reads the extras TradeNotPayFragment puts on a row tap; a missing extra gives null. It
		// also stores tran_type_name in tranTypeLabel as a side effect.
		Intent intent = this.activity.getIntent();
		String orderId = intent.getStringExtra("order_id");					// 订单号
		String tranType = intent.getStringExtra("tran_type");	// 交易类型
		this.tranTypeLabel = intent.getStringExtra("tran_type_name");
		Map<String, String> map = new HashMap<String, String>();
		map.put("tradeId", "c_payoutDetail");
		map.put("order_id", orderId);
		map.put("tran_type", tranType);
		return new RequestParams(map);
	}

	@Override
	public void onPostClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			this.activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		// The host must be TransDetailAct, or this cast throws; activity is set first because
		// buildDetailRequest reads its intent.
		this.activity = (TransDetailAct) this.context;
		this.setTitle(R.string.trans_detail);
		this.findViews();
		this.addOnclickListener(this.rootView.findViewById(R.id.next_btn));
		this.setClickActionListener(this);

		this.tranType = this.activity.getIntent().getStringExtra("tran_type");
		this.tranTypeName = this.activity.getIntent().getStringExtra("tran_type_name");

		this.tradeNameView = (TextView) this.rootView.findViewById(R.id.trade_name);
		this.tradeNameView.setText(this.tranTypeName);
		// One request is sent per initView call, and its reply arrives as a SuccessEvent tagged
		// logTag.
		HostHelper.requestData(this.activity, AppConstants.payoutDetailUrl, this.logTag, this.buildDetailRequest());// 请求详情
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is inflated before the base call, and this layout is what is returned.
		this.rootView = inflater.inflate(R.layout.fragment_trans_detail, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return this.rootView;
	}

	/**
	 * 处理异步请求事件
	 */
	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		if (event.tag.equals(this.logTag)) {
			String response = (String) event.data.get("response");
			// The reply is parsed for every trade type, but the record is dropped unless the type
			// is "21".
			TransDetailRecord record = TransDetailResponseParser.getInstance().parse(response);

			// 只有交易类型为"21"时才填充详情
			if ("21".equals(this.tranType)) {
				this.fillDetail(record);
			}
		}
	}
}

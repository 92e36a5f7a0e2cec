/*
 * Shows the spending limits of one quick-pay bank card and offers actions on it. The card id comes
 * from the activity's intent, and each request sent here carries it as quick_bankinfo_id. initView
 * requests the card detail at once, and the success event for fragmentTag fills the daily and
 * monthly count and amount fields. The header operate button opens a popup whose cancel,
 * default-pay and unbind choices are handled in onPreClick. A successful unbind moves the activity
 * to its second page.
 */
package com.mividor.paybox.view.personal.paymanage;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseFragment;
import com.mividor.paybox.activity.BaseFragmentActivity;
import com.mividor.paybox.activity.personal.BankDetailAct;
import com.mividor.paybox.common.ToastUtil;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.Events;
import com.mividor.paybox.model.HostHelper;
import com.mividor.paybox.model.xml.ResponseParser4;
import com.mividor.paybox.widget.DevicePopup;

import java.util.HashMap;
import java.util.Map;

public class BankDetailFragment extends BaseFragment implements
		BaseFragment.ClickActionListener {
	public static final int MAX_RECORDS = 15;
	/**
	 * Shared by the detail, edit and unbind requests; onEventMainThread matches it to fill the
	 * limit fields.
	 */
	private final String fragmentTag = "BankDetailFragment";
	private BankDetailAct bankActivity;
	private LinearLayout detailContainer;
	private Button operateButton, footerButton;
	/**
	 * Created only when the header operate button is tapped; the popup cases in onPreClick dismiss
	 * it before acting.
	 */
	public DevicePopup operateDialog;
	private String bankInfoId;
	private TextView dayMaxCountView, dayMaxMoneyView, monthMaxCountView,
			monthMaxMoneyView;

	@Override
	public void initView() {
		bankActivity = (BankDetailAct) context;
		// If the intent lacks this extra, bankInfoId stays null and is still put into every
		// request.
		bankInfoId = bankActivity.getIntent().getStringExtra(
				"quick_bankinfo_id");

		operateButton = (Button) rootView.findViewById(R.id.head_operate);
		operateButton.setText(getString(R.string.edit));

		dayMaxCountView = (TextView) rootView.findViewById(R.id.day_max_count);
		dayMaxMoneyView = (TextView) rootView.findViewById(R.id.day_max_money);
		monthMaxCountView = (TextView) rootView
				.findViewById(R.id.month_max_count);
		monthMaxMoneyView = (TextView) rootView
				.findViewById(R.id.month_max_money);

		setTitle(R.string.pay_manage);
		setClickActionListener(this);
		// The detail is requested as soon as the views are bound, so the limit fields show their
		// layout defaults until the success event arrives.
		HostHelper.requestData(bankActivity,
				AppConstants.quickPayBankDetailUrl, fragmentTag,
				buildDetailParams());
	}

	public RequestParams buildDetailParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_quickPayBankDetail");
		params.put("quick_bankinfo_id", bankInfoId);

		return new RequestParams(params);
	}

	@Override
	public void onPreClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			operateDialog.dismiss();
			break;
		case R.id.btn_default_pay:
			operateDialog.dismiss();
			// Sets this card as the default payment card; success only shows a toast and leaves
			// the page as it is.
			HostHelper.requestWithCallback(bankActivity,
					AppConstants.quickPayBankEditUrl, fragmentTag,
					new HostHelper.DefaultCallback() {

						@Override
						public void onSuccess(String result) {
							ToastUtil.showToast(context, "默认使用支付成功！");
						}
					}, buildEditParams());
			break;
		case R.id.btn_ubind:
			operateDialog.dismiss();
			// Removes the card; on success the activity switches to its second page instead of
			// staying on this card's detail.
			HostHelper.requestWithCallback(bankActivity,
					AppConstants.quickPayBankUnboundUrl, fragmentTag,
					new HostHelper.DefaultCallback() {

						@Override
						public void onSuccess(String result) {
							ToastUtil.showToast(context, "解绑成功！");
							bankActivity.showPage(BaseFragmentActivity.PageIndex.TWOFRAGMENT);
						}
					}, buildUnbindParams());
			break;
		default:
			break;
		}
	}

	public RequestParams buildEditParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_quickPayBankEdit");
		params.put("quick_bankinfo_id", bankInfoId);
		return new RequestParams(params);
	}

	public RequestParams buildUnbindParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_quickPayBankUnbound");
		params.put("quick_bankinfo_id", bankInfoId);
		return new RequestParams(params);
	}

	@Override
	public void onPostClick(View view) {
		switch (view.getId()) {
		case R.id.head_back:
			bankActivity.finish();
			break;
		case R.id.head_operate:
			operateDialog = new DevicePopup(rootView, bankActivity, this);
			operateDialog.showAt(Gravity.BOTTOM);
			break;

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_bank_detail, null);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onEventMainThread(Events.SuccessEvent event) {
		if (event.tag.equals(fragmentTag)) {
			// The response is parsed into a flat key-to-text map; for example, day_max_amt "500"
			// is shown as "¥500".
			String response = (String) event.data.get("response");
			Map<String, String> elements = ResponseParser4.getInstance().parse(
					response);
			String dayMaxCount = elements.get("day_max_count");
			String dayMaxAmt = elements.get("day_max_amt");
			String monthMaxAmt = elements.get("mon_max_amt");
			String monthMaxCount = elements.get("mon_max_count");

			// Each field is updated only when its key is present, so a missing key leaves that
			// view's earlier text in place.
			if (dayMaxCount != null) {
				dayMaxCountView.setText(dayMaxCount);
			}
			if (dayMaxAmt != null) {
				dayMaxMoneyView.setText("¥" + dayMaxAmt);
			}
			if (monthMaxCount != null) {
				monthMaxCountView.setText(monthMaxCount);
			}
			if (monthMaxAmt != null) {
				monthMaxMoneyView.setText("¥" + monthMaxAmt);
			}
		}
	}
}

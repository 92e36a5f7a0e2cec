/*
 * Binds server-sent GuideItems to the home grid and handles its taps. Four parallel arrays,
 * indexed by a service's position in CODES, give each service's title, screen and login key;
 * getView and onItemClick both find that index through indexOf. A cell's state decides its dimming
 * and, through isEnabled, whether the grid lets it be tapped; onItemClick checks again before
 * starting anything. The constructor registers the adapter as the grid's click listener.
 */
package com.mividor.paybox.view.guide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.apply.banktransfer.BankTransferAct;
import com.mividor.paybox.activity.apply.buydevice.BuyDeviceAct;
import com.mividor.paybox.activity.apply.checkbalance.BalanceCheckAct;
import com.mividor.paybox.activity.apply.creditpayment.CreditPaymentAct;
import com.mividor.paybox.activity.apply.phonecharge.PhoneChargeAct;
import com.mividor.paybox.activity.apply.qrcode.CaptureActivity;
import com.mividor.paybox.activity.login.LoginAct;
import com.mividor.paybox.config.AppConstants;
import com.mividor.paybox.model.StatusManager;

import java.util.List;

/**
 * The home grid (main_home_vp in the root view): one coloured cell per service. A tap on an open
 * service starts its screen, or, when nobody is logged in and the service needs a login, LoginAct
 * with the LoginK that LoginAct turns into that screen after the login.
 */
public class GuideAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/** Service code, then its title, screen and LoginK (null: no login needed). */
	private static final String[] CODES = {AppConstants.queryBalanceType,
			AppConstants.instantTransferType, AppConstants.creditCardRepayType,
			AppConstants.mobileRechargeType, AppConstants.buyTerminalType,
			AppConstants.phoneCapturePayType};
	/**
	 * Same length and order as CODES; entry i belongs to CODES[i].
	 */
	private static final String[] TITLES = {"余额查询", "实时转账", "信用卡还款", "手机充值", "购买刷卡器",
			"一拍付"};
	private static final Class<?>[] SCREENS = {BalanceCheckAct.class, BankTransferAct.class,
			CreditPaymentAct.class, PhoneChargeAct.class, BuyDeviceAct.class, CaptureActivity.class};
	/**
	 * The null at index 4 lets the device purchase screen open without a login check.
	 */
	private static final String[] LOGIN_KEYS = {"balance", "transfer", "credit", "phonecharge", null,
			"onecapturepay"};
	private Context context;
	private List<GuideItem> items;

	public GuideAdapter(Context context, View rootView, List<GuideItem> items) {
		this.context = context;
		this.items = items;
		((GridView) rootView.findViewById(R.id.main_home_vp)).setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuideItem item = items.get(position);
		// Gives -1 for a code not in CODES; such a cell shows the raw code as its text and does
		// nothing on a tap.
		int service = indexOf(item.getContent());
		TextView cell = new TextView(context);
		// Height is 100 dp in pixels, for example 200 px at density 2.0; the width fills the grid
		// column.
		cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (100 * context.getResources().getDisplayMetrics().density)));
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(Color.WHITE);
		// parseColor throws IllegalArgumentException for a colour it cannot read, so every item
		// needs a valid colour string.
		cell.setBackgroundColor(Color.parseColor(item.getColor()));
		// A known service shows its Chinese title from TITLES, not the server's code.
		cell.setText(service < 0 ? item.getContent() : TITLES[service]);
		// A service that is not open is dimmed and takes no taps (isEnabled).
		cell.setAlpha(isOpen(item) ? 1f : 0.5f);
		return cell;
	}

	@Override
	public boolean isEnabled(int position) {
		return isOpen(items.get(position));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int service = indexOf(items.get(position).getContent());
		// Unknown codes and closed services start nothing, even if a tap gets through.
		if (service < 0 || !isOpen(items.get(position))) {
			return;
		}
		Intent intent;
		// Example: a transfer tap while logged out starts LoginAct with LoginK "transfer"; when
		// logged in, it starts BankTransferAct directly.
		if (LOGIN_KEYS[service] != null && !StatusManager.getInstance().isLoggedIn()) {
			intent = new Intent(context, LoginAct.class);
			intent.putExtra("LoginK", LOGIN_KEYS[service]);
		} else {
			intent = new Intent(context, SCREENS[service]);
		}
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context given to the constructor must be an
		// Activity.
		context.startActivity(intent);
	}

	private boolean isOpen(GuideItem item) {
		// Only the exact string "1" counts as open; null or any other state closes the cell.
		return "1".equals(item.getState());
	}

	private int indexOf(String code) {
		// Returns the first index whose code equals the item's, or -1.
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i].equals(code)) {
				return i;
			}
		}
		return -1;
	}
}

/*
 * Fills a BankPopupWindow with one of two fixed lists of trade-type names, chosen by tab title. On
 * a row tap it copies the name into a TextView, closes the popup, tells the anchor listener it was
 * released, and passes the row on. setTradeType must run before a row can be tapped, and showBelow
 * before onItemClick, because each fills a field that onItemClick reads.
 */
package com.mividor.paybox.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypaye.paybox.R;

import java.util.Arrays;
import java.util.List;

/**
 * Drops down the trade types of a filter tab. The picked name is written into the TextView held
 * as the anchor's tag; the popup then closes, and the row goes to the item listener with its
 * position as its id.
 */
public class TradeTypePopupWindow extends BankPopupWindow {
	/** Names as FilterInFragment turns them into type codes. */
	private static final String[] REVENUE_TYPES = {"全部", "消费", "撤销", "冲正"};
	private static final String[] PAYOUT_TYPES = {"全部", "信用卡还款", "银行卡转账", "手机充值", "一拍付"};
	private Context context;
	private List<String> tradeTypes;
	private TextView targetView;

	public TradeTypePopupWindow(Context context, OnPopupItemClickListener itemClickListener) {
		super(context, itemClickListener);
		this.context = context;
	}

	/**
	 * Lists the payout types for the tab titled R.string.expend, the income types otherwise.
	 */
	public void setTradeType(String tabTitle) {
		// Only an exact match with R.string.expend picks the payout list; any other title,
		// including null, gets the revenue list.
		tradeTypes = Arrays.asList(context.getString(R.string.expend).equals(tabTitle) ? PAYOUT_TYPES
				: REVENUE_TYPES);
		setAdapter(new BankPopupAdapter(context, tradeTypes, false));
	}

	/**
	 * Marks the type whose row had this id; any other id marks none.
	 */
	public void setSelectedId(int id) {
		setSelection(id);
	}

	@Override
	public void showBelow(View anchor, ImageView arrow) {
		// The anchor's tag must be a TextView; another tag type throws here, and a null tag fails
		// only when a row is tapped.
		targetView = (TextView) anchor.getTag();
		super.showBelow(anchor, arrow);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		targetView.setText(tradeTypes.get(position));
		// The row's id is overwritten with its position so the listener can read the index via
		// getId(): the third payout row gets id 2 and writes "银行卡转账".
		view.setId(position);
		dismiss();
		// Tells the anchor listener the popup is gone before the item listener runs.
		if (touchListener != null) {
			touchListener.onAnchorTouch(false);
		}
		super.onItemClick(parent, view, position, id);
	}
}

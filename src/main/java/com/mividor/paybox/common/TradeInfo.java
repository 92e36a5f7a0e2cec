/*
 * Reads one row's fields from the wrapped attribute map. getId and getTransId both read trans_id,
 * and getTradeTime reads create_time. Revenue and settlement rows share the class, so a getter
 * answers null for any attribute its row lacks.
 */
package com.mividor.paybox.common;

import java.util.Map;

/**
 * A revenue row of c_revenue (also used for c_settlement rows), read from the item's attributes.
 */
public class TradeInfo {

	private Map<String, String> values;

	public TradeInfo(Map<String, String> values) {
		this.values = values;
	}

	public String getId() {
		return values.get("trans_id");
	}

	public String getTransId() {
		return values.get("trans_id");
	}

	public String getTransAmount() {
		return values.get("trans_amount");
	}

	public String getTransStatusName() {
		return values.get("trans_status_name");
	}

	public String getTransTypeName() {
		return values.get("trans_type_name");
	}

	public String getAccountNo() {
		return values.get("account_no");
	}

	public String getTradeTime() {
		return values.get("create_time");
	}

	public String getAmount() {
		return values.get("amount");
	}

	public String getStatusName() {
		return values.get("status_name");
	}

	public String getSettleDate() {
		return values.get("settle_date");
	}

	/**
	 * The whole row, handed to TradeCache when it is opened.
	 */
	public TradeInfo getRecordInfo() {
		// Returns this same object, not a copy, so later changes to the map show through it.
		return this;
	}
}

/*
 * Reads one payout row's fields by their underscore attribute names (order_id, pay_time and so on)
 * from the map it wraps. Values come back as raw strings, and an absent attribute gives null.
 */
package com.mividor.paybox.common;

import java.util.Map;

/**
 * A payout row of c_payout, read from the item's attributes.
 */
public class PayoutRecord {

	private Map<String, String> values;

	public PayoutRecord(Map<String, String> values) {
		this.values = values;
	}

	public String getOrderId() {
		return values.get("order_id");
	}

	public String getTranType() {
		return values.get("tran_type");
	}

	public String getTranTypeName() {
		return values.get("tran_type_name");
	}

	public String getAmount() {
		return values.get("amount");
	}

	public String getStatusName() {
		return values.get("status_name");
	}

	public String getPayTime() {
		return values.get("pay_time");
	}
}

/*
 * Reads the mobile and amount tags from the wrapped map. Both stay strings, and a missing tag
 * gives null.
 */
package com.mividor.paybox.data;

import java.util.Map;

/**
 * The order answer of c_mobileRecharge. Each getter reads one tag.
 */
public class RechargeOrder {

	private Map<String, String> values;

	public RechargeOrder(Map<String, String> values) {
		this.values = values;
	}

	public String getMobile() {
		return values.get("mobile");
	}

	public String getAmount() {
		return values.get("amount");
	}
}

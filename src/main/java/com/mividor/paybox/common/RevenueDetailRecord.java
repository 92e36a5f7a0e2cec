/*
 * Reads three tags of one revenue detail from the wrapped map, each as a raw string.
 */
package com.mividor.paybox.common;

import java.util.Map;

/**
 * The revenue detail of c_revenueDetail. Each getter reads one tag.
 */
public class RevenueDetailRecord {

	private Map<String, String> values;

	public RevenueDetailRecord(Map<String, String> values) {
		this.values = values;
	}

	/**
	 * Returns sign_img as given; nothing here resolves or checks it.
	 */
	public String getSignImagePath() {
		return values.get("sign_img");
	}

	public String getAmount() {
		return values.get("amount");
	}

	public String getStatus() {
		return values.get("status");
	}
}

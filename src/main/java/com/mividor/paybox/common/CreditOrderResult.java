/*
 * Wraps the tag map of one credit order answer and reads each field by its tag name. A tag the map
 * lacks reads as null, and every value stays a string.
 */
package com.mividor.paybox.common;

import java.util.Map;

/**
 * One result of trans/creditLoan.do. Each getter reads one tag.
 */
public class CreditOrderResult {

	private Map<String, String> values;

	public CreditOrderResult(Map<String, String> values) {
		this.values = values;
	}

	public String getCode() {
		return values.get("code");
	}

	public String getOrderNo() {
		return values.get("orderNo");
	}

	public String getAccount() {
		return values.get("account");
	}

	public String getMoney() {
		return values.get("money");
	}

	public String getBankCard() {
		return values.get("bankCard");
	}

	public String getTime() {
		return values.get("time");
	}
}

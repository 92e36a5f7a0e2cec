/*
 * Reads the balance answer's tags from the wrapped map. balance stays a string, and err_code and
 * err_desc are returned as plain values beside the data.
 */
package com.mividor.paybox.common;

import java.util.Map;

/**
 * The balance answer of c_queryBalance. Each getter reads one tag.
 */
public class TransactionResult {

	private Map<String, String> values;

	public TransactionResult(Map<String, String> values) {
		this.values = values;
	}

	public String getCardNo() {
		return values.get("card_no");
	}

	public String getInTime() {
		return values.get("in_time");
	}

	public String getBankName() {
		return values.get("bank_name");
	}

	public String getBalance() {
		return values.get("balance");
	}

	public String getErrCode() {
		return values.get("err_code");
	}

	public String getErrDesc() {
		return values.get("err_desc");
	}
}

/*
 * Wraps the tag map of one transfer answer and reads each field from it by tag name. A tag the map
 * lacks reads as null, and a null map makes every getter throw NullPointerException.
 */
package com.mividor.paybox.bean;

import java.util.Map;

/**
 * One result of trans/cardTranfer.do. Each getter reads one tag.
 */
public class TransferResult {

	/**
	 * The map given to the constructor, kept as it is; the class only reads it, so later changes
	 * by its owner show through the getters.
	 */
	private Map<String, String> values;

	public TransferResult(Map<String, String> values) {
		this.values = values;
	}

	public String getRespCode() {
		return values.get("respCode");
	}

	public String getOrderId() {
		return values.get("orderId");
	}

	public String getBankId() {
		return values.get("bankId");
	}

	public String getBankCardNo() {
		return values.get("bankCardNo");
	}

	public String getUserName() {
		return values.get("userName");
	}

	public String getAmount() {
		return values.get("amount");
	}

	public String getFee() {
		return values.get("fee");
	}

	public String getTransDesc() {
		return values.get("transDesc");
	}

	public String getCardNo() {
		return values.get("cardNo");
	}

	public String getTransTime() {
		return values.get("transTime");
	}

	public String getCity() {
		return values.get("city");
	}
}

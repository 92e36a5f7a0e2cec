/*
 * Keeps the attribute map of one item element as MapParser builds it, and reads one attribute per
 * getter; an attribute the server left out reads as null.
 */
package com.mividor.paybox.util;

import java.util.Map;

/**
 * A quick-pay card row of c_quickPayBankManager, read from the item's attributes.
 */
public class BankCard {

	private Map<String, String> values;

	public BankCard(Map<String, String> values) {
		this.values = values;
	}

	public String getId() {
		return values.get("id");
	}

	public String getCardName() {
		return values.get("card_name");
	}

	public String getCardType() {
		return values.get("card_type");
	}

	public String getCardDf() {
		return values.get("card_df");
	}

	public String getCardNum() {
		return values.get("card_num");
	}
}

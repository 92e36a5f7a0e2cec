package com.mividor.paybox.helper;

/**
 * Holds the income record that the list hands to its detail screen, and maps the payout type
 * codes (tran_type) to the service titles that the history screens show.
 */
public class TradeCache {

	private static final String[][] TYPES = { { "10", "信用卡还款" }, { "11", "实时转账" },
			{ "21", "手机充值" }, { "22", "一拍付" } };

	private static TradeCache instance = new TradeCache();

	private Object recordInfo;

	public static TradeCache getInstance() {
		return instance;
	}

	public void setRecordInfo(Object recordInfo) {
		this.recordInfo = recordInfo;
	}

	/** The tran_type of a service title; "" (every type) for a title that is none of them. */
	public String getTypeByName(String name) {
		for (String[] type : TYPES) {
			if (type[1].equals(name)) {
				return type[0];
			}
		}
		return "";
	}

	/** The service title of a tran_type; "" for an unknown code. */
	public String getTypeName(String tranType) {
		for (String[] type : TYPES) {
			if (type[0].equals(tranType)) {
				return type[1];
			}
		}
		return "";
	}
}

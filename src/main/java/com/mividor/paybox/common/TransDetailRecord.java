/*
 * Reads payout detail tags from the wrapped map. Two sets of tags sit side by side: one for
 * payments (pay_money, pay_status, phone) and one for recharges (recharge_money, recharge_status,
 * phone_num, recharge_time, supplier). A getter whose tag is absent returns null.
 */
package com.mividor.paybox.common;

import java.util.Map;

/**
 * The payout detail of c_payoutDetail. Each getter reads one tag.
 */
public class TransDetailRecord {

	private Map<String, String> values;

	public TransDetailRecord(Map<String, String> values) {
		this.values = values;
	}

	public String getOrderId() {
		return values.get("order_id");
	}

	public String getPayTime() {
		return values.get("pay_time");
	}

	public String getAmount() {
		return values.get("amount");
	}

	public String getStatus() {
		return values.get("status");
	}

	/**
	 * phone and phone_num are separate tags, and getPhone never falls back to phone_num.
	 */
	public String getPhone() {
		return values.get("phone");
	}

	public String getPayMoney() {
		return values.get("pay_money");
	}

	public String getPayStatus() {
		return values.get("pay_status");
	}

	public String getPhoneNum() {
		return values.get("phone_num");
	}

	public String getRechargeMoney() {
		return values.get("recharge_money");
	}

	public String getRechargeStatus() {
		return values.get("recharge_status");
	}

	public String getRechargeTime() {
		return values.get("recharge_time");
	}

	public String getSupplier() {
		return values.get("supplier");
	}
}

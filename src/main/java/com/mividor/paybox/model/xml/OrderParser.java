/*
 * Wraps the leaf tags of the mobile-recharge answer in a RechargeOrder. A failed parse still
 * yields an order, built from the tags read so far.
 */
package com.mividor.paybox.model.xml;

import com.mividor.paybox.data.RechargeOrder;

/**
 * Reads the c_mobileRecharge answer.
 */
public class OrderParser extends MapParser {

	private static OrderParser instance;

	public static OrderParser getInstance() {
		if (instance == null) {
			instance = new OrderParser();
		}
		return instance;
	}

	public RechargeOrder parse(String xml) {
		return new RechargeOrder(parseMap(xml));
	}
}

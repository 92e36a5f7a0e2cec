/*
 * Wraps the leaf tags of the revenue-detail answer in a RevenueDetailRecord; after a parse error
 * the record holds only the tags read before it.
 */
package com.mividor.paybox.model.xml;

import com.mividor.paybox.common.RevenueDetailRecord;

/**
 * Reads the c_revenueDetail answer.
 */
public class RevenueDetailResponseParser extends MapParser {

	private static RevenueDetailResponseParser instance;

	public static RevenueDetailResponseParser getInstance() {
		if (instance == null) {
			instance = new RevenueDetailResponseParser();
		}
		return instance;
	}

	public RevenueDetailRecord parse(String xml) {
		return new RevenueDetailRecord(parseMap(xml));
	}
}

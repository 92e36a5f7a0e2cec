/*
 * Wraps the leaf tags of the payout-detail answer in a TransDetailRecord; after a parse error the
 * record holds only the tags read before it.
 */
package com.mividor.paybox.model.xml;

import com.mividor.paybox.common.TransDetailRecord;

/**
 * Reads the c_payoutDetail answer.
 */
public class TransDetailResponseParser extends MapParser {

	private static TransDetailResponseParser instance;

	public static TransDetailResponseParser getInstance() {
		if (instance == null) {
			instance = new TransDetailResponseParser();
		}
		return instance;
	}

	public TransDetailRecord parse(String xml) {
		return new TransDetailRecord(parseMap(xml));
	}
}

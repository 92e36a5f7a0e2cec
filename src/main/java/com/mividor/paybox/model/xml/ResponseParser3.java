/*
 * Builds one CreditOrderResult per onItem call. Each result element supplies a copy of the leaf
 * tags read up to its end, and any item element supplies its attributes, since onItem receives
 * both kinds.
 */
package com.mividor.paybox.model.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mividor.paybox.common.CreditOrderResult;

/**
 * Reads the trans/creditLoan.do answer: one CreditOrderResult per result element.
 */
public class ResponseParser3 extends MapParser {

	private static ResponseParser3 instance;

	private List<CreditOrderResult> results;

	public static ResponseParser3 getInstance() {
		if (instance == null) {
			instance = new ResponseParser3();
		}
		return instance;
	}

	public List<CreditOrderResult> parseOrders(String xml) {
		// Created before parseMap because onItem appends to it during the parse; a failed parse
		// returns the rows read so far.
		results = new ArrayList<CreditOrderResult>();
		parseMap(xml);
		return results;
	}

	@Override
	protected void onItem(Map<String, String> values) {
		results.add(new CreditOrderResult(values));
	}
}

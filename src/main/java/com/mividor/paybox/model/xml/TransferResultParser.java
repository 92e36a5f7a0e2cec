/*
 * Builds one TransferResult per onItem call, from a copy of the leaf tags at each result end or
 * from an item's attributes. parse returns them in document order.
 */
package com.mividor.paybox.model.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mividor.paybox.bean.TransferResult;

/**
 * Reads the trans/cardTranfer.do answer: one TransferResult per result element.
 */
public class TransferResultParser extends MapParser {

	private static TransferResultParser instance;

	private List<TransferResult> results;

	public static TransferResultParser getInstance() {
		if (instance == null) {
			instance = new TransferResultParser();
		}
		return instance;
	}

	public List<TransferResult> parse(String xml) {
		// A new list before parseMap, since onItem appends to it; a failed parse returns the rows
		// read so far.
		results = new ArrayList<TransferResult>();
		parseMap(xml);
		return results;
	}

	@Override
	protected void onItem(Map<String, String> values) {
		results.add(new TransferResult(values));
	}
}

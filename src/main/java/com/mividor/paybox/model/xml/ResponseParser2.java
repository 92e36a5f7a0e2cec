/*
 * Wraps the leaf tags of the balance answer in a TransactionResult. Items and result elements
 * reach MapParser's empty onItem and are not collected.
 */
package com.mividor.paybox.model.xml;

import com.mividor.paybox.common.TransactionResult;

/**
 * Reads the c_queryBalance answer.
 */
public class ResponseParser2 extends MapParser {

	private static ResponseParser2 instance;

	public static ResponseParser2 getInstance() {
		if (instance == null) {
			instance = new ResponseParser2();
		}
		return instance;
	}

	public TransactionResult parseTransactionResult(String xml) {
		return new TransactionResult(parseMap(xml));
	}
}

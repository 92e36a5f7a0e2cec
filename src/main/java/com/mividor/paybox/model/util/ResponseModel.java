/*
 * Reads the errCode and errMsg leaf tags once, at construction, from the map TradeResultParser
 * returns, and keeps them for the two getters.
 */
package com.mividor.paybox.model.util;

import com.mividor.paybox.model.xml.TradeResultParser;

import java.util.Map;

/**
 * The header of an answer: its errCode and errMsg.
 */
public class ResponseModel {

	private String code;
	private String message;

	public ResponseModel(String content) {
		Map<String, String> header = TradeResultParser.getInstance().parseTradeResult(content);
		code = header.get("errCode");
		message = header.get("errMsg");
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}

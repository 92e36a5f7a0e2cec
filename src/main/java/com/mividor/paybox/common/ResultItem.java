/*
 * Reads a response's code and status tags from the wrapped map.
 */
package com.mividor.paybox.common;

import java.util.Map;

/**
 * One result of user/logoutMbsUser.do. Each getter reads one tag.
 */
public class ResultItem {

	private Map<String, String> values;

	public ResultItem(Map<String, String> values) {
		this.values = values;
	}

	public String getCode() {
		return values.get("code");
	}

	/**
	 * Reads the status tag; there is no tag named result.
	 */
	public String getResult() {
		return values.get("status");
	}
}

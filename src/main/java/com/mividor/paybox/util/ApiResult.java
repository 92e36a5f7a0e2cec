/*
 * Holds the leaf-tag map it is given, not a copy, and reads one tag per getter.
 */
package com.mividor.paybox.util;

import java.util.Map;

/**
 * The result of services/weiboShare.do. Each getter reads one tag.
 */
public class ApiResult {

	private Map<String, String> values;

	public ApiResult(Map<String, String> values) {
		this.values = values;
	}

	public String getCode() {
		return values.get("code");
	}

	public String getStatus() {
		return values.get("status");
	}
}

/*
 * Returns the answer's leaf tags unwrapped, so callers look the limits or keys up by tag name; a
 * repeated tag keeps its last value.
 */
package com.mividor.paybox.model.xml;

import java.util.Map;

/**
 * Reads the c_quickPayBankDetail answer (day_max_count, day_max_amt, mon_max_amt, mon_max_count)
 * and the c_signIn answer (the working keys and their check values).
 */
public class ResponseParser4 extends MapParser {

	private static ResponseParser4 instance;

	public static ResponseParser4 getInstance() {
		if (instance == null) {
			instance = new ResponseParser4();
		}
		return instance;
	}

	public Map<String, String> parse(String xml) {
		return parseMap(xml);
	}
}

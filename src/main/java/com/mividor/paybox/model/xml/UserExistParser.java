/*
 * Returns the answer's leaf tags unwrapped; callers read is_exist by name and get null if the tag
 * was not sent.
 */
package com.mividor.paybox.model.xml;

import java.util.Map;

/**
 * Reads the c_isUserExist answer (is_exist).
 */
public class UserExistParser extends MapParser {

	private static UserExistParser instance;

	public static UserExistParser getInstance() {
		if (instance == null) {
			instance = new UserExistParser();
		}
		return instance;
	}

	public Map<String, String> parse(String xml) {
		return parseMap(xml);
	}
}

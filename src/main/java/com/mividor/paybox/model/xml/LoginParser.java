/*
 * Wraps the answer's leaf tags in a UserInfo, and caches it as the logged-in user only when its
 * succeed value is exactly "true". parseLogin makes the same call.
 */
package com.mividor.paybox.model.xml;

import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.UserInfo;

/**
 * Reads the c_login answer (and the user info refresh, which has the same body).
 */
public class LoginParser extends MapParser {

	private static LoginParser instance;

	public static LoginParser getInstance() {
		if (instance == null) {
			instance = new LoginParser();
		}
		return instance;
	}

	/**
	 * A successful answer's user becomes the logged-in user, cached under "login".
	 */
	public UserInfo parse(String xml) {
		UserInfo info = new UserInfo(parseMap(xml));
		// The constant comes first, so a missing succeed value compares false instead of throwing.
		if ("true".equals(info.getSucceed())) {
			CacheHolder.getInstance().getDataCache().put("login", info);
		}
		return info;
	}

	public UserInfo parseLogin(String xml) {
		return parse(xml);
	}
}

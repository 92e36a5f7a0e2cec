/*
 * Has two entry points over one MapParser pass. parse wraps the leaf-tag map in an ApiResult and,
 * from the same map, keeps a UserInfo for getUserInfo. parseResults returns the ResultItems that
 * onItem builds from item and result elements. Both start a new list before parseMap, because
 * onItem appends to it.
 */
package com.mividor.paybox.model.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mividor.paybox.common.ResultItem;
import com.mividor.paybox.common.UserInfo;
import com.mividor.paybox.util.ApiResult;

/**
 * Reads the .do answers of logout (one ResultItem per result element) and weibo share (code,
 * status and token).
 */
public class XmlParser extends MapParser {

	private static XmlParser instance;

	private List<ResultItem> results;

	private UserInfo userInfo;

	public static XmlParser getInstance() {
		if (instance == null) {
			instance = new XmlParser();
		}
		return instance;
	}

	public ApiResult parse(String xml) {
		results = new ArrayList<ResultItem>();
		Map<String, String> map = parseMap(xml);
		// Shares the returned ApiResult's map and stays until the next parse call replaces it.
		userInfo = new UserInfo(map);
		return new ApiResult(map);
	}

	public List<ResultItem> parseResults(String xml) {
		results = new ArrayList<ResultItem>();
		parseMap(xml);
		return results;
	}

	/**
	 * The user (its token) of the last parse call.
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	protected void onItem(Map<String, String> values) {
		results.add(new ResultItem(values));
	}
}

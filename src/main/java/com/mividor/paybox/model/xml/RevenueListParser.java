/*
 * Parses one revenue page. onItem wraps each item's attributes in a TradeInfo on the list that
 * parse creates before parseMap. That list is cached afterwards, and the leaf-tag map with
 * totalPage and the day's totals is returned.
 */
package com.mividor.paybox.model.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.TradeInfo;

/**
 * Reads a c_revenue page: totalPage, today's totals and counts, and one TradeInfo per item.
 */
public class RevenueListParser extends MapParser {

	private static RevenueListParser instance;

	private List<TradeInfo> list;

	public static RevenueListParser getInstance() {
		if (instance == null) {
			instance = new RevenueListParser();
		}
		return instance;
	}

	/**
	 * Returns the leaf tags (totalPage, ...) and caches this page's rows, a new list, under
	 * "revenueListInfo".
	 */
	public Map<String, String> parse(String xml) {
		// Must exist before parseMap, since onItem appends to it during the parse.
		list = new ArrayList<TradeInfo>();
		Map<String, String> map = parseMap(xml);
		// Cached even after a failed parse, then holding only the rows read before the error.
		CacheHolder.getInstance().getDataCache().put("revenueListInfo", list);
		return map;
	}

	@Override
	protected void onItem(Map<String, String> values) {
		list.add(new TradeInfo(values));
	}
}

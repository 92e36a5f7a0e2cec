/*
 * Parses one settlement page. onItem wraps each item's attributes in a TradeInfo on the list that
 * parse creates before parseMap. That list is cached afterwards, and the leaf-tag map such as
 * totalPage is returned.
 */
package com.mividor.paybox.model.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.TradeInfo;

/**
 * Reads a c_settlement page: totalPage and one TradeInfo per item.
 */
public class SettlementListParser extends MapParser {

	private static SettlementListParser instance;

	private List<TradeInfo> list;

	public static SettlementListParser getInstance() {
		if (instance == null) {
			instance = new SettlementListParser();
		}
		return instance;
	}

	/**
	 * Returns the leaf tags (totalPage, ...) and caches this page's rows, a new list, under
	 * "settlementListInfo".
	 */
	public Map<String, String> parse(String xml) {
		// Must exist before parseMap, since onItem appends to it during the parse.
		list = new ArrayList<TradeInfo>();
		Map<String, String> map = parseMap(xml);
		// Cached even after a failed parse, then holding only the rows read before the error.
		CacheHolder.getInstance().getDataCache().put("settlementListInfo", list);
		return map;
	}

	@Override
	protected void onItem(Map<String, String> values) {
		list.add(new TradeInfo(values));
	}
}

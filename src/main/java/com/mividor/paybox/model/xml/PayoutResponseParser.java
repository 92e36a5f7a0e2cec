/*
 * Parses one payout page. onItem wraps each item's attributes in a PayoutRecord on the list that
 * parse creates just before parseMap. That list is cached after the parse, and the leaf-tag map
 * such as totalPage is returned.
 */
package com.mividor.paybox.model.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.PayoutRecord;

/**
 * Reads a c_payout page: totalPage and one PayoutRecord per item.
 */
public class PayoutResponseParser extends MapParser {

	private static PayoutResponseParser instance;

	private List<PayoutRecord> list;

	public static PayoutResponseParser getInstance() {
		if (instance == null) {
			instance = new PayoutResponseParser();
		}
		return instance;
	}

	/**
	 * Returns the leaf tags (totalPage, ...) and caches this page's rows, a new list, under
	 * "payoutListInfo".
	 */
	public Map<String, String> parse(String xml) {
		// Must exist before parseMap, since onItem appends to it during the parse.
		list = new ArrayList<PayoutRecord>();
		Map<String, String> map = parseMap(xml);
		// Cached even after a failed parse, then holding only the rows read before the error.
		CacheHolder.getInstance().getDataCache().put("payoutListInfo", list);
		return map;
	}

	@Override
	protected void onItem(Map<String, String> values) {
		list.add(new PayoutRecord(values));
	}
}

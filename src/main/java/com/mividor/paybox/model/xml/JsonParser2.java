/*
 * Parses one quick-pay card page. During parseMap, MapParser hands each item's attributes to
 * onItem, which wraps them in a BankCard on the list parse has just created. After the parse, that
 * list goes into the cache and the leaf-tag map is returned.
 */
package com.mividor.paybox.model.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.util.BankCard;

/**
 * Reads a c_quickPayBankManager page (XML, like every c_* answer): totalPage and one BankCard per
 * item.
 */
public class JsonParser2 extends MapParser {

	private static JsonParser2 instance;

	private List<BankCard> list;

	public static JsonParser2 getInstance() {
		if (instance == null) {
			instance = new JsonParser2();
		}
		return instance;
	}

	/**
	 * Returns the leaf tags (totalPage, ...) and caches this page's rows, a new list, under
	 * "payBankManagerListInfo".
	 */
	public Map<String, String> parse(String xml) {
		// Must exist before parseMap starts, since onItem appends to it during the parse.
		list = new ArrayList<BankCard>();
		Map<String, String> map = parseMap(xml);
		// Cached even after a failed parse, then holding only the cards read before the error.
		CacheHolder.getInstance().getDataCache().put("payBankManagerListInfo", list);
		return map;
	}

	@Override
	protected void onItem(Map<String, String> values) {
		list.add(new BankCard(values));
	}
}

/*
 * Hands the parse to ReceiptParser's single instance, then caches the very object it returns under
 * "revokeAcquirer" as well. The same result can therefore be looked up under either key.
 */
package com.mividor.paybox.model.xml;

import com.mividor.paybox.cache.CacheHolder;
import com.mividor.paybox.common.AcquirerRevokeResult;

/**
 * Reads the c_revokeTrade answer, a receipt with ReceiptParser's tags, and caches it under
 * "revokeAcquirer" (ReceiptParser also leaves it under "receipt").
 */
public class RevokeAcquirerParser {

	private static RevokeAcquirerParser instance;

	public static RevokeAcquirerParser getInstance() {
		if (instance == null) {
			instance = new RevokeAcquirerParser();
		}
		return instance;
	}

	public AcquirerRevokeResult parse(String xml) {
		// ReceiptParser does the XML work and its own caching; this class adds only the second
		// cache entry.
		AcquirerRevokeResult result = ReceiptParser.getInstance().parseReceipt(xml);
		CacheHolder.getInstance().getDataCache().put("revokeAcquirer", result);
		return result;
	}
}

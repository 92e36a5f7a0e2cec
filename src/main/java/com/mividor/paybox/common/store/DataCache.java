/*
 * Keeps one map from name to object. put replaces any earlier value under the same name, and clear
 * empties the store.
 */
package com.mividor.paybox.common.store;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory store of parsed results, keyed by name ("login", "pubDataInfo", list keys, ...).
 */
public class DataCache {

	private Map<String, Object> values = new HashMap<String, Object>();

	public Object get(String key) {
		return values.get(key);
	}

	public String getString(String key) {
		// The cast means a non-String value under the key throws ClassCastException; a missing key
		// gives null.
		return (String) values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public void clear() {
		values.clear();
	}
}

/*
 * Lazily created singleton that builds one DataCache, one ListCache and one SessionCache together
 * in its constructor; the getters always return those same instances.
 */
package com.mividor.paybox.cache;

import com.mividor.paybox.common.store.DataCache;
import com.mividor.paybox.common.store.ListCache;
import com.mividor.paybox.common.store.SessionCache;

/**
 * cache 集中持有和管理类
 */
public class CacheHolder {
	private ListCache listCache;
	private SessionCache sessionCache;
	private DataCache dataCache;

	private static CacheHolder instance = null;

	private CacheHolder() {
		dataCache = new DataCache();
		listCache = new ListCache();
		sessionCache = new SessionCache();
	}

	public static CacheHolder getInstance() {
		// The second check inside the lock stops two threads that race on the first call from each
		// constructing a holder.
		if (instance == null) {
			synchronized (CacheHolder.class) {
				if (instance == null) {
					instance = new CacheHolder();
				}
			}
		}

		return instance;
	}

	public DataCache getDataCache() {
		return dataCache;
	}

	public SessionCache getSessionCache() {
		return sessionCache;
	}

	public ListCache getListCache() {
		return listCache;
	}

}

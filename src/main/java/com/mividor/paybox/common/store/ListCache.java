package com.mividor.paybox.common.store;

/**
 * Held by CacheHolder; nothing stores in it.
 */
public class ListCache {
}

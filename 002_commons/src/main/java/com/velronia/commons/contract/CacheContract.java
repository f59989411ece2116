package com.velronia.commons.contract;

/**
 * A cache that CacheManager can list, trim and clear.
 */
public interface CacheContract {
	boolean clearCache();

	String getCacheName();

	int getCacheSize();

	/** Where the cache was created, as a stack trace. */
	String getCreationStack();

	boolean isCacheClearable();

	void trimCache();
}

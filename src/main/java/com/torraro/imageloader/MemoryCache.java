/*
 * Two-tier cache: a size-bounded strong LruMap and a map of soft references that the LruMap fills
 * on eviction.
 */
package com.torraro.imageloader;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class MemoryCache {

	final HashMap strongCache;
	final ConcurrentHashMap softCache;
	int maxSize;

	public MemoryCache() {
		this(30);
	}

	public MemoryCache(int maxSize) {
		this.maxSize = maxSize;
		strongCache = new LruMap(this, (maxSize / 2));
		softCache = new ConcurrentHashMap((maxSize / 2));
	}

	public final Object get(String key) {
		Object bitmap = null;
		synchronized (strongCache) {
			bitmap = strongCache.get(key);
			// 找到的话，将其置于顶端
			if (bitmap != null) {
				strongCache.remove(key);
				strongCache.put(key, bitmap);
				return bitmap;
			}
		}
		// 如果强应用中找不到 ，到软引用中找找
		SoftReference value = (SoftReference) softCache.get(key);
		// A soft hit whose referent survives is promoted to the strong tier, which may demote
		// another entry; the soft entry is removed either way, and a cleared one yields null.
		if (value != null) {
			bitmap = value.get();
			if (bitmap != null) {
				// 将软引用中得到值添加到强引用中
				this.put(key, bitmap);
			}
			softCache.remove(key);
		}
		return bitmap;
	}

	public final Object put(String key, Object value) {
		Object object;
		synchronized (strongCache) {
			// Removing first makes the key the newest entry; it also means the returned previous
			// value is always null.
			strongCache.remove(key);
			object = strongCache.put(key, value);
		}
		return object;
	}

}

/*
 * Access-ordered map that, once it holds more than the owner's maxSize entries, moves the least
 * recently used bitmap into the owner's soft-reference cache.
 */
package com.torraro.imageloader;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {

	final MemoryCache owner;

	LruMap(MemoryCache owner, int initialCapacity) {
		super(initialCapacity, 0.75F, true);
		this.owner = owner;
	}

	@Override
	protected final boolean removeEldestEntry(final Map.Entry eldest) {
		// Checked after each put; with maxSize 80, the 81st entry pushes the eldest into
		// softCache.
		if (size() > owner.maxSize) {
			// 当大于最大限制时，把超出的放入软引用中
			owner.softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
			return true;
		}
		return false;
	}
}

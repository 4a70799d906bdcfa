/*
 * Bitmaps held by string key in a HashMap; clear empties it.
 */
package com.brilemex.child.business;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The pictures of one thread's detail, kept in memory while it is open; clear drops them.
 */
public class MemoryCache {

	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Drops the map's references only; the bitmaps are not recycled here.
	 */
	public void clear() {
		cache.clear();
	}
}

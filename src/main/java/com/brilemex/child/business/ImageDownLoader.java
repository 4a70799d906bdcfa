/*
 * Holds bitmaps in an LRU cache capped at an eighth of the maximum heap, measured in bytes;
 * additions skip null bitmaps and keys already cached.
 */
package com.brilemex.child.business;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片下载的内存缓存：下载好的图片以 url 过滤后的 key 放进 LruCache，最多占可用内存的八分之一。
 */
public class ImageDownLoader {

	private final LruCache<String, Bitmap> mLruCache;

	public ImageDownLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Each bitmap costs its bytes, e.g. 100 rows of 400 bytes count as 40000 against
				// the limit.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 已有同一 key 的图片时不再放入。
	 */
	public void addLruCache(String key, Bitmap bitmap) {
		if (mLruCache.get(key) == null && bitmap != null) {
			mLruCache.put(key, bitmap);
		}
	}
}

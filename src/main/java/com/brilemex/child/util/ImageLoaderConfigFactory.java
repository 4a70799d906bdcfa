/*
 * Builds the universal-image-loader display options used for square thumbnails, with one drawable
 * covering the loading, empty-address and failed states; callers pass the result with each display
 * call.
 */
package com.brilemex.child.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options for universal-image-loader.
 */
public class ImageLoaderConfigFactory {

	/**
	 * Thumbnails: the given drawable shows while loading, for an empty url and on failure; cached in
	 * memory and on disk, decoded as RGB_565 and scaled down by powers of 2.
	 */
	public static DisplayImageOptions buildSquareAgentThumbnails(int defaultResId) {
		// A new Builder runs on every call, so each caller gets options bound to its own drawable.
		// RGB_565 takes two bytes a pixel instead of four and has no alpha.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}

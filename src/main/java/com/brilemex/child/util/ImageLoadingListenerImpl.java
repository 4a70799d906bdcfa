/*
 * Fades a loaded bitmap in the first time its address completes, and not again. The addresses
 * already seen are kept in one static list that every instance reads and fills.
 */
package com.brilemex.child.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载监听：每个地址第一次显示时淡入，之后直接显示。
 * The history is shared by all instances, so an image fades in only once per process.
 */
public class ImageLoadingListenerImpl extends SimpleImageLoadingListener {

	/**
	 * Wrapped so that single calls from any instance or thread are serialized. Contains walks the
	 * whole list.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// A null bitmap or a view that isn't an ImageView leaves the history untouched, so a later
		// successful load of that address still fades in.
		if (loadedImage != null && view instanceof ImageView) {
			boolean firstDisplay = !displayedImages.contains(imageUri);
			if (firstDisplay) {
				// 图片的淡入效果
				FadeInBitmapDisplayer.animate(view, 500);
				displayedImages.add(imageUri);
			}
		}
	}
}

/*
 * Helpers for showing post content: tag classification, image views sized to a width limit,
 * image-load listeners and opening links. getTagType maps a tag string to one of the TYPE
 * constants by testing it against the TAG patterns in order. The createImageView methods give a
 * gray placeholder view; the loading listeners later clear that background, size the view from the
 * real bitmap and fade it in the first time each URI appears. Images narrower than scale times the
 * screen width keep their natural wrap-content size.
 */
package com.brilemex.child.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

import com.brilemex.child.lib.R;
import com.brilemex.child.widget.CustomToast;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PostUtil {
	/**
	 * Each TYPE value is the index of its pattern in TAG, which is what getTagType returns.
	 */
	public static final int TYPE_ATTACHMENT = 0;
	public static final int TYPE_IMG = 1;
	public static final int TYPE_ATTACH = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_MUSIC = 4;
	/**
	 * Fraction of the screen width at or above which an image is resized to the limit width.
	 */
	public static final float scale = 0.2f;

	/**
	 * Order matters: getTagType returns the first pattern that matches, so a tag matching both the
	 * index 0 pattern and the generic index 1 img pattern is typed as 0.
	 */
	public static final String[] TAG = new String[] { "<img src=\"(.*?)____________X13422188271X________________(.*?)X13428196467(.*?)\" />", "<img.*?src=\"(.*?)\".*?>",
			"\\[attach\\].*?\\[/attach\\]", "<a.*?href=\"(.*?.(wmv|avi|rmvb|mov|swf|flv|mp4|3gp))\".*?>.*?</a>", "<a.*?href=\"(.*?.mp3)\".*?>.*?</a>" };

	/**
	 * Wrap-content view with a 10 pixel top margin and a gray background that stays until an image
	 * loads.
	 */
	public static ImageView createImageView(Context mContext) {
		ImageView imageView = new ImageView(mContext);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 10, 0, 0);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
		return imageView;
	}

	/**
	 * Example: w 300, h 200, limit 600 on a 1080 pixel wide screen gives a threshold of 216, so
	 * the view becomes 600 by 600*200/300 = 400; a w below the threshold keeps wrap-content.
	 */
	public static ImageView createImageView(Context mContext, int w, int h, int limit) {
		ImageView imageView = PostUtil.createImageView(mContext);
		if (w >= Util.screenWidth(mContext) * scale) {
			LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
			layoutParams.width = limit;
			layoutParams.height = limit * h / w;
			imageView.setLayoutParams(layoutParams);
		}
		return imageView;
	}

	/**
	 * Each returned listener has its own set of displayed URIs, so the fade-in runs once per URI
	 * per listener instance.
	 */
	public static SimpleImageLoadingListener getImageLoadingListener(final int limit) {

		return new SimpleImageLoadingListener() {
			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setScaleType(ScaleType.CENTER_CROP);
					// Clears the gray placeholder set by createImageView once a real bitmap is
					// shown.
					imageView.setBackgroundColor(0x0);
					if (loadedImage.getWidth() >= Util.screenWidth(view.getContext()) * scale) {
						// Same sizing as createImageView but from the loaded bitmap, with integer
						// division for the height.
						LayoutParams layoutParams = new LayoutParams(limit, limit * loadedImage.getHeight() / loadedImage.getWidth());
						layoutParams.setMargins(0, 10, 0, 0);
						imageView.setLayoutParams(layoutParams);
					}
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		};
	}

	/**
	 * Same as the single-argument version but with a caller-chosen top margin on resized views.
	 */
	public static SimpleImageLoadingListener getImageLoadingListener(final int limit, final int topMargin) {

		return new SimpleImageLoadingListener() {
			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setBackgroundColor(0x0);
					if (loadedImage.getWidth() >= Util.screenWidth(view.getContext()) * scale) {
						LayoutParams layoutParams = new LayoutParams(limit, limit * loadedImage.getHeight() / loadedImage.getWidth());
						layoutParams.setMargins(0, topMargin, 0, 0);
						imageView.setLayoutParams(layoutParams);
					}
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		};
	}

	/**
	 * Fades images in without changing the view's size or margins.
	 */
	public static SimpleImageLoadingListener getImageLoadingListener() {

		return new SimpleImageLoadingListener() {
			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setBackgroundColor(0x0);

					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		};
	}

	/**
	 * String.matches needs the whole tag to match a pattern; returns -1 when none does.
	 */
	public static int getTagType(String tag) {
		for (int i = 0; i < TAG.length; i++) {
			if (tag.matches(TAG[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Any exception while parsing the URL or starting the view activity, such as no app handling
	 * it, is caught and shown as a toast with the URL.
	 */
	public static void go2Url(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		} catch (Exception e) {
			CustomToast.showText("网址异常：" + url);
		}
	}
}

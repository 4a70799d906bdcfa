/*
 * Downloads an image off the UI thread, stores a rounded copy of its bitmap in the given
 * ImageDownLoader's LRU cache, and then shows a rounded bitmap in a weakly held ImageView on the
 * main thread.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.brilemex.child.business.ImageDownLoader;
import com.brilemex.child.helper.Utilities;

import java.lang.ref.WeakReference;
import java.net.URL;

public class BitmapWorkerTask extends AsyncTask<String, Void, Drawable> {
	private static final String TAG = "BitmapWorkerTask";
	/**
	 * Weak, so a pending download does not keep a discarded view alive; onPostExecute must
	 * null-check get().
	 */
	private final WeakReference imageViewReference;
	private Context context;
	private int data = 0;
	private ImageDownLoader mImageDownLoader;

	public BitmapWorkerTask(ImageView imageView, Context context, ImageDownLoader mImageDownLoader) {
		this.context = context;
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.mImageDownLoader = mImageDownLoader;
	}

	@Override
	protected Drawable doInBackground(String... params) {
		String source = params[0];
		return fetchDrawable(source);
	}

	public Drawable fetchDrawable(String url) {
		// 过滤url
		String urlKey = url.replaceAll("[^\\w]", "");
		Drawable drawable = null;
		// Any failure in opening, decoding, casting or caching returns null, which onPostExecute
		// treats as nothing to show.
		try {
			URL Url = new URL(url);
			drawable = Drawable.createFromStream(Url.openStream(), "");
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bmp = bd.getBitmap();
			bmp = Utilities.toRoundBitmap(bmp);
			mImageDownLoader.addLruCache(urlKey, bmp);
			Log.e("ss", "本地缓存：" + urlKey);
		} catch (Exception e) {
			return null;
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable result) {
		if (result != null && imageViewReference != null && result != null) {
			// The view may have been collected while the download ran, leaving nothing to update.
			ImageView imageView = (ImageView) imageViewReference.get();
			if (imageView != null) {
				BitmapDrawable bd = (BitmapDrawable) result;
				Bitmap bmp = bd.getBitmap();
				bmp = Utilities.toRoundBitmap(bmp);
				imageView.setImageBitmap(bmp);
				imageView.requestLayout();
			}
		}
	}
}

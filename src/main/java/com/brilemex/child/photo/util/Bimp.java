/*
 * Holds the shared picture selection and decodes pictures downsampled for display. Each file is
 * read twice: once for its size, once for its pixels.
 */
package com.brilemex.child.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Bimp {

	/**
	 * 当前选中的图片，多个界面共用，由使用者清空。
	 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * Decodes the file at path, halved as often as needed until neither side exceeds 1000 px.
	 * Returns null when the file is not an image.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		int i = 0;
		// Example: 4000x3000 stops at i=2, because 1000 is not over 1000, giving inSampleSize 4
		// and about 1000x750. A file that isn't an image reports -1 for both sides, so i stays 0.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = (int) Math.pow(2.0D, i);
		// The bounds pass consumed the stream, so it is reopened for the real decode.
		options.inJustDecodeBounds = false;

		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}

/*
 * Reads every picture in the phone's external media store with one query, newest modified first,
 * and groups the pictures by bucket in a map that keeps the order in which buckets were first met.
 * init(Context) must run before the first read, because it supplies the ContentResolver; a read
 * without it gives an empty list. getImagesBucketList builds the map once, then serves copies of
 * it until asked to refresh, and calls the registered callback whenever the answer is empty.
 */
package com.brilemex.child.photo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.sdk.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册助手：从系统媒体库读出全部图片，按相册（bucket）分组。
 * One shared instance; the bucket list is read once and rebuilt only when asked to refresh.
 */
public class AlbumHelper {
	private static final String TAG = "childedu.AlbumHelper";

	private static AlbumHelper instance;

	private Context mContext;
	private ContentResolver mContentResolver;
	private AlbumActivity.Callback mCallback;

	/**
	 * Keyed by bucket id. Insertion order is the order of each bucket's newest picture, because
	 * rows arrive newest first.
	 */
	private LinkedHashMap<String, ImageBucket> mBucketList = new LinkedHashMap<String, ImageBucket>();
	private boolean mHasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (mContext == null) {
			// Only the first call takes effect, and the application context is kept so that the
			// long-lived instance holds no activity.
			mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			mContentResolver = mContext.getContentResolver();
		}
	}

	/**
	 * Called when the phone has no pictures.
	 */
	public void setmCallback(AlbumActivity.Callback callback) {
		mCallback = callback;
	}

	/**
	 * Buckets in the order of their newest picture, each with its pictures newest first. Never null;
	 * an empty result also calls the callback.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// When init was never called, the flag stays false, so every call tries again. After a
		// failed query the flag is true, so the empty or partial result is served until refresh.
		if (refresh || !mHasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A fresh list on every call, so callers can reorder or trim it without touching the
		// cached buckets.
		List<ImageBucket> tmpList = new ArrayList<ImageBucket>(mBucketList.values());
		if (tmpList.isEmpty() && mCallback != null) {
			mCallback.operate();
		}
		return tmpList;
	}

	private void buildImagesBucketList() {
		// Cleared first so that a refresh never adds a picture twice.
		mBucketList.clear();
		if (mContentResolver == null) {
			Log.w(TAG, "init(Context) not called");
			return;
		}
		String[] columns = new String[] { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA,
				Media.ORIENTATION };
		Cursor cur = null;
		try {
			cur = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, columns, null, null,
					Media.DATE_MODIFIED + " DESC");
			if (cur != null && cur.moveToFirst()) {
				int bucketIdIndex = cur.getColumnIndexOrThrow(Media.BUCKET_ID);
				int bucketNameIndex = cur.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME);
				int pathIndex = cur.getColumnIndexOrThrow(Media.DATA);
				int orientationIndex = cur.getColumnIndexOrThrow(Media.ORIENTATION);
				do {
					String path = cur.getString(pathIndex);
					if (path == null) {
						// A row without a file path neither creates a bucket nor counts toward
						// one.
						continue;
					}
					String bucketId = cur.getString(bucketIdIndex);
					String bucketName = cur.getString(bucketNameIndex);

					ImageBucket bucket = mBucketList.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketId = bucketId;
						bucket.bucketName = bucketName == null ? "" : bucketName;
						bucket.imageList = new ArrayList<ImageItem>();
						mBucketList.put(bucketId, bucket);
					}
					ImageItem imageItem = new ImageItem();
					imageItem.imagePath = path;
					imageItem.mOrientation = cur.isNull(orientationIndex) ? 0 : cur.getInt(orientationIndex);
					bucket.imageList.add(imageItem);
					bucket.count++;
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, "query images failed: %s", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		mHasBuildImagesBucketList = true;
		Log.i(TAG, "%s buckets", mBucketList.size());
	}
}

/*
 * Downloads one media file over HTTP into a temporary file, then moves it to its final name and
 * reports the result with broadcasts limited to the app's own package. onPreExecute runs first, on
 * the main thread: it settles the directory and creates "<name>.tmp". doInBackground then takes
 * the URL and start id from the execute arguments and streams the response into the temp file. A
 * body whose byte count equals the Content-Length is renamed into place, announced with a finish
 * broadcast and recorded once in the download_file table. A size mismatch, a 404, another status
 * or an exception each send their own failure broadcast instead. The media item must be non-null,
 * since the constructor reads its id and path.
 */
package com.zennotra.kindergarten.audio;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.download.DownloadState;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadAsyncTask extends AsyncTask {

	private final static String TAG = "childedu.DownloadAsyncTask";
	private Context mContext;
	/**
	 * Set from the item's path in the constructor, then replaced by the first execute argument.
	 */
	private String mDownLoadUrl;
	/**
	 * Stays null until onPreExecute when no directory string was supplied.
	 */
	private File mDownloadDir;
	/**
	 * Created in onPreExecute; downLoadFile does nothing while it is null.
	 */
	private File mDownloadTempFile;

	private String mFileName;
	private int mediaId;
	private ResultSchoolMediaInfo.Data mediaData;
	private int mStartId;
	private boolean isFromKindergarten;

	/**
	 * Passes no directory and a false flag, so onPreExecute picks the audio or video directory.
	 */
	public DownloadAsyncTask(Context context, String fileName, ResultSchoolMediaInfo.Data mediaData) {
		this(context, fileName, null, mediaData, false);
	}
	
	/**
	 * An empty directory string is treated like null.
	 */
	public DownloadAsyncTask(Context context, String fileName, String mDownloadDir, ResultSchoolMediaInfo.Data mediaData, boolean isFromKindergarten) {
		mContext = context;
		mFileName = fileName;
		this.mediaData = mediaData;
		this.isFromKindergarten = isFromKindergarten;
		if (!Util.isNullOrNil(mDownloadDir)) {
			this.mDownloadDir = new File(mDownloadDir);
		}
		mediaId = mediaData.getMedia_id();
		mDownLoadUrl = mediaData.getPath();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return performDownload(params);
	}

	/**
	 * The arguments must be the URL and the start id, in that order; the result is always null.
	 */
	protected Long performDownload(Object... params) {
		getDataFromService(params);
		downLoadFile();
		return null;
	}

	private void downLoadFile() {
		Log.i(TAG, "start downLoadFile %s, %s, %s", mDownloadTempFile != null, mDownloadDir != null, mDownLoadUrl);
		// If a value is missing, it returns quietly and sends no broadcast.
		if (mDownLoadUrl == null || mDownloadDir == null || mDownloadTempFile == null)
			return;

		HttpGet httpget = null;
		FileOutputStream fos = null;
		InputStream is = null;
		// A new client for each download, so no connection state is shared between tasks.
		HttpClient client = new DefaultHttpClient();

		try {

			httpget = new HttpGet(mDownLoadUrl);
			// 请求文件
			HttpResponse response = client.execute(httpget);
			HttpEntity entity = response.getEntity();
			// Kept to compare with the byte count actually written.
			long totalSize = entity.getContentLength();

			StatusLine statusLine = response.getStatusLine();
			System.out.println(statusLine.getStatusCode());
			Log.i(TAG, "http response statusCode = %s, totalSize = %s", statusLine.getStatusCode(), totalSize);
			if (statusLine.getStatusCode() == 200) {

				// false truncates any leftover temp file from an earlier attempt.
				fos = new FileOutputStream(mDownloadTempFile, false);
				is = response.getEntity().getContent();
				// Reads 1 KB at a time until read reports no more bytes.
				byte[] data = new byte[1024];
				int downLoadSize = 0;
				int count = 0;
				while ((count = is.read(data)) > 0) {
					fos.write(data, 0, count);
					downLoadSize += count;
				}
				fos.flush();
				// Closed before the rename; the finally block closes it again and catches the
				// resulting error.
				fos.close();

				// 文件大小不一致
				if (totalSize != downLoadSize) {
					Log.e(TAG, "file size not match totalSize = %s, downloadSize = %s", totalSize, downLoadSize);
					Intent intent = new Intent("childedu.action.ACTION_NETWORK_ERROR");
					intent.putExtra("item", mediaData);
					intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
					mContext.sendBroadcast(intent);
				} else {

					File toFile = new File(mDownloadDir, mFileName);
					// Clears an older copy so the rename can take its place.
					if (toFile.exists()) {
						toFile.delete();
					}

					mDownloadTempFile.renameTo(toFile);
					
					Intent intent = new Intent("childedu.action.ACTION_DOWNLOAD_FINISH");
					intent.putExtra("item", mediaData);
					intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
					intent.putExtra("file_name", mFileName);
					mContext.sendBroadcast(intent);
					
					Log.i(TAG, "file download finish");
					
					// Recorded only after the rename, so the row describes the final file.
					saveDownloadedMediaInfo(mediaData);
				}

				// After a successful rename the temp path no longer exists, so this mainly removes
				// the partial file left by a size mismatch.
				mDownloadTempFile.delete();
				

			} else if (statusLine.getStatusCode() == 404) {

				Intent intent = new Intent("childedu.action.ACTION_DOWNLOAD_FILE_NOT_EXIST");
				intent.putExtra("item", mediaData);
				intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
				mContext.sendBroadcast(intent);
				Log.i(TAG, "file download fail: file not exist");
				
			} else {
				mDownloadTempFile.delete();
				Intent intent = new Intent("childedu.action.ACTION_NETWORK_ERROR");
				intent.putExtra("item", mediaData);
				intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
				mContext.sendBroadcast(intent);
				Log.i(TAG, "file download fail: status " + statusLine.getStatusCode());
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.e(TAG, "file download exception : ", e.getMessage());
			Intent intent = new Intent("childedu.action.ACTION_LINK_ERROR");
			intent.putExtra("item", mediaData);
			intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
			mContext.sendBroadcast(intent);
			Log.i(TAG, "file download fail: link error");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "file download exception : ", e.getMessage());
			Intent intent = new Intent("childedu.action.ACTION_NETWORK_ERROR");
			intent.putExtra("item", mediaData);
			intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
			mContext.sendBroadcast(intent);
			Log.i(TAG, "file download fail: network error");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "inputStream exception : ", e.getMessage());
				}
			}
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "fileOutputStream exception : ", e.getMessage());
				}
			}

		}
	}
	
	/**
	 * Inserts only when no row has this media_id, so repeated downloads of one item leave a single
	 * row. Both sizes are the length of the final file.
	 */
	private void saveDownloadedMediaInfo(ResultSchoolMediaInfo.Data mediaData) {
		if(mediaData != null) {
			int media_id = mediaData.getMedia_id();
			
			MyDatabaseDao dataBaseDao = new MyDatabaseDao(mContext);
			String table_name = "download_file";
			String[] columns = new String[] { "media_id" };
			String selection = "media_id = ?";
			String[] selection_counts = new String[] { media_id + "" };
			List<Object> objects = dataBaseDao.queryRecord(DBConstants.DB_USER_COMMON,
					table_name, columns, selection, selection_counts, null,
					null, null);

			if (objects == null || objects.size() == 0) {
				ContentValues values = new ContentValues();
				values.put("media_id", media_id);
				values.put("show_name", Util.nullAsNil(mediaData.getName()));
				values.put("file_type", mediaData.isAudio() ? DownloadTask.TYPE_AUDIO : DownloadTask.TYPE_VIDEO);
				values.put("thumb_img", Util.nullAsNil(mediaData.getThumb_img()));
				values.put("download_url", Util.nullAsNil(mediaData.getPath()));
				values.put("file_dir", mDownloadDir.getAbsolutePath());
				values.put("file_name", Util.nullAsNil(mFileName));
				values.put("temp_name", mFileName + Utils.tempFileSuffix);
				values.put("download_state", DownloadState.FINISHED);
				values.put("finished_size", new File(mDownloadDir, mFileName).length());
				values.put("total_size", new File(mDownloadDir, mFileName).length());
				
				dataBaseDao.insert(DBConstants.DB_USER_COMMON, table_name, values);
			}
		}
	}

	/**
	 * A different argument order or type throws ClassCastException in the background thread.
	 */
	private void getDataFromService(Object... params) {
		mDownLoadUrl = (String) params[0];
		mStartId = (Integer) params[1];
	}
	
	/**
	 * AsyncTask runs this on the main thread before doInBackground. It creates any missing
	 * directories, plus an empty temp file; a creation failure is only printed, and
	 * FileOutputStream tries to create the file again later.
	 */
	@Override
	protected void onPreExecute() {
		// The Utils download folders already end in the kindergarten or childedu subfolder.
		if (mDownloadDir == null) {
			boolean isAudio = mediaData.isAudio();
			
			String downloadDir = isAudio ? Utils.DOWNLOAD_AUDIO_DIR : Utils.DOWNLOAD_VIDEO_DIR;
			mDownloadDir = new File(downloadDir);
		}
		
		if (mDownloadDir != null && !mDownloadDir.exists()) {
			mDownloadDir.mkdirs();
		}

		// For example, name "abc" gives "abc.tmp" in the same directory, so the later rename stays
		// within one folder.
		mDownloadTempFile = new File(mDownloadDir, mFileName + Utils.tempFileSuffix);
		if (mDownloadTempFile != null && !mDownloadTempFile.exists()) {
			try {
				mDownloadTempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		super.onPreExecute();
	}

}

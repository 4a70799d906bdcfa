/*
 * Downloads one video URL at a time on an AsyncTask: bytes go into a temporary file in the video
 * tape directory, and the file is then renamed to the URL's last path segment. Start, progress,
 * finish and error states go out as broadcasts limited to the app's package. Each broadcast
 * carries the save flag, and progress and finish broadcasts also carry the completed fraction.
 * getInstance hands out one shared instance holding the application context. startDownload sets
 * the save flag and launches a task, and setmStartFlag(false) makes a running copy loop stop at
 * its next read.
 */
package com.brilemex.child.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.audio.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmallVideoDownloadManager {
	private static final String TAG = "childedu.SmallVideoDownloadManager";
	private static SmallVideoDownloadManager mInstance;
	
	/**
	 * Application context taken in the constructor; every broadcast is sent through it.
	 */
	private Context mContext;
	private DownloadAsyncTask asyncTask;
	/**
	 * Run flag shared by the worker thread and setmStartFlag: doInBackground sets it true, and
	 * clearing it makes the copy loop close both streams and return before the next write.
	 */
	private boolean mStartFlag = false;
	/**
	 * Copied into every broadcast as the "item" extra and read at send time, so it reflects the
	 * most recent startDownload call.
	 */
	private boolean mIsClickSave;
	
	private SmallVideoDownloadManager(Context c) {
		mContext = c.getApplicationContext();
	}
	
	public static SmallVideoDownloadManager getInstance(Context c) {
		// A null context yields null rather than an instance.
		if( c == null ) {
			return null;
		}
		
		if( mInstance == null ) {
			synchronized (SmallVideoDownloadManager.class) {
				if( mInstance == null )
					mInstance = new SmallVideoDownloadManager(c);
			}
		}
		return mInstance;
	}
	
	//临时文件名
	private String getTempFilePath(String url) {
		if( Util.isNullOrNil(url) || !url.contains(".") || !url.contains("/") )
			return null;
		
		int start = url.lastIndexOf("/") + 1;
		int end = url.lastIndexOf(".");
		String tmpName = url.substring(start, end >= start ? end : url.length());
		return Utils.DOWNLOAD_VIDEO_TAPE_DIR + "/" + tmpName + Utils.tempFileSuffix;
	}
	
	//录像文件路径
	public String getFilePath(String url) {
		if( Util.isNullOrNil(url) || !url.contains(".") || !url.contains("/") )
			return null;
		
		// Everything after the last slash, so ".../v/clip.mp4" gives "clip.mp4"; the finished temp
		// file is renamed to this path.
		String fName = url.substring(url.lastIndexOf("/") + 1, url.length());
		return Utils.DOWNLOAD_VIDEO_TAPE_DIR + "/" + fName;
	}
	
	public void startDownload(String url, boolean isSave) {
		if( !Util.isNullOrNil(url) ) {
			this.mIsClickSave = isSave;
			// Each call builds and runs a new task; an empty url starts nothing.
			asyncTask = new DownloadAsyncTask(url);
			asyncTask.execute();
		}
	}
	
	/**是否开始下载*/
	public void setmStartFlag(boolean start) {
		this.mStartFlag = start;
	}
	
	@SuppressWarnings("deprecation")
	private class DownloadAsyncTask extends AsyncTask<Void, Void, String> {
		
		private String urlStr;
		
		public DownloadAsyncTask(String urlStr) {
			this.urlStr = urlStr;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			File rootFile = new File(Utils.DOWNLOAD_VIDEO_TAPE_DIR);
			// Runs on the main thread before doInBackground, so the directory exists before the
			// worker writes into it.
			if( !rootFile.exists() )
				rootFile.mkdirs();
			
			String tempPath = getTempFilePath(this.urlStr);
			// Removes a temp file left by an earlier stopped or failed run of the same url.
			if( !Util.isNullOrNil(tempPath) ) {
				File file = new File(tempPath);
				if( file.exists() ) {
					file.delete();
				}
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			mStartFlag = true;
			try {
				sendBroadcast("childedu.action.ACTION_DOWNLOAD_START");
				URL url = new URL(this.urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
				// A value of -1 means the size is unknown; that case is reported as a network
				// error and no file is written.
				int contentLength = conn.getContentLength();
				if( contentLength == -1 ) {
					//网络异常
					sendBroadcast("childedu.action.ACTION_NETWORK_ERROR");
					mStartFlag = false;
				} else {
					InputStream in= conn.getInputStream();
					byte[] buf = new byte[1024 * 4];
					int len = 0, finish_len = 0, save_len = 0;
					File tempFile = null;
					
					// If the url yields no temp path, nothing is written and no finish broadcast
					// is sent.
					String filePath = getTempFilePath(urlStr);
					if( !Util.isNullOrNil(filePath) ) {
						tempFile = new File(filePath);
						FileOutputStream out = new FileOutputStream(tempFile);
						while( (len = in.read(buf)) != -1 ) {
							// Stop requested: the partial temp file stays until the next
							// onPreExecute for that url, and no finish broadcast is sent.
							if( !mStartFlag ) {
								out.close();
								in.close();
								return null;
							}
							
							out.write(buf, 0, len);
							
							finish_len += len;
							// Progress goes out once at least 51200 bytes have arrived since the
							// last report; with full 4096-byte reads that is every 13 reads, e.g.
							// 53248 of 409600 bytes gives count 0.13.
							if( finish_len - save_len >= 51200 ) {
								save_len = finish_len;
								sendBroadcast("childedu.action.ACTION_DOWNLOAD_UPDATE", contentLength, finish_len);
							}
						}
						
						out.flush();
						out.close();
						in.close();
						
						String smallVideo = getFilePath(urlStr);
						File localVideo = new File(smallVideo);
						// Moves the finished temp file to the path from getFilePath before the
						// finish broadcast.
						tempFile.renameTo(localVideo);
						
						sendBroadcast("childedu.action.ACTION_DOWNLOAD_FINISH", contentLength, finish_len);
					}
				}
			} catch (Exception e) {
				// Any failure, such as a malformed URL or an I/O error, is reported as a network
				// error and clears the run flag.
				e.printStackTrace();
				sendBroadcast("childedu.action.ACTION_NETWORK_ERROR");
				mStartFlag = false;
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected void handleResult(String result) {
			super.onPostExecute(result);
		}
	}
	
	private void sendBroadcast (String action) {
		Intent intent = new Intent();
		intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
		intent.setAction(action);
		intent.putExtra("item", mIsClickSave);
		mContext.sendBroadcast(intent);
	}
	
	private void sendBroadcast (String action, int total_len, int finish_len) {
		// Drops the broadcast unless 0 < finish_len <= total_len, so "count" always lies in (0,
		// 1].
		if( total_len > 0 && finish_len > 0 && total_len >= finish_len ) {
			Intent intent = new Intent();
			intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
			intent.setAction(action);
			intent.putExtra("count", ((float) finish_len) / total_len);
			intent.putExtra("item", mIsClickSave);
			mContext.sendBroadcast(intent);
		}
	}
}

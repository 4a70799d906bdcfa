/*
 * Starts media downloads and finds downloaded media files on disk. Each start command reads a
 * serialized media item, a flag and an optional directory from the intent extras. addTask names
 * the target file after the MD5 hash of the media URL and hands the work to a DownloadAsyncTask.
 * The static helpers rebuild the same directory-plus-hash path to check for, delete or locate a
 * downloaded file, so they must pick the directory the download used. getLocalFilePath depends on
 * the static mediaData_1, which holds the item from the latest start command that carried extras.
 */
package com.zennotra.kindergarten.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.security.NoSuchAlgorithmException;

import org.apache.android.media.MD5;

public class DownLoadService extends Service {

	private final static String  TAG =  "childedu.DownLoadService";
	/**
	 * Item from the latest start command; its path is the download URL, and it is handed whole to
	 * the task.
	 */
	private ResultSchoolMediaInfo.Data mediaData;
	private String mDownloadUrl;
	/**
	 * Static copy of the last started item, shared with getLocalFilePath; it stays null until a
	 * start command with extras arrives.
	 */
	private static ResultSchoolMediaInfo.Data mediaData_1;
	private String mFileName;
	private String mDownloadDir;
	/**
	 * Static, so each start command overwrites it; it is false when the extra is absent.
	 */
	private static boolean isFromKindergarten;

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mediaData = (ResultSchoolMediaInfo.Data) bundle.getSerializable("mediaData");
				isFromKindergarten = bundle.getBoolean("is_from_kindergarten", false);
				mediaData_1 = mediaData;
				mDownloadUrl = mediaData.getPath();
				// May be null or empty; the task then chooses the audio or video directory itself
				// in onPreExecute.
				mDownloadDir = bundle.getString("downloadDir");
				addTask(startId);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The file name is the MD5 of the URL, so the same URL always maps to the same file; if
	 * hashing is unavailable, nothing is queued. The task reads the execute arguments in this
	 * order: URL String first, then the Integer start id.
	 */
	private void addTask(int startId) {
		Log.i(TAG, "downloadService addTask %s", mDownloadUrl);
		try {
			mFileName = MD5.getMD5(mDownloadUrl);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "addTask getMD5 fail, %s", e.getMessage());
			return;
		}

		DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(this, mFileName, mDownloadDir, mediaData, isFromKindergarten);

		downloadAsyncTask.execute(mDownloadUrl, startId);
	}

	/**
	 * Resolves the directory the way downloads do when none is given: is_from_media_show 0 picks
	 * the audio or video directory from isAudio, and 1 picks the media-show directory. For
	 * example, an audio item with an empty dir checks DOWNLOAD_AUDIO_DIR/<md5 of URL>. Returns
	 * false for a null item, an empty URL or a hashing failure.
	 */
	public static boolean checkFileExist(ResultSchoolMediaInfo.Data mediaData, String mDownloadDir, boolean isFromKindergarten) {
		boolean exist = false;
		if (mediaData != null) {
			try {
				String mediaUrl = mediaData.getPath();
				if (!Util.isNullOrNil(mediaUrl)) {
					if (mediaData.getIs_from_media_show() == 0) {
						boolean isAudio = mediaData.isAudio();
						if (Util.isNullOrNil(mDownloadDir)) {
							if (isAudio) {
								mDownloadDir = Utils.DOWNLOAD_AUDIO_DIR;
							} else {
								mDownloadDir = Utils.DOWNLOAD_VIDEO_DIR;
							}
						}
					} else if (mediaData.getIs_from_media_show() == 1) {
						if (Util.isNullOrNil(mDownloadDir)) {
							mDownloadDir = Utils.DOWNLOAD_MEDIA_SHOW_DIR;
						}
					}
					File mDownloadFile = new File(mDownloadDir, MD5.getMD5(mediaUrl));
					if (mDownloadFile.exists()) {
						exist = true;
					}
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				Log.e(TAG, "checkFileExist getMD5 fail, %s", e.getMessage());
			}
		}
		return exist;
	}
	
	/**
	 * Uses the task's stored directory and name directly, with no hashing; a null task or an empty
	 * dir or name gives false.
	 */
	public static boolean checkFileExist(DownloadTask downloadTask) {
		boolean exist = false;
		if (downloadTask == null || Util.isNullOrNil(downloadTask.getFileDir()) || Util.isNullOrNil(downloadTask.getFileName())) {
			return exist;
		}
		File mDownloadFile = new File(downloadTask.getFileDir(), downloadTask.getFileName());
		if (mDownloadFile.exists()) {
			exist = true;
		}
		return exist;
	}

	/**
	 * Uses the same directory choice as checkFileExist, so it removes exactly the file that check
	 * would find; a missing file is left alone.
	 */
	public static void deleteMediaFile(ResultSchoolMediaInfo.Data mediaData, String mDownloadDir, boolean isFromKindergarten) {
		if (mediaData != null) {
			try {
				String mediaUrl = mediaData.getPath();
				if (!Util.isNullOrNil(mediaUrl)) {
					if (mediaData.getIs_from_media_show() == 0) {
						boolean isAudio = mediaData.isAudio();
						if (Util.isNullOrNil(mDownloadDir)) {
							if (isAudio) {
								mDownloadDir = Utils.DOWNLOAD_AUDIO_DIR;
							} else {
								mDownloadDir = Utils.DOWNLOAD_VIDEO_DIR;
							}
						}
					} else if (mediaData.getIs_from_media_show() == 1) {
						if (Util.isNullOrNil(mDownloadDir)) {
							mDownloadDir = Utils.DOWNLOAD_MEDIA_SHOW_DIR;
						}
					}
					File mDownloadFile = new File(mDownloadDir, MD5.getMD5(mediaUrl));
					if (mDownloadFile.exists()) {
						mDownloadFile.delete();
					}
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				Log.e(TAG, "checkFileExist getMD5 fail, %s", e.getMessage());
			}
		}
	}

	/**
	 * Without localDir, picks the audio directory if the last started item is audio, else the
	 * video directory; the media-show directory is never chosen here. Returns the absolute path
	 * only when the file exists, otherwise null.
	 */
	public static String getLocalFilePath(Context context, String fileUrl, String localDir) {
		String localFilePath = null;
		try {
			// With neither a remembered item nor a directory there is nothing to resolve against.
			if (mediaData_1 == null && Util.isNullOrNil(localDir)) {
				return null;
			}
			boolean isAudio = mediaData_1 != null && mediaData_1.isAudio();
			if (Util.isNullOrNil(localDir)) {
				if (isAudio) {
					localDir = Utils.DOWNLOAD_AUDIO_DIR;
				} else {
					localDir = Utils.DOWNLOAD_VIDEO_DIR;
				}
			}

			File mDownloadFile = new File(localDir, MD5.getMD5(fileUrl));
			if (mDownloadFile.exists()) {
				localFilePath = mDownloadFile.getAbsolutePath();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Log.e(TAG, "checkFileExist getMD5 fail, %s", e.getMessage());
		}
		return localFilePath;
	}

}

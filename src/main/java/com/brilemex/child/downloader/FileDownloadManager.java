package com.brilemex.child.downloader;

import com.brilemex.child.ApplicationHolder;

/**
 * Task control goes to a lazily created FileDownloaderImpl, while queries go straight to
 * FileDownloadInfoDBHelper.
 */
public final class FileDownloadManager {

	/**
	 * Status when the download is waiting to start.
	 */
	public static final int STATUS_DEFAULT = 0x0;

	/**
	 * Status when the download is currently running.
	 */
	public static final int STATUS_RUNNING = 0x1;

	/**
	 * Status when the download is suspended by the caller.
	 */
	public static final int STATUS_PAUSED = 0x2;

	/**
	 * Status when the download has successfully completed.
	 */
	public static final int STATUS_SUCCESSFUL = 0x3;

	/**
	 * Status when the download has failed.
	 */
	public static final int STATUS_FAILED = 0x4;

	/**
	 * Status when the download has been removed.
	 */
	public static final int STATUS_REMOVED = 0x5;

	/**
	 * Status when the api is not supported.
	 */
	public static final int STATUS_API_NOT_SUPPORT = -1;

	private static FileDownloadManager mFileDownloadManager;

	private FileDownloadCallbackManager mCallbackManager;

	private IFileDownloader mDownloader;


	/**
	 * Created on first call.
	 */
	public static FileDownloadManager getInstance() {
		if ( mFileDownloadManager == null ) {
			mFileDownloadManager = new FileDownloadManager();
		}
		return mFileDownloadManager;
	}


	private FileDownloadManager() {
		initFileDownloadCallbackManager();
		new FileDownloadInfoDBHelper(ApplicationHolder.getInstance().getContext());
	}


	/**
	 * Built on first use with this manager's callback manager, so callbacks registered here
	 * receive its events.
	 */
	private IFileDownloader getDownloader() {
		if ( mDownloader != null ) {
			return mDownloader;
		} else {
			mDownloader = new FileDownloaderImpl(mCallbackManager);
			return mDownloader;
		}
	}


	/**
	 * Add a file to be downloaded.
	 */
	public long addDownloadTask(FileDownloadInfo request) {
		return getDownloader().addDownloadTask(request);
	} 


	/**
	 * Remove a file from the downloading list.
	 */
	public int removeDownloadTask(long id) {
		return getDownloader().removeDownloadTask(id);
	}


	/**
	 * Reads the stored record; null when none matches.
	 */
	public FileDownloadInfo queryDownloadTask(long id) {
		return FileDownloadInfoDBHelper.getDownloadInfo(id);
	}


	public FileDownloadInfo queryDownloadTaskByURL(String url) {
		return FileDownloadInfoDBHelper.getDownloadInfoByURL(url);
	}


	/**
	 * Pause an ongoing downloading task.
	 */
	public boolean pauseDownloadTask(long id) {
		return getDownloader().pauseDownloadTask(id);
	}


	public boolean resumeDownloadTask(long id) {
		return getDownloader().resumeDownloadTask(id);
	}

	
	public void addCallback(IFileDownloadCallback callback) {
		mCallbackManager.addCallback(callback);
	}


	public void removeCallback(IFileDownloadCallback callback) {
		mCallbackManager.removeCallback(callback);
	}
	
          
	/**
	 * Must run in the constructor, because getDownloader passes mCallbackManager to the
	 * downloader.
	 */
	private void initFileDownloadCallbackManager() {
		mCallbackManager = new FileDownloadCallbackManager();
	}
}

/*
 * Implements IFileDownloader by storing, deleting and reading task records through static
 * FileDownloadInfoDBHelper calls, while pause and resume only raise events on the callback manager
 * passed in.
 */
package com.brilemex.child.downloader;

public class FileDownloaderImpl implements IFileDownloader {
    private static final String TAG = "childedu.FileDownloaderImplBase";

    protected FileDownloadCallbackManager callbackManager;

    public FileDownloaderImpl(FileDownloadCallbackManager mgr) {
        this.callbackManager = mgr;
    }

    @Override
    public long addDownloadTask(FileDownloadInfo request) {
        return FileDownloadInfoDBHelper.addDownloadInfo(request);
    }

    @Override
    public int removeDownloadTask(long id) {
        FileDownloadInfoDBHelper.removeDownloadInfo(id);
        // Always reports 0, whatever the helper did.
        return 0;
    }

    @Override
    public FileDownloadInfo queryDownloadTask(long id) {
        return FileDownloadInfoDBHelper.getDownloadInfo(id);
    }

    @Override
    public boolean pauseDownloadTask(long id) {
        // No task lookup happens: the event is sent for any id, and true is returned.
        callbackManager.notifyTaskPaused(id);
        return true;
    }

    @Override
    public boolean resumeDownloadTask(long id) {
        callbackManager.notifyTaskResumed(id);
        return true;
    }
}

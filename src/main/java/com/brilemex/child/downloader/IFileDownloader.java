/*
 * Package-private contract for adding, removing, querying, pausing and resuming download tasks,
 * each addressed by a long id.
 */
package com.brilemex.child.downloader;

interface IFileDownloader {
    public long addDownloadTask(FileDownloadInfo request);

    public int removeDownloadTask(long id);

    public FileDownloadInfo queryDownloadTask(long id);

    public boolean pauseDownloadTask(long id);

    public boolean resumeDownloadTask(long id);

}

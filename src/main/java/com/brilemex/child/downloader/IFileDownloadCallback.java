/*
 * Receives the six lifecycle events of a download task, each keyed by task id; start and finish
 * also carry the file path.
 */
package com.brilemex.child.downloader;

public interface IFileDownloadCallback {
    public void onTaskStarted(long taskID, String filePath);

    public void onTaskFinished(long taskID, String filePath);

    public void onTaskFailed(long taskID);

    public void onTaskRemoved(long taskID);

    public void onTaskPaused(long taskID);

    public void onTaskResumed(long taskID);
}

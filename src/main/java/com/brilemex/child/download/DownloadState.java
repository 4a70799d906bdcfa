/*
 * Integer codes for a download's state, stored in the download_state column and changed by
 * DownloadAsyncTask as a transfer runs.
 */
package com.brilemex.child.download;

public class DownloadState {
    /**
     * 初始状态
     */
    public final static int INITIALIZE = 1;
    /**
     * 下载中
     */
    public final static int DOWNLOADING = 2;
    /**
     * 下载完成
     */
    public final static int FINISHED = 3;
    /**
     * 暂停下载
     */
    public final static int PAUSE = 4;
    
}

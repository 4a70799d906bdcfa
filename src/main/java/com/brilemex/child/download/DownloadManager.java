/*
 * Process-wide singleton that tracks the download tasks the app is working on and the
 * DownloadAsyncTask running each. addTask and removeTask keep a list of tasks kept unique by id.
 * startDownload and pauseDownload drive the background runs through a map keyed by the task
 * object, and the update and remove methods forward to DownloadDBHelper with the stored
 * application context. DownloadAsyncTask calls back into this instance to save progress and to
 * drop a finished task. clear resets the singleton so that the next getInstance builds a new one.
 */
package com.brilemex.child.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManager {
    private static final String TAG = "childedu.DownloadManager";

    private static DownloadManager mInstance = null;

    private Context mContext = null;
    private HashMap<DownloadTask, DownloadAsyncTask> mDownloadMap = null;
    private List<DownloadTask> mTaskList = null;

    private DownloadManager(Context context) {
        // Keeps the application context, so an Activity passed in is not held by the singleton.
        mContext = context.getApplicationContext();
        mTaskList = new ArrayList<DownloadTask>();
        mDownloadMap = new HashMap<DownloadTask, DownloadAsyncTask>();
    }

    public static DownloadManager getInstance(Context context) {
        // A null context yields null, even when an instance already exists.
        if (context == null) {
            return null;
        }

        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                // Checked again inside the lock so that two threads racing here create only one
                // manager.
                if (mInstance == null) {
                    mInstance = new DownloadManager(context);
                }
            }
        }

        return mInstance;
    }

    public void addTask(DownloadTask downloadTask) {        
        if (mTaskList == null || downloadTask == null) {
            return;
        }

        DownloadTask tmp = null;
        boolean isContains = false;
        // Tasks are matched by id, not by object identity, so a second task with an existing id is
        // ignored.
        for (int i = 0; i < mTaskList.size(); ++i) {
            tmp = mTaskList.get(i);
            if (tmp != null) {
                if (tmp.getId() == downloadTask.getId()) {
                    isContains = true;
                    break;
                }
            }
        }

        if (!isContains) {
            mTaskList.add(downloadTask);
        }
    }

    public void removeTask(DownloadTask downloadTask) {        
        if (mTaskList == null || downloadTask == null) {
            return;
        }

        DownloadTask tmp = null;
        boolean isContains = false;
        for (int i = 0; i < mTaskList.size(); ++i) {
            tmp = mTaskList.get(i);
            if (tmp != null) {
                if (tmp.getId() == downloadTask.getId()) {
                    isContains = true;
                    break;
                }
            }
        }

        if (isContains) {
            // The task is found by id but removed with List.remove, which matches the passed
            // object by equals.
            mTaskList.remove(downloadTask);
        }
    }

    public void clear() {
        if (mTaskList == null) {
            return;
        }

        mTaskList.clear();
        // Dropping the instance makes the next getInstance create a fresh manager with an empty
        // list and map.
        mInstance = null;
    }

    public void startDownload(DownloadTask downloadTask){
        if(downloadTask != null){
            // A run already registered for this task is told to stop before a new run replaces it
            // in the map.
            if (mDownloadMap.get(downloadTask) != null) {
                mDownloadMap.get(downloadTask).stopDownload();
            }
            DownloadAsyncTask mAsyncTask = new DownloadAsyncTask(mContext, downloadTask);
            mDownloadMap.put(downloadTask, mAsyncTask);
            mAsyncTask.startDownload();
        }
    }

    public void pauseDownload(DownloadTask downloadTask){
        if(downloadTask != null){
            if(mDownloadMap.containsKey(downloadTask)){
                // Only sets the flag; the running task saves the PAUSE state itself when its next
                // chunk arrives.
                mDownloadMap.get(downloadTask).pauseDownload();
            }
        }
    }
    public int updateDownloadInfo(DownloadTask downloadTask){
        if(downloadTask == null){
            return -1;
        }
        return DownloadDBHelper.updateDownloadInfo(mContext, downloadTask);
    }

    public boolean removeDownloadInfo(DownloadTask downloadTask){
        if(downloadTask == null || downloadTask.getId() < 0){
            return false;
        }
        return DownloadDBHelper.removeDownloadInfo(mContext, downloadTask.getId());
    }
    public List<DownloadTask> getmTaskList(){
        // Returns the live list, so changes a caller makes affect this manager.
        return mTaskList;
    }

    public boolean judgeDownloadingTask(){
        if(mTaskList != null){
            DownloadTask tmp = null;
            for(int i = 0; i < mTaskList.size(); i++){
                tmp = mTaskList.get(i);
                if(tmp != null){
                    // INITIALIZE counts as active along with DOWNLOADING; PAUSE and FINISHED do
                    // not.
                    if(tmp.getDownloadState() == DownloadState.DOWNLOADING || tmp.getDownloadState() == DownloadState.INITIALIZE){
                        return true;
                    }
                }
            }
        }

        return false;
    }
}

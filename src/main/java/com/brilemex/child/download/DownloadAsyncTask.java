/*
 * Downloads one DownloadTask's URL on a background thread into a temporary file, resuming from
 * bytes already on disk. doInBackground first runs createFile, which sends a HEAD request for the
 * total size and takes the resume point from any existing temp file. It then streams a ranged GET
 * into the file at that offset. Progress, pause, completion and errors are written back through
 * DownloadManager to the database and announced by broadcasts limited to the host package. An
 * instance runs once; DownloadManager builds a new one for each start and sets the stop or pause
 * flag that the read loop polls.
 */
package com.brilemex.child.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadAsyncTask extends AsyncTask<Void, Void, String>{
    private static final String TAG = "childedu.DownloadAsyncTask";

    private Context mContext = null;
    private DownloadTask mDownloadTask = null;

    /**
     * Polled by the read loop between chunks: stop abandons the transfer without saving progress,
     * while pause saves the state and finished size first.
     */
    private boolean mStop = false;
    private boolean mPause;

    private Intent mIntent;// 存放线程更新UI的消息  


    public DownloadAsyncTask(Context context,DownloadTask downloadTask){
        mContext = context;
        mDownloadTask = downloadTask;
    }

    public void startDownload(){
        mPause  = false;
        // AsyncTask allows execute only once per instance, so restarting a download needs a new
        // DownloadAsyncTask.
        this.execute();
    }

    public void stopDownload(){
        Log.i(TAG, "stop download.");
        mStop = true;
    }
    void pauseDownload(){
        Log.i(TAG, "pause download.");
        mPause = true;
    }
    @Override
    protected String doInBackground(Void... params) {
        // createFile must run first because it sets the total size and the finished size that the
        // Range header and seek below resume from. Its failures are only logged, so the download
        // continues with whatever sizes the task already held.
        createFile();
        mDownloadTask.setDownloadState(DownloadState.DOWNLOADING);
        DownloadManager.getInstance(mContext).updateDownloadInfo(mDownloadTask);
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        long finishedSize = 0;
        try{
            URL url = new URL(mDownloadTask.getDownloadUrl());
            conn = (HttpURLConnection) url.openConnection();  
            conn.setConnectTimeout(5000);  
            conn.setRequestProperty("Accept-Encoding", "musixmatch");  
            conn.setRequestMethod("GET");  
            // Requests only the bytes past what is already on disk. For example, 40960 of 100000
            // bytes finished gives the header "bytes=40960-100000".
            conn.setRequestProperty("Range", "bytes=" + mDownloadTask.getFinishedSize() + "-" + mDownloadTask.getTotalSize());  
            conn.setRequestProperty("User-Agent",   
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");  
      
            raf = new RandomAccessFile(mDownloadTask.getFileDir() +"/" + mDownloadTask.getTempName(), "rwd");  
            // Writing resumes at the end of the data already saved, which matches the start of the
            // requested range.
            raf.seek(mDownloadTask.getFinishedSize());  
            finishedSize = mDownloadTask.getFinishedSize();
            long totalSize = mDownloadTask.getTotalSize();
            long startSize = finishedSize;
            is = conn.getInputStream();  

            byte[] buffer = new byte[1024 * 4]; 
            int length = 0;  
            long startTime = System.currentTimeMillis();
            long intervalTime = 0;
            while((length = is.read(buffer)) != -1){  
                // The flags are checked only after a read returns. A pause or stop therefore takes
                // effect on the next chunk, and that chunk is neither written nor counted in
                // finishedSize.
                if (mStop || mPause) {
                    if(mPause){
                        mDownloadTask.setDownloadState(DownloadState.PAUSE);
                        mDownloadTask.setFinishedSize(finishedSize);
                        DownloadManager.getInstance(mContext).updateDownloadInfo(mDownloadTask);
                    }
                    is.close();
                    raf.close();
                    conn.disconnect();
                    return null;
                }

                finishedSize += length;
                raf.write(buffer, 0, length);
                // The task's finished size advances only here and on exit, so it holds the last
                // persisted value. Progress is saved and broadcast each time at least 100 KB more
                // has arrived, for example after 25 full 4096-byte reads from a fresh start.
                if(finishedSize - mDownloadTask.getFinishedSize() >= 100 * 1024){
                    mDownloadTask.setFinishedSize(finishedSize);
                    mDownloadTask.setDownloadState(DownloadState.DOWNLOADING);
                    DownloadManager.getInstance(mContext).updateDownloadInfo(mDownloadTask);
                    // Adding one millisecond keeps the divisor below above zero when the threshold
                    // is reached in the same millisecond the loop started.
                    intervalTime = (System.currentTimeMillis() + 1);

                    int speed = (int)((finishedSize - startSize) / (int)(intervalTime - startTime));
                    // 发送广播
                    sendBroadcast("childedu.action.ACTION_DOWNLOAD_UPDATE", mDownloadTask);
                }
            }
            is.close();
            raf.close();
            conn.disconnect();

            // Only these four types are renamed from the temporary name to the final file name;
            // any other type keeps its temporary file.
            if (mDownloadTask.isAudioType() || mDownloadTask.isVideoType()
                || mDownloadTask.isDocumentType() || mDownloadTask.isMediaShowType()) {

                File old = new File(mDownloadTask.getFileDir(), mDownloadTask.getTempName());
                File newFile = new File(mDownloadTask.getFileDir(), mDownloadTask.getFileName());
                old.renameTo(newFile);
            }
            mDownloadTask.setDownloadState(DownloadState.FINISHED);
            mDownloadTask.setFinishedSize(finishedSize);
            DownloadManager.getInstance(mContext).updateDownloadInfo(mDownloadTask);
            // send broadcast;
            sendBroadcast("childedu.action.ACTION_DOWNLOAD_FINISH", mDownloadTask);
            Log.d(TAG, "download finished ");
            // A finished task leaves DownloadManager's list, while its database row stays with
            // state FINISHED.
            DownloadManager.getInstance(mContext).removeTask(mDownloadTask);
        }catch (Exception e) {
            Log.e(TAG, "download exception : " + e.getMessage() + "; " + mDownloadTask.getDownloadUrl());
            e.printStackTrace();
            // Any failure, including a bad URL or a dropped connection, is saved as a pause at the
            // last counted byte. A later start then resumes from there.
            mDownloadTask.setDownloadState(DownloadState.PAUSE);
            mDownloadTask.setFinishedSize(finishedSize);
            DownloadManager.getInstance(mContext).updateDownloadInfo(mDownloadTask);
            sendBroadcast("childedu.action.ACTION_NETWORK_ERROR", mDownloadTask);
        } finally{
            // Closes whatever was opened when an exception skipped the closes above; on the normal
            // path the same resources are closed a second time here.
            try {
                if(is != null){
                    is.close();
                }
                if(raf != null){
                    raf.close();
                }
                if(conn != null){
                    conn.disconnect();
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    private void sendBroadcast(String action, DownloadTask downloadTask) {
        if (downloadTask == null || Util.isNullOrNil(action)) {
            return;
        }

        // The intent is limited to the host app's package and carries the task under the "item"
        // extra.
        mIntent = new Intent(action);
        // 将要发送的消息通过广播发送出去
        mIntent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        mIntent.putExtra("item", downloadTask);
        ApplicationHolder.getInstance().getIApp().getApplication().sendBroadcast(mIntent);
    }


    /**
     * Called from onPostExecute, so a subclass can override it to react when a run ends; the
     * result passed in is null on every path of doInBackground.
     */
    protected void handleResult(String result) {
        super.onPostExecute(result);
    }

    /**
     * 创建空白文件。
     */
    private void createFile(){
        int length;
        HttpURLConnection conn = null;
        try{
            URL url = new URL(mDownloadTask.getDownloadUrl());
            conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Accept-Encoding", "musixmatch");  
            // A HEAD request fetches headers only. getContentLength returns -1 when no length is
            // sent, and in that case no directory, file or size below is touched.
            conn.setRequestMethod("HEAD");
            length = conn.getContentLength();
            Log.i(TAG, "total size[" + length + "]");
            if(length > 0){
                mDownloadTask.setTotalSize(length);
                File dotrentFile = new File(mDownloadTask.getFileDir());
                // 根据路径，创建路径中缺少的目录。
                if(!dotrentFile.exists()){
                    dotrentFile.mkdirs();
                }
                dotrentFile = new File(mDownloadTask.getFileDir() + "/" +mDownloadTask.getTempName());
                // A temp file left by an earlier run sets the resume point to its length; a newly
                // created file starts from zero.
                if(!dotrentFile.exists()){
                    dotrentFile.createNewFile();
                    mDownloadTask.setFinishedSize(0);
                }else{
                    mDownloadTask.setFinishedSize(dotrentFile.length());
                }
                // Persists the new sizes straight to the database rather than going through
                // DownloadManager.
                DownloadDBHelper.updateDownloadInfo(mContext, mDownloadTask);
            }
            conn.disconnect();
        }catch (MalformedURLException e) {
            Log.e(TAG, "createFile MalformedURLException", e);
        }catch (FileNotFoundException e) {
            Log.e(TAG, "createFile FileNotFoundException", e);
        } catch (IOException e) {
            Log.e(TAG, "createFile IOException", e);
        }
    }

}

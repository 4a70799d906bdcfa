/*
 * Downloads a remote video into one local file as byte-range segments, each a VideoInfo in vilists
 * with a begin time, byte offsets and a status. downloadvideo walks the segments round-robin until
 * every one is FINISH, then posts MSG_DOWNLOADFINISH. seekLoadVideo sends the segment covering a
 * playback time to the thread pool so it is fetched out of order, and moves the loop's cursor
 * there. downloaByVideoInfo does the HTTP range request, writes the bytes at the segment's offset
 * and posts MSG_DOWNLOADUPDATE. checkIsBuffered lets a player ask whether a time falls in data
 * already written.
 */
package org.apache.android.media;

import android.os.Handler;
import android.os.Message;

import com.brilemex.child.sdk.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class VideoDownloder {
	/**
	 * One byte range of the file: beginTime is matched against playback times, startOffset and
	 * endOffset bound the HTTP range, and downloadedSize counts bytes written in the current
	 * attempt.
	 */
	class VideoInfo {
	    double beginTime;
	    long startOffset;
	    long endOffset;
	    long downloadedSize;
	    DownloadStatus status = DownloadStatus.NOTSTART;
	    
	    public VideoInfo() {
		}

		public String toString() {
	        return "beginTime: <" + this.beginTime + ">, " +
	               "fileoffset(" + this.startOffset + " -> " + this.endOffset + "), " +
	               "isfinish: " + this.status;
	    }
	}
	
	enum DownloadStatus
	{
	    NOTSTART,
	    DOWNLOADING,
	    FINISH
	}
	
	public static final int MSG_DOWNLOADUPDATE = 101;
	public static final int MSG_DOWNLOADFINISH = 102;
    
	
    private final static String TAG = "jdoe.VideoDownloder";
    
    private boolean    isinitok           = false;
    private int        downloadvideoindex = 0;
    
    private final ArrayList<VideoInfo> vilists = new ArrayList<VideoInfo>();
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);
    private Handler handler;

    private String localFilePath;
    private String url;
    /**
     * Seconds of playback one segment is taken to span, used by checkIsBuffered to turn elapsed
     * time into a required percentage.
     */
    final private static int SEP_SECOND = 5;

    public VideoDownloder(Handler handler, String url, String localFilePath)
    {
        this.handler = handler;
        this.url = url;
        this.localFilePath = localFilePath;
    }
    
    public void cancelDownload() {
        this.executorService.shutdown();
    }
    
    synchronized public void seekLoadVideo(final long time)
    {
        // index ends at the last segment whose beginTime is not after time; it stays -1 when time
        // precedes the first segment or the list is empty. With begin times 0, 5, 10 and time 7,
        // index is 1.
        int index = -1;
        for( VideoInfo tvi : this.vilists )
        {
            if( tvi.beginTime > time )
                break;
            else
                index ++;
        }
        if( index >=0 && index < this.vilists.size() )
        {
            final VideoInfo vi = this.vilists.get(index);
            
            // Only an untouched segment is queued, so one already downloading or finished is not
            // fetched twice; on failure it returns to NOTSTART so a later pass can retry it.
            if( vi.status == DownloadStatus.NOTSTART )
            {
                this.executorService.submit(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                        	Log.d("childedu.media.BBVideoPlayer", "seekLoadVideo time="+time);
                            vi.status = DownloadStatus.DOWNLOADING;
                            downloaByVideoInfo(vi);
                            vi.status = DownloadStatus.FINISH;
                        } catch (IOException e) {
                            vi.status = DownloadStatus.NOTSTART;
                            e.printStackTrace();
                        }
                    }
                });
            }
            
            // Points the sequential loop in downloadvideo at this segment, so it continues from
            // the seek point.
            this.downloadvideoindex = index;
        }
    }
    
    public boolean checkIsBuffered(long time) {
        int index = -1;
        
        for( VideoInfo tvi : this.vilists )
        {
            if( tvi.beginTime > time )
                break;
            else
                index ++;
        }
        
        if( index >=0 && index < this.vilists.size() )
        {
            VideoInfo vi = this.vilists.get(index);
            
            // if its status is finish, return true
            if( vi.status == DownloadStatus.FINISH )
                return true;
            // if its status is not start, return false
            else if( vi.status == DownloadStatus.NOTSTART )
                return false;
            else 
            {
                // The byte share received is compared with the share of the segment's span the
                // time has reached. For example, 500 of 1000 bytes gives 50; time 7 in a segment
                // starting at 5 needs 40, so it counts as buffered.
                double downLoadedPercent = vi.downloadedSize*100/(vi.endOffset-vi.startOffset);
                double needdownLoadedPercent = 100.0*(time-vi.beginTime) / SEP_SECOND;
                
                if( downLoadedPercent > needdownLoadedPercent )
                    return true;
                else
                    return false;
            }
        }
            
        // A time before the first segment, or an empty list, is reported as buffered.
        return true;
    }
    
    private boolean isallfinished()
    {
        boolean isfinished = true;
        for( VideoInfo vi : this.vilists )
        {
            if( vi.status != DownloadStatus.FINISH )
            {
                isfinished = false;
                break;
            }
        }
        
        return isfinished;
    }

    private void downloadvideo(long startoffset)
    {

        Log.i("childedu.media.BBVideoPlayer", "downloadvideo startoffset=%s", startoffset);

        // Segments starting at or before startoffset are marked FINISH without fetching, and the
        // cursor is left just past them.
        this.downloadvideoindex = 0;
        for( VideoInfo tvi : this.vilists )
        {
            if( tvi.startOffset > startoffset )
                break;
            else 
            {
                tvi.status = DownloadStatus.FINISH;
                this.downloadvideoindex ++;
            }
        }
        
        boolean isAllFinish = this.isallfinished();
        
        Log.i("childedu.media.BBVideoPlayer", "download isAllFinish = %s", isAllFinish);

        
        while( !isAllFinish )
        {
            // The modulo wraps the cursor to the first segment, so segments left NOTSTART by a
            // failure are retried on later passes; the loop ends only when isallfinished sees
            // every status FINISH.
            this.downloadvideoindex = this.downloadvideoindex % this.vilists.size();
            final VideoInfo vi = this.vilists.get(this.downloadvideoindex);
            
            if( vi.status == DownloadStatus.NOTSTART )
            {
                try {
                    vi.status = DownloadStatus.DOWNLOADING;
                    Log.d("childedu.media.BBVideoPlayer", "downloadvideo start=%s, end=%s, len=%s", vi.startOffset, vi.endOffset, vi.downloadedSize);
                    this.downloaByVideoInfo(vi);
                    vi.status = DownloadStatus.FINISH;
                } catch (IOException e) {
                    Log.e("childedu.media.BBVideoPlayer", "exception in downloadvideo, %s", e.getMessage());
                    e.printStackTrace();
                    vi.status = DownloadStatus.NOTSTART;
                }
                
            }
            
            this.downloadvideoindex++;
            isAllFinish = this.isallfinished();
        }
        
        Log.i("childedu.media.BBVideoPlayer", "download finish. ");

        this.handler.sendEmptyMessage(MSG_DOWNLOADFINISH);
    }
	
	private void downloaByVideoInfo(VideoInfo vi) throws IOException
    {
	    
	    Log.d("childedu.media.BBVideoPlayer", "download :: " + vi.toString());
	    
        URL url = new URL(this.url);
        
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5*1000);
        // Range requests bytes startOffset through endOffset inclusive; seeking the rws file to
        // startOffset places each segment in its own spot whatever order segments arrive in.
        conn.setRequestProperty("Range", "bytes="+vi.startOffset + "-"+vi.endOffset); // set offset
        
        RandomAccessFile raf = new RandomAccessFile(new File(this.localFilePath), "rws");
        raf.seek(vi.startOffset);
        
        InputStream in = conn.getInputStream();
        
        byte[] buf = new byte[300*1024];
        int len = 0;
        // Reset on each attempt so a retry after a failure counts from zero.
        vi.downloadedSize = 0;
        
        while ((len = in.read(buf)) != -1) {
            raf.write(buf, 0, len);
            vi.downloadedSize += len;
        } 
        
        in.close();
        raf.close();
        
        Message msg = handler.obtainMessage();
        msg.what = MSG_DOWNLOADUPDATE;
        // The position reached in the file, startOffset plus bytes written, is sent boxed as a
        // Long.
        msg.obj = vi.startOffset + vi.downloadedSize;
        handler.sendMessage(msg);
    }

}

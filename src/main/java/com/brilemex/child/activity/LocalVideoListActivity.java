/*
 * Lists the device's videos in a grid so one can be picked. On a worker thread it walks the
 * MediaStore video table sorted by title and writes a 200x200 thumbnail for each row into a
 * 61learn/local_video folder, on external storage when mounted and in the app files directory
 * otherwise. Only rows whose thumbnail was made are kept, with their rotation, resolution,
 * duration and MIME type added. The resulting array goes back to the main thread, which fills the
 * grid, shows the empty tip when nothing was kept and hides the progress. A tap opens
 * LocalVideoSingleActivity with the chosen video and forwarded extras, and an OK result from it
 * closes this list with OK too.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.brilemex.child.adapter.LocalVideoListAdapter;
import com.brilemex.child.entity.VideoInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoListActivity extends NewBaseActivity{
	
	private static final String TAG = "childedu.LocalVideoListActivity";
	/**
	 * Thumbnails sit in this folder as thumb_<n>.jpg, where n is the row's 1-based place in the
	 * query.
	 */
	private static final String LOCAL_VIDEO_DIR = "/61learn/local_video";
	private static final String LOCAL_VIDEO_THUMBNAIL_PATH = LOCAL_VIDEO_DIR + "/thumb_";
	private static final String THUMBNAIL_SUFFIX= ".jpg";
	private Context mContext;
	private GridView mGridView;
	private LocalVideoListAdapter mAdapter;
	private TextView mTipTv;
	private boolean mSdcardExists = false;
	private int mCount = 0;
	private int mPosition = 0;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.plugin_camera_album;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.setHeaderTitle(R.string.local_video);
		initView();
		addListener();
	}
	
	private void initView(){
		mTipTv = (TextView)this.findViewById(R.id.myText);
		mGridView = (GridView)this.findViewById(R.id.myGrid);
		mTipTv.setText("本地暂无视频");
		mTipTv.setVisibility(View.GONE);
		this.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		
		// 判断SDCard是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(      
				android.os.Environment.MEDIA_MOUNTED); 
		// The flag is stored before the worker is posted, so getLoadMedia reads a value already
		// settled for the whole scan.
		if(!sdCardExist){
			mSdcardExists = false;
		}else{
			mSdcardExists = true;
		}	
		
		this.showCancelableLoadingProgress();
        // The scan and thumbnail work run off the main thread; only the final UI update is posted
        // back.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                getLoadMedia();
            }
        });
	}

	public void getLoadMedia() {
		 Cursor cursor = this.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);

	        List<VideoInfo> items = new ArrayList<VideoInfo>(); 
	        int count = 0;
	        cursor.moveToFirst();
	        
	        while (cursor != null && !cursor.isAfterLast()) {
	        	// count rises for every row, kept or not, so the third row always writes
	        	// thumb_3.jpg even if the second had no thumbnail, and a rescan reuses the same
	        	// names.
	        	count ++;
	        	
	        	int id =
	                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
	        	String title =
	                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
	        	String album =
	                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
	        	String artist =
	                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
	        	String displayName =
	                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
	        	String mimeType =
	                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
	        	String path =
	                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
	        	long duration =
	                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
	        	long size =
	                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
	        	String resolution = 
	        			cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
	        	int height =
	                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
	        	int width =
	                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
	        	
	        	File dir, thumbnailFile;
	        	if (mSdcardExists){
	        		dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), LOCAL_VIDEO_DIR);
	        		thumbnailFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), LOCAL_VIDEO_THUMBNAIL_PATH + count + THUMBNAIL_SUFFIX);
	        	}else{
	        		dir = new File(getFilesDir().getAbsolutePath(), LOCAL_VIDEO_DIR);
	        		thumbnailFile = new File(getFilesDir().getAbsolutePath(), LOCAL_VIDEO_THUMBNAIL_PATH  + count + THUMBNAIL_SUFFIX);
	        	}	
	    		// The folder is made before the thumbnail is written into it.
	    		if (!dir.exists()){
	    			dir.mkdirs();
	    		}  
	    		boolean getThumbnail = Utilities.transformVideoThumbnail2File(path, 200, 200, 1, thumbnailFile.toString());
	    		Utilities.createNomediaFile(dir.getAbsolutePath());
	    		VideoInfo videoInfo = new VideoInfo();
	    		videoInfo.setPath(path);
	    		// only videos with a generated thumbnail are listed
	    		if (getThumbnail) {
		        	videoInfo.setThumbnails(thumbnailFile.toString());
		    		// The rotation tag is read from the file itself, and Util.getInt turns its
		    		// string into the orientation stored on the VideoInfo.
		    		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		    		mmr.setDataSource(path);
		    		String orientationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		    		int orientation = Util.getInt(orientationStr);
		    		try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // release() declares IOException since API 29
		    		videoInfo.setOrientation(orientation);
		        	videoInfo.setResolution(resolution);
		        	// MediaStore gives the duration in milliseconds, and it is narrowed to int for
		        	// setTime; LocalVideoOperateActivity later divides this value by 1000.
		        	videoInfo.setTime((int)duration);
		    		videoInfo.setMimeType(mimeType);
		    		items.add(videoInfo);
	    		}
	        	cursor.moveToNext();
	        	}
	        cursor.close();
	        // The list is copied into an array because the adapter is built from an array and the
	        // runnable needs a final reference to it.
	        final VideoInfo[] videos = new VideoInfo[items.size()]; 
	         for(int i=0;i<videos.length;i++){ 
	        	 videos[i] = items.get(i);
	         } 
	         MyHandlerThread.postToMainThread(new Runnable() {
	             @Override
				public void run() {
	            	 mAdapter = new LocalVideoListAdapter(mContext, videos);
	                 mGridView.setAdapter(mAdapter);
	            	 // A fully transparent selector removes the grid's default press highlight.
	            	 mGridView.setSelector(new ColorDrawable(0));
	                 if (videos.length == 0){
	                	 mTipTv.setVisibility(View.VISIBLE);
	                 }else{
	                	 mTipTv.setVisibility(View.GONE);
	                 }
	                 LocalVideoListActivity.this.dismissLoadingProgress();
	             }
	         });
	}
		
	private void addListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is told the tapped position before the item at that position is read
				// back from it.
				mPosition = position;
				mAdapter.setmSelectedPosition(position);
				Serializable classList =  getIntent().getSerializableExtra("key_class_list");
				Serializable mediaList =  getIntent().getSerializableExtra("item_list");
				VideoInfo myVideo = mAdapter.getItem(mPosition);
				Intent intent = new Intent(mContext, LocalVideoSingleActivity.class);
				intent.putExtra("item", myVideo);
				intent.putExtra("video_show_flag", getIntent().getIntExtra("video_show_flag", 0));
				// The class list and media list extras are forwarded only when the caller supplied
				// them.
				if (classList != null){
					intent.putExtra("key_class_list", classList);
				}
				if (mediaList != null){
					intent.putExtra("item_list", mediaList);
				}
				intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
				// count is the tapped position and max_count the number of kept videos; tapping
				// the third of five sends 2 and 5.
				intent.putExtra("count", position);
				intent.putExtra("max_count", mAdapter.getCount());
				startActivityForResult(intent, 0);
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result, whatever the request code, closes the list and reports OK upward; other
		// results leave the grid showing.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		}
	}

}

/*
 * Lets the user trim one local video, passed in as a VideoInfo, to at most 20 seconds and hands
 * the trimmed file on for upload. The trimmer view reports back through the listener methods. When
 * a trim starts, the clip is checked to be at least one second long. getResult makes a 360x540
 * preview image and launches an upload page in another package, while cancel and error end the
 * wait. An OK result from the upload page stops playback and closes this screen with OK.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.brilemex.child.entity.VideoInfo;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.util.ConstantsVideoRecord;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.io.File;
import java.io.Serializable;

import life.knowledge4.videotrimmer.VideoTrimmerFL;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class LocalVideoOperateActivity extends NewBaseActivity implements OnK4LVideoListener,OnTrimVideoListener{
	private static final String TAG = "childedu.LocalVideoOperateActivity";
	private Context mContext;
	private VideoTrimmerFL mVideoTrimmer;
	private VideoInfo mVideoInfo;
	private static final String VIDEO_TAPE_DIR = "/61learn/video_local";
	private static String VIDEO_TAPE_THUMB_IMAGE_PATH = VIDEO_TAPE_DIR + "/thumb.jpg";
	private String mPreviewImagePath;
	private boolean mSdcardExists;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_local_video_operate;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.setHeaderTitle(R.string.video_clip);
		getIntentValues();
		// Without an "item" extra the trimmer is never looked up or wired, so the screen stays
		// empty.
		if (mVideoInfo != null){
			initView();
			addListener();
		}
	}
	
	private void getIntentValues(){
		mVideoInfo = (VideoInfo)this.getIntent().getSerializableExtra("item");
	}
	
	private void initView(){
		mVideoTrimmer = (VideoTrimmerFL)this.findViewById(R.id.local_video_operate_videotrimmerfl);
		mVideoTrimmer.setMaxDuration(20);
		mVideoTrimmer.setVideoURI(Uri.parse(mVideoInfo.getPath()));
		// VideoInfo time is in milliseconds, so it is passed in whole seconds; 45300 becomes 45
		// through integer division.
		mVideoTrimmer.setmVideoTime(mVideoInfo.getTime()/1000);
		File imagePath;
		// 判断SDCard是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(      
	                  android.os.Environment.MEDIA_MOUNTED); 
		// The storage choice made here also decides where generatePreviewImage later writes the
		// preview.
		if(!sdCardExist){
			imagePath = new File(getFilesDir().getAbsolutePath(), VIDEO_TAPE_DIR);
			mSdcardExists = false;
			}else{
			mSdcardExists = true;
			imagePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), VIDEO_TAPE_DIR);
		}
		
		if (!imagePath.exists()){
			imagePath.mkdirs();
		}
		VIDEO_TAPE_THUMB_IMAGE_PATH =  VIDEO_TAPE_DIR + "/thumb.jpg";
	}
	
	private void addListener(){
		mVideoTrimmer.setOnTrimVideoListener(this);
		mVideoTrimmer.setOnK4LVideoListener(this);
		mVideoTrimmer.setVideoInformationVisibility(true);
	}

	@Override
	public void onVideoPrepared() {
		Utilities.showShortToast(mContext, "onVideoPrepared");
	}
	
	@Override
	public void onTrimStarted() {
		// A trimmed length under 1000, e.g. 800, only shows a toast with no progress, and
		// getResult then skips the upload for the same length.
		if (mVideoTrimmer.getmTimeVideo() < 1000){
			Utilities.showShortToast(mContext, "视频不足1s，请重新裁剪");
		}else{
			this.showCancelableLoadingProgress();
		}
	}

	@Override
	public void getResult(final Uri uri) {
		dismissLoadingProgress();
		File file = new File(uri.getPath());
		Utilities.createNomediaFile(file.getParentFile().getAbsolutePath());
		long time = mVideoTrimmer.getmTimeVideo();
		if (time >= 1000){
			// The upload starts only once the preview image was written; otherwise a toast reports
			// the failure.
			boolean result = generatePreviewImage(uri.getPath());
			if (result){
				int videoShowFlag = getIntent().getIntExtra("video_show_flag", 0);
				Serializable classList =  getIntent().getSerializableExtra("key_class_list");
				Serializable mediaList =  getIntent().getSerializableExtra("item_list");
				Intent intent = new Intent();
				intent.putExtra("item", uri.getPath());
				intent.putExtra("item_1", mPreviewImagePath);
				intent.putExtra("time", time);
				intent.putExtra("msg_type", getIntent().getIntExtra("msg_type", 0));
				intent.putExtra("video_show_flag", videoShowFlag);
				intent.putExtra("max_time", ConstantsVideoRecord.MAX_RECORD_TIME_20s);
				if (classList != null){
					intent.putExtra("key_class_list", classList);
				}
				if (mediaList != null){
					intent.putExtra("item_list", mediaList);
				}
				// Upload pages live either in the kindergarten package or in com.brilemex.child,
				// chosen at run time.
				String packageName="com.zennotra.kindergarten";			// 幼儿园
				// Util.isKindergarten picks the package that hosts the upload pages, so the same
				// intent works in either app.
				if (!Util.isKindergarten(mContext)){
					packageName="com.brilemex.child";
				}
				String mediaId = "com.brilemex.child.activity.VideoUploadActivity";
				// A video_show_flag of 3 routes to the media-show upload page instead of the plain
				// one.
				if (videoShowFlag == 3){		// 动态
					mediaId = "com.brilemex.child.activity.VideoUploadInMediaShowActivity";
				}
								
				PluginUtil.startActivityForResultToLib(this, intent, 0, packageName, mediaId);
			}else{
				Utilities.showShortToast(mContext, "创建视频缩略图失败");
			}
		}
	}
	
	@Override
	public void cancelAction() {
		dismissLoadingProgress();
		mVideoTrimmer.destroy();
		finish();
	}

	@Override
	public void onError(final String message) {
		dismissLoadingProgress();
		Utilities.showShortToast(mContext, message);
	}
	
	private boolean generatePreviewImage(String filename){
		if (mSdcardExists){
			// The preview always goes to the same thumb.jpg, so each trim replaces the last one.
			mPreviewImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + VIDEO_TAPE_THUMB_IMAGE_PATH;
		}else{
			mPreviewImagePath = getFilesDir().getAbsolutePath() + VIDEO_TAPE_THUMB_IMAGE_PATH;
		}
		boolean result = Utilities.transformVideoThumbnail2File(filename, 360, 540, 1, mPreviewImagePath);
		return result;
	}
	
	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result closes the screen; any other result leaves the user on the trimmer.
		if (resultCode == RESULT_OK) {
			mVideoTrimmer.stopPlay();
			setResult(RESULT_OK);
			finish();
		}
	}

}

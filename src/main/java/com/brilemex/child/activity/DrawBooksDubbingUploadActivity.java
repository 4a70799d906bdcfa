/*
 * Collects school, child, tutor and description text for a finished recording, validates it on
 * submit and uploads it through one of two API calls chosen by the type id from the launching
 * intent. onCreate reads the intent extras, binds the four text fields and the two buttons, in
 * that order, so onClick can rely on all of them being set. A type id of 1 sends a video upload
 * with score data and returns the server's result to the caller. Any other value sends a
 * picture-book dubbing upload, returns RESULT_OK and broadcasts the message id. The screen is kept
 * awake from onCreate until onDestroy.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class DrawBooksDubbingUploadActivity extends NewBaseActivity implements View.OnClickListener{
	private static final String TAG = "childedu.DrawBooksDubbingUploadActivity";
	private Context mContext;
	private int mMsgId;
	/**
	 * Recorded image and sound items, cast without a check from the Serializable "item" extra and
	 * passed unchanged to whichever upload runs.
	 */
	private List<ResultImageSoundData.ImageSoundData.ImageAndSound> mListData;
	private int mTotalTime;
	private String score;
	private int totalScore;
	private int typeId;
	
	private EditText mSchoolNameEt;
	private EditText mChildNameEt;
	private EditText mTutorNameEt;
	private EditText mShortDescEt;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_draw_books_dubbing_upload;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mContext = this;
		setHeaderTitle(R.string.upload);
		getIntentValues();
		initView();
		addListener();
	}
	
	private void getIntentValues(){
    	mMsgId = getIntent().getIntExtra("msg_id", 0);
    	mListData = (List<ResultImageSoundData.ImageSoundData.ImageAndSound>) getIntent().getSerializableExtra("item");
    	mTotalTime = getIntent().getIntExtra("time", 0);
    	score = getIntent().getStringExtra("score");
    	totalScore = getIntent().getIntExtra("total_score", 0);
    	// Any value other than 1, including this default when the extra is absent, selects the
    	// dubbing upload in onClick.
    	typeId = getIntent().getIntExtra("key_typeid", 33);
    }

	private void initView(){
		mSchoolNameEt = (EditText) findViewById(R.id.draw_books_dubbing_upload_school_name_et);
		mChildNameEt = (EditText) findViewById(R.id.draw_books_dubbing_upload_child_name_et);
		mTutorNameEt = (EditText) findViewById(R.id.draw_books_dubbing_upload_tutor_name_et);
		mShortDescEt = (EditText) findViewById(R.id.draw_books_dubbing_upload_short_desc_et);
	}
	
	private void addListener(){
		findViewById(R.id.draw_books_dubbing_upload_submit_btn).setOnClickListener(this);
		findViewById(R.id.draw_books_dubbing_upload_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.draw_books_dubbing_upload_submit_btn)
		{
			// Checks run in a fixed order and stop at the first failure, each with its own toast:
			// child name present, description present, no underscore in any of the four fields,
			// then child name at least two characters. For example, a child name of "A" passes the
			// first check but is rejected by the length check.
			if(Util.isNullOrNil(mChildNameEt.getText().toString().trim())){
				Utilities.showShortToast(mContext, R.string.child_name_not_null);
				return;
			}
			if (Util.isNullOrNil(mShortDescEt.getText().toString().trim())) {
				Utilities.showShortToast(mContext, R.string.child_short_desc);
				return;
			}
			if(mSchoolNameEt.getText().toString().trim().contains("_") || mChildNameEt.getText().toString().trim().contains("_") ||
					mTutorNameEt.getText().toString().trim().contains("_") || mShortDescEt.getText().toString().trim().contains("_")){
				Utilities.showShortToast(mContext, R.string.content_not_contain_specila_character);
				return;
			}
			
			if(checkChildNameEdt()){
				Utilities.showShortToast(mContext, R.string.child_name_length_too_short);
				return;
			}
			
			// The video upload also sends totalScore and score. Its success hands the server's
			// data back under "key_draw_video_complete". Its failure closes the screen without
			// calling setResult, so the caller sees the default cancelled result.
			if(typeId == 1){	//video
				API.uploadDrawVideoDubbing(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext), mMsgId, mTotalTime,
						mSchoolNameEt.getText().toString().trim(), mChildNameEt.getText().toString().trim(), 
						mTutorNameEt.getText().toString().trim(), mShortDescEt.getText().toString().trim(), 
						totalScore, score, mListData, new CallBack<ResultDrawVideoCompleteData>() {

							@Override
							public void prepare(String url, AjaxParams params) {
							}

							@Override
							public void success(ResultDrawVideoCompleteData t) {
								Utilities.showShortToast(mContext, R.string.upload_success);
								Intent intent = new Intent();
								intent.putExtra("key_draw_video_complete", t);
								setResult(RESULT_OK, intent);
								finish();
							}

							@Override
							public void failure(int retCode, AppException error) {
								error.printStackTrace();
								Utilities.showShortToast(mContext, "上传出了点问题，请重试！");
								finish();
							}

							@Override
							public void end() {
							}
				});
			}
			else{	//draw books dubbing
				// Unlike the video branch, this call shows a cancelable progress dialog in prepare
				// and hides it in end. A failure only shows the server's message and leaves the
				// form open for another submit.
				API.uploadDrawBooksDubbing(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext), mMsgId, mTotalTime,
						mSchoolNameEt.getText().toString().trim(), mChildNameEt.getText().toString().trim(), 
						mTutorNameEt.getText().toString().trim(), mShortDescEt.getText().toString().trim(), 
						mListData, new CallBack<ResultBase>() {
				
					@Override
					public void prepare(String url, AjaxParams params) {
						showCancelableLoadingProgress();
					}
				
					@Override
					public void success(ResultBase t) {
						Log.v(TAG, "uploadDrawBooksDubbing success");
						Utilities.showShortToast(mContext, R.string.upload_success);
						setResult(RESULT_OK, new Intent());
	
						// Broadcast limited to this app's own package, carrying the uploaded
						// msg_id.
						Intent intent = new Intent("childedu.action.ACTION_DUBBING_UPDATE");
						intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
						intent.putExtra("msg_id", mMsgId);
						sendBroadcast(intent);
						
						finish();
					}
					
					@Override
					public void failure(int retCode, AppException error) {
						Log.e(TAG, "uploadDrawBooksDubbing failure, code = "+error.getCode() +"; errormsg = "+error.getErrorMessage());
						Utilities.showShortToast(mContext, error.getErrorMessage());
					}
				
					@Override
					public void end() {
						dismissLoadingProgress();
					}
				});
			}
			
		}
		else if(v.getId() == R.id.draw_books_dubbing_upload_cancel_btn)
		{
			finish();
		}
	}
	
	/**
	 * Returns true when the trimmed child name is under two characters, so a true result blocks
	 * submission.
	 */
	private boolean checkChildNameEdt(){
		if(mChildNameEt.getText().toString().trim().length() < 2 )
			return true;
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the keep-screen-on flag added in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		super.onDestroy();
	}
}

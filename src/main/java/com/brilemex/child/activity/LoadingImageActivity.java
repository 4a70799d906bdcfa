/*
 * Shows a progress screen that preloads every image of a picture book through the shared
 * ImageLoader, then opens either the dubbing page or the dubbing show page with the same extras.
 * The image URLs arrive as one string joined with "|". Each successful load bumps a counter and
 * rewrites the progress text; the last load triggers the jump, and the cancel button triggers it
 * at once. A flag lets only the first of these calls start the next page. Whatever that page
 * returns, this screen finishes, passing RESULT_OK back only for an OK result on its own request
 * code.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class LoadingImageActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.LoadingImageActivity";
	private static final int REQUEST_CODE_UPLOAD = 2002;	

	private TextView mInfoTv;
	/**
	 * mImageCount is the number of "|"-separated segments and mCount the number of loads that
	 * completed; the jump fires when they match.
	 */
	private int mImageCount = 0;
	private int mCount = 0;	
	private String mBookNames;
	private int mMsgId;
	private int mDubbingId;
	private Context mContext;
	private String mImageUrls;
	private ResultDrawBooksIndex.DrawBooksData.DrawBooks mBookItem;
	
	private boolean mIsJumpToDubbingPage = false;
	private boolean mHasJumped = false;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_loading_image;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHeaderAreaGone();
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
		mContext = this;
		
		getIntentValues();
		initView();
		addListener();
	}
	
	private void getIntentValues() {
		mBookNames = getIntent().getStringExtra("key_name");
		mImageUrls = (String) getIntent().getSerializableExtra("image_urls");
		mMsgId = getIntent().getIntExtra("msg_id", 0);
		mDubbingId = getIntent().getIntExtra("dubbing_id", 0);
		mBookItem = (ResultDrawBooksIndex.DrawBooksData.DrawBooks) getIntent().getSerializableExtra("item_1");
		mIsJumpToDubbingPage = getIntent().getBooleanExtra("is_jump_to_dubbing_page", false);
	}
	
	private void initView() { 
		mInfoTv = (TextView) findViewById(R.id.loading_image_tv);
		
		if (Util.isNullOrNil(mImageUrls)){
			return;
		}
			
		// Example: "a.jpg|b.jpg" yields two entries, so mImageCount is 2 and the text goes "[1/2]"
		// then "[2/2]", where the jump fires. Empty segments between separators are counted here
		// but never loaded.
		String[] images = mImageUrls.split("\\|");
		if (images == null || images.length == 0){
			return;
		}
		
		mImageCount = images.length;
		
		for (int i = 0; i < mImageCount; i++) {
			String imageUrl = images[i];
			if (!Util.isNullOrNil(imageUrl)) {
				ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					// A failed or cancelled load does not advance mCount, so the automatic jump
					// then never happens and only the cancel button moves on.
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mCount++;
						mInfoTv.setText("正在载入图片..." + "["+mCount+"/"+mImageCount+"]");
						
						// all images preloaded, open the next page
						if (mCount == mImageCount){
							jumpToActivity();
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}

		}
	}
	
	/**
	 * @description 进入画绘本配音Activity
	 */
	private void jumpToActivity() {
		// Both the last completed load and the cancel button call this, in either order, so the
		// flag keeps the next page from being started twice.
		if (mHasJumped) {
			return;
		}
		mHasJumped = true;
		// Both branches forward the same extras, with "texts" passed through Util.nullAsNil; only
		// the show page also gets dubbing_id.
		if (mIsJumpToDubbingPage) {
			Intent intent = new Intent(mContext, DrawBooksDubbingActivity.class);						// 进入画绘本配音Activity
			intent.putExtra("msg_id", mMsgId);
			intent.putExtra("key_name", mBookNames);
			intent.putExtra("image_urls", mImageUrls);
			intent.putExtra("texts", Util.nullAsNil(getIntent().getStringExtra("texts")));
			intent.putExtra("item_1", mBookItem);
			startActivityForResult(intent, REQUEST_CODE_UPLOAD);
		} else {
			Intent intent = new Intent(mContext, DrawBooksDubbingShowActivity.class);						// 进入画绘本配音Activity
			intent.putExtra("msg_id", mMsgId);
			intent.putExtra("key_name", mBookNames);
			intent.putExtra("image_urls", mImageUrls);
			intent.putExtra("texts", Util.nullAsNil(getIntent().getStringExtra("texts")));
			intent.putExtra("dubbing_id", mDubbingId);
			intent.putExtra("item_1", mBookItem);
			startActivityForResult(intent, REQUEST_CODE_UPLOAD);
		}
	}
	
	private void addListener(){
		this.findViewById(R.id.loading_image_cancel_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loading_image_cancel_tv) {
			jumpToActivity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_UPLOAD) {			
			setResult(RESULT_OK);
		}
		// Finishing on any result means backing out of the next page also closes this loading
		// screen instead of returning to it.
		finish();
	}

}

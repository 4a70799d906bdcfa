/*
 * onCreate reads the video path, the thumbnail path and the show flag from the intent and shows
 * the thumbnail. The header's right button sends all three, with the trimmed text, through
 * API.uploadVideoShowMsg. On success, the same extras plus the text go to VideoShareActivity, and
 * that screen's return is what ends this one.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultVideoShowMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

/**
 * Posts a recorded or trimmed video (extra "item") with its thumbnail ("item_1") and a few words
 * to the video show, then opens the share screen for it. Whatever the share screen returns, this
 * screen answers RESULT_OK, so the recorder and the show list know a video went up.
 */
public class VideoUploadActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.VideoUploadActivity";

	private Context mContext;
	private EditText mContentEt;
	private String mVideoPath;
	private String mThumbPath;
	/**
	 * Passed unchanged from the intent to the upload and then to the share screen; it is 0 when
	 * the extra is absent.
	 */
	private int mVideoShowFlag;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_video_upload;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(R.string.video_show);
		setHeaderRightButton(R.string.post_confirm, 0, this);

		mVideoPath = getIntent().getStringExtra("item");
		mThumbPath = getIntent().getStringExtra("item_1");
		mVideoShowFlag = getIntent().getIntExtra("video_show_flag", 0);

		mContentEt = (EditText) findViewById(R.id.video_upload_content_et);
		// Without a thumbnail path, the image view keeps whatever the layout gives it.
		if (!Util.isNullOrNil(mThumbPath)) {
			((ImageView) findViewById(R.id.video_upload_thumb_iv)).setImageBitmap(Utilities.getLoacalBitmap(mThumbPath));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_common_right_btn) {
			// Trimmed so that leading and trailing spaces don't reach the server; it is final
			// because the callback also passes it on as ShareContent.
			final String content = mContentEt.getText().toString().trim();
			API.uploadVideoShowMsg(mVideoShowFlag, content, mVideoPath, mThumbPath, new CallBack<ResultVideoShowMsg>() {
				@Override
				public void prepare(String url, AjaxParams params) {
					showCancelableLoadingProgress();
				}

				@Override
				public void success(ResultVideoShowMsg t) {
					Log.i(TAG, "uploadVideoShowMsg success");
					Utilities.showShortToast(mContext, "上传成功");
					Intent intent = new Intent(mContext, VideoShareActivity.class);
					intent.putExtra("item", mVideoPath);
					intent.putExtra("item_1", mThumbPath);
					intent.putExtra("video_show_flag", mVideoShowFlag);
					intent.putExtra("ShareContent", content);
					// The message id and cover come from the first data entry only; with no data,
					// the share screen starts without them.
					if (t != null && t.getData() != null && t.getData().size() > 0) {
						intent.putExtra("msg_id", t.getData().get(0).getMsg_id());
						intent.putExtra("ShareImg", t.getData().get(0).getVideo_cover());
					}
					// Started for a result, so that its return, through onActivityResult, closes
					// this screen.
					startActivityForResult(intent, 0);
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "uploadVideoShowMsg failure, %s", e.getErrorMessage());
					Utilities.showShortToast(mContext, e.getErrorMessage());
				}

				@Override
				public void end() {
					// The loading dialog opened in prepare is closed here, not in success or
					// failure.
					dismissLoadingProgress();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code are ignored: any return from the share screen,
		// a cancel included, reports RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}
}

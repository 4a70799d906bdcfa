/*
 * Shows the picked video's thumbnail and formatted length. The header button forwards the whole
 * incoming intent to LocalVideoOperateActivity, and this screen closes with OK only when that
 * screen reports OK.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.VideoInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Util;

/**
 * One video picked from the local list (extra "item", a VideoInfo): its thumbnail and length;
 * "next" hands it, with the caller's extras, to LocalVideoOperateActivity to trim and upload. An
 * OK result from there closes this screen with OK.
 */
public class LocalVideoSingleActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.LocalVideoSingleActivity";

	private Context mContext;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_local_video_single;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle(R.string.local_video);
		setHeaderRightButton("下一步", this);

		// Without an "item", the views stay as laid out, but the next button still forwards the
		// intent.
		VideoInfo info = (VideoInfo) getIntent().getSerializableExtra("item");
		if (info != null) {
			// The thumbnail is read as a local file, and only when a path is present.
			if (!Util.isNullOrNil(info.getThumbnails())) {
				((ImageView) findViewById(R.id.local_video_single_iv)).setImageBitmap(Utilities.getLoacalBitmap(info.getThumbnails()));
			}
			((TextView) findViewById(R.id.local_video_single_time_tv)).setText(StrTime.getTime(info.getTime()));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_common_right_btn) {
			// The incoming intent is copied so every extra, including "item", reaches the next
			// screen; only the target class changes.
			Intent intent = new Intent(getIntent());
			intent.setClass(mContext, LocalVideoOperateActivity.class);
			// Request code 0 is the only request made here, so onActivityResult does not check it.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, such as a cancel, keeps this screen open so the user can go
		// back or try again.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}

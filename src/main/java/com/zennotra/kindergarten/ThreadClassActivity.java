/*
 * Loads one forum's thread categories and shows them as a single grid. onCreate reads two forum
 * ids from the intent, shows a cancelable spinner and calls API.getThreadClass. On success it
 * titles the page with the returned name. It then adds a GridLinearLayout built from three things:
 * the returned categories, the parent fid from the intent and the fid the server returned. The
 * static title helper is shared with ThreadClassAllActivity for its headings.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultThreadClass;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.ui.GridLinearLayout;

import net.tsz.afinal.http.AjaxParams;

/**
 * 一个版块的全部主题分类 (九宫格 "更多" 打开): key_fid 是上级版块, key_fav_sub_fid 是这个版块.
 */
public class ThreadClassActivity extends NewBaseActivity {
	private static final String TAG = "childedu.ThreadClassActivity";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_thread_class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is final so the callback can pass it to the grid as the parent id.
		final String fid = getIntent().getStringExtra("key_fid");
		String subFid = getIntent().getStringExtra("key_fav_sub_fid");
		final LinearLayout container = (LinearLayout) findViewById(R.id.thread_class_ll);

		showCancelableLoadingProgress();
		API.getThreadClass(fid, subFid, new CallBack<ResultThreadClass>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultThreadClass result) {
				// Both success and failure dismiss the spinner, and end does nothing, so removing
				// either call would leave the spinner showing.
				dismissLoadingProgress();
				setHeaderTitle(result.getInf().getName());
				container.addView(new GridLinearLayout(ThreadClassActivity.this, result.getInf().getData(),
						fid, result.getInf().getFid()));
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "getThreadClass failure %s", retCode);
				dismissLoadingProgress();
			}

			@Override
			public void end() {
			}
		});
	}

	/**
	 * 版块组或版块的名字, 放在它的九宫格上面.
	 */
	static TextView title(Context context, String text, int sp) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(sp);
		// Padding is given in pixels, not dp.
		tv.setPadding(24, 16, 24, 8);
		return tv;
	}
}

/*
 * Loads every forum group's thread categories in one request and lays them out in one vertical
 * container. For each group it adds an 18 sp heading. For each forum in the group it adds a 15 sp
 * heading and a GridLinearLayout, passing the group fid as parent and the forum fid. The spinner
 * is dismissed on success and on failure alike.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAllThreadClass;
import com.brilemex.child.entity.ResultThreadClass;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.zennotra.kindergarten.ui.GridLinearLayout;

import net.tsz.afinal.http.AjaxParams;

/**
 * 主题分类: 每个版块组下各版块的主题分类, 每个版块一个九宫格 (三行为止, 其余在 "更多" 里).
 */
public class ThreadClassAllActivity extends NewBaseActivity {
	private static final String TAG = "childedu.ThreadClassAllActivity";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_thread_class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.thread_class_all);
		final LinearLayout container = (LinearLayout) findViewById(R.id.thread_class_ll);

		showCancelableLoadingProgress();
		API.getAllThreadClass(new CallBack<ResultAllThreadClass>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultAllThreadClass result) {
				dismissLoadingProgress();
				// Views are added in response order, so the screen follows the order of the
				// returned groups and their forums.
				for (ResultAllThreadClass.AllForumThreadClass group : result.getInf()) {
					container.addView(ThreadClassActivity.title(ThreadClassAllActivity.this, group.getTitle(), 18));
					// A group with no data keeps its heading, which then has nothing below it.
					if (group.getData() == null) {
						continue;
					}
					for (ResultThreadClass.ForumThreadClass forum : group.getData()) {
						container.addView(ThreadClassActivity.title(ThreadClassAllActivity.this, forum.getName(), 15));
						// This page uses the five-argument grid constructor with true.
						// ThreadClassActivity's single-forum page uses the four-argument one.
						container.addView(new GridLinearLayout(ThreadClassAllActivity.this, forum.getData(),
								group.getFid(), forum.getFid(), true));
					}
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "getAllThreadClass failure %s", retCode);
				dismissLoadingProgress();
			}

			@Override
			public void end() {
			}
		});
	}
}

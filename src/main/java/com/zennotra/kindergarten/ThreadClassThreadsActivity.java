/*
 * Fetches the first page of threads for one forum category and lists their subjects, and tapping a
 * row opens that thread. mThreads and the adapter's subject list are filled in the same order from
 * one response. A row's position is therefore also its index in mThreads. The click listener
 * relies on that to build the intent with tid, fid and subject.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHotForum;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;

import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个主题分类的帖子: key_fid 版块, key_typeid 分类, key_name 分类名 (标题). 点一行打开帖子详情.
 */
public class ThreadClassThreadsActivity extends NewBaseActivity {
	private static final String TAG = "childedu.ThreadClassThreadsActivity";

	/**
	 * Empty until the request succeeds, so there are no rows to tap before then.
	 */
	private final List<ThreadData> mThreads = new ArrayList<ThreadData>();

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_thread_class_threads;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(getIntent().getStringExtra("key_name"));
		final ListView listView = (ListView) findViewById(R.id.thread_class_threads_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only valid because the adapter's rows were built from this list in the same
				// order.
				ThreadData thread = mThreads.get(position);
				Intent i = new Intent();
				i.putExtra("tid", thread.getTid());
				i.putExtra("fid", thread.getFid());
				i.putExtra("subject", thread.getSubject());
				// 帖子详情在论坛的页面里, 按类名打开
				PluginUtil.startActivity(ThreadClassThreadsActivity.this, i, getPackageName(),
						"com.brilemex.child.activity.forum.ForumDetailActivity");
			}
		});

		showCancelableLoadingProgress();
		// The page number is fixed at 1, so only the first page of threads is ever loaded.
		API.getThreadClassThreads(getIntent().getStringExtra("key_fid"), getIntent().getStringExtra("key_typeid"), 1,
				new CallBack<ResultHotForum>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultHotForum result) {
				dismissLoadingProgress();
				// addAll appends rather than replaces. The list starts empty and only the single
				// request made in onCreate fills it.
				mThreads.addAll(result.getInf().getThreads());
				List<String> subjects = new ArrayList<String>();
				for (ThreadData thread : mThreads) {
					subjects.add(thread.getSubject());
				}
				// simple_list_item_1 is a single TextView row, so each row shows only the subject.
				listView.setAdapter(new ArrayAdapter<String>(ThreadClassThreadsActivity.this,
						android.R.layout.simple_list_item_1, subjects));
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "getThreadClassThreads failure %s", retCode);
				dismissLoadingProgress();
			}

			@Override
			public void end() {
			}
		});
	}
}

/*
 * Shows a pull-to-refresh list behind three radio tabs: all topics (tab 0), the user's followed
 * posts (tab 1) and the user's published topics (tab 2). Each tab keeps its loaded items in its
 * own cache list, so switching tabs refills the shared list view from that cache and only makes a
 * request when the cache is empty. Each tab's next page number is stored as an Integer tag on its
 * radio button. Pull-down resets the tag to 1 and reloads, pull-up requests the stored page, and a
 * non-empty result moves the tag forward by one.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter2.PostListAdapter;
import com.brilemex.child.adapter2.TopicListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHotForum;
import com.brilemex.child.entity.ResultTopic;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.entity.Topic;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class TopicListView extends LinearLayout {
	private static final String TAG = "childedu.TopicListView";

	private Context context;

	private PullToRefreshListView listView;

	private RadioGroup radioGroup;

	private PostListAdapter postListAdapter;

	/**
	 * Shared by tab 0 and tab 2, so it is cleared and refilled from data3 or data2 on every switch
	 * to either of those tabs.
	 */
	private TopicListAdapter topicListAdapter;

	/**
	 * Followed threads cached for tab 1; the list keeps its items while other tabs are shown, so
	 * coming back to this tab needs no new request.
	 */
	private List<ThreadData> data1 = new ArrayList<ThreadData>();

	/**
	 * Published topics cached for tab 2.
	 */
	private List<Topic> data2 = new ArrayList<Topic>();

	/**
	 * All topics cached for tab 0.
	 */
	private List<Topic> data3 = new ArrayList<Topic>();
	
	/**
	 * Tip shown when a first page comes back empty; it is hidden again on a tab switch or a
	 * pull-down.
	 */
	private TextView mTipTv;

	public TopicListView(Context con) {
		super(con);
		this.context = con;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.fragment_topic, this);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		postListAdapter = new PostListAdapter(context);
		listView.setAdapter(postListAdapter);

		topicListAdapter = new TopicListAdapter(context);
		
		mTipTv = (TextView) findViewById(R.id.topic_tip_tv);

		// 加上   page的tag
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			// Every tab starts at page 1. The fetch methods cast this tag back to Integer, so it
			// must be set before the first fetch runs.
			radioGroup.getChildAt(i).setTag(Integer.valueOf(1));
		}

		// This listener is registered before the first button is checked, so that check fires it
		// and loads tab 0 while the view is being built.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				mTipTv.setVisibility(View.GONE);
				
				// getTab returns -1 when no button is checked, and then no case below matches.
				int index = getTab();

				Log.i(TAG, "on topic tag change %s", index);
				switch (index) {
				case 0:// 全部主题
					listView.setAdapter(topicListAdapter);

					topicListAdapter.clear();
					topicListAdapter.addData(data3);

					// The cache is shown first; a request is made only when the tab has never
					// loaded anything.
					if (data3.size() == 0) {
						getAllTopicData();
					}
					break;

				case 1:// 我的收藏, 帖子列表
					listView.setAdapter(postListAdapter);
					postListAdapter.clear();
					postListAdapter.addData(data1);

					if (data1.size() == 0) {
						getMyFollowTopicData();
					}
					break;
				case 2:// 已发布
					listView.setAdapter(topicListAdapter);
					topicListAdapter.clear();
					topicListAdapter.addData(data2);

					if (data2.size() == 0) {
						getMyPulishTopicData();
					}
					break;
				}
			}
		});

		RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
		radioButton.setChecked(true);

		// Mode BOTH enables both callbacks: pull-down restarts from page 1, pull-up fetches the
		// next page.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				//重新获取最新数据， 那么 page tag 需要重置 为 1
				int index = getTab();
				// Resetting the tag to 1 makes the success callback treat the reply as page 1,
				// which clears the cache and the adapter before adding.
				radioGroup.getChildAt(index).setTag(Integer.valueOf(1));
				mTipTv.setVisibility(View.GONE);

				switch (index) {
				case 0:
					getAllTopicData();
					break;
				case 1:
					getMyFollowTopicData();
					break;
				case 2:// 我的
					getMyPulishTopicData();
					break;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				// 滑动到下一页
				int index = getTab();
				// Pull-up sends whatever page the tag holds. For example, after two non-empty
				// loads the tag is 3, so page 3 is requested.
				switch (index) {
				case 0:
					getAllTopicData();
					break;
				case 1:// 追加, 滑动到下一页
					getMyFollowTopicData();
					break;
				case 2:
					getMyPulishTopicData();
					break;
				}
			}
		});
	}

	/**
	 * Compares the checked button id with each child's id and returns the matching position, or
	 * -1. Tab numbers are the child order inside the radio group.
	 */
	private int getTab() {
		int index = -1;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getCheckedRadioButtonId() == radioGroup.getChildAt(i)
					.getId()) {
				index = i;
			}
		}
		return index;
	}

	// 我的收藏, 对应了tab = 1; tag = page
	private void getMyFollowTopicData() {
		PluginUtil.mobclickAgentEvent(context, "click_mylike_button");
		
		// The page is read when the request starts and captured as final, so the callback compares
		// against the page that was actually requested.
		final int page = (Integer) radioGroup.getChildAt(1).getTag();
		API.getMyFollowTopic(page, new CallBack<ResultHotForum>() {
			@Override
			public void success(ResultHotForum t) {
				if (null == t || null == t.getInf()
						|| null == t.getInf().getThreads()) {
					return;
				}
				// A page-1 reply replaces the cached threads instead of appending to them.
				if (page == 1) {
					postListAdapter.clear();
					data1.clear();
					
					if (t.getInf().getThreads().size() == 0) {
						mTipTv.setVisibility(View.VISIBLE);
					} else {
						mTipTv.setVisibility(View.GONE);
					}
				}
				postListAdapter.addData(t.getInf().getThreads());
				data1.addAll(t.getInf().getThreads());
				// 设置下一次的分页的页码
				if (t.getInf().getThreads().size() != 0) {
					// For example, page 2 returning threads sets the tag to 3. An empty page
					// leaves the tag at 2, so the next pull-up asks for page 2 again.
					radioGroup.getChildAt(1).setTag(Integer.valueOf(page + 1));
				}
			}

			@Override
			public void prepare(String url, AjaxParams param) {
				// Shows the refresh indicator for the request; end() hides it with
				// onRefreshComplete.
				listView.setRefreshing();
			}

			@Override
			public void failure(int retCode, AppException e) {
				CustomToast.showText(e.getErrorMessage());
			}

			@Override
			public void end() {
				listView.onRefreshComplete();
			}
		});
	}

	// 我的发布, 与 getAllTopicData() 是完全一样的思路
	private void getMyPulishTopicData() {
		PluginUtil.mobclickAgentEvent(context, "click_mypost_button");
		
		final int page = (Integer) radioGroup.getChildAt(2).getTag();
		API.getMyPulishTopic(page, new CallBack<ResultTopic>() {
			@Override
			public void success(ResultTopic t) {
				if (null == t || null == t.getInf()
						|| null == t.getInf().getHInfo()) {
					return;
				}
				if (page == 1) {
					// The adapter is touched only while tab 2 is still showing, because tab 0 uses
					// the same adapter. data2 is updated in either case, so it is ready when the
					// user switches back.
					if (getTab() == 2) {
						topicListAdapter.clear();
					}
					data2.clear();
					
					if (t.getInf().getHInfo().size() == 0) {
						mTipTv.setVisibility(View.VISIBLE);
					} else {
						mTipTv.setVisibility(View.GONE);
					}
				}
				if (getTab() == 2) {
					topicListAdapter.addData(t.getInf().getHInfo());
				}
				data2.addAll(t.getInf().getHInfo());
				// 设置下一次的分页的页码
				if (t.getInf().getHInfo().size() != 0) {
					radioGroup.getChildAt(2).setTag(Integer.valueOf(page + 1));
				}
			}

			@Override
			public void prepare(String url, AjaxParams param) {
				listView.setRefreshing();
			}

			@Override
			public void failure(int retCode, AppException e) {
				CustomToast.showText(e.getErrorMessage());
			}

			@Override
			public void end() {
				listView.onRefreshComplete();
			}
		});
	}

	// 全部主题数据, 对应了tab = 0
	private void getAllTopicData() {
		PluginUtil.mobclickAgentEvent(context, "click_hotpost_button");
		
		final int page = (Integer) radioGroup.getChildAt(0).getTag();
		API.getAllTopic(page, new CallBack<ResultTopic>() {
			@Override
			public void success(ResultTopic t) {
				if (null == t || null == t.getInf()
						|| null == t.getInf().getHInfo()) {
					return;
				}
				if (page == 1) {
					// Same guard as for tab 2: the shared topic adapter changes only while tab 0
					// is showing, and data3 is always updated.
					if (getTab() == 0) {
						topicListAdapter.clear();
					}
					data3.clear();
					
					if (t.getInf().getHInfo().size() == 0) {
						mTipTv.setVisibility(View.VISIBLE);
					} else {
						mTipTv.setVisibility(View.GONE);
					}
				}
				if (getTab() == 0) {
					topicListAdapter.addData(t.getInf().getHInfo());
				}
				data3.addAll(t.getInf().getHInfo());
				// 设置下一次的分页的页码
				if (t.getInf().getHInfo().size() != 0) {
					radioGroup.getChildAt(0).setTag(Integer.valueOf(page + 1));
				}
			}

			@Override
			public void prepare(String url, AjaxParams param) {
				listView.setRefreshing();
			}

			@Override
			public void failure(int retCode, AppException e) {
				CustomToast.showText(e.getErrorMessage());
			}

			@Override
			public void end() {
				listView.onRefreshComplete();
			}
		});
	}
}

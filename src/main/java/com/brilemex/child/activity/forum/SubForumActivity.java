/*
 * Shows one forum's thread list, identified by the "fid" intent extra, in a pull-to-refresh list
 * with a header of name, counts, avatar and join or leave buttons. A full load (start, pull-down,
 * filter change) fetches page 1 through switchDataOption, clears the adapter and fills it in
 * loadData; pulling up fetches the page held in indexPage and appends it in dataAppendToAdapter.
 * The three floating filter tabs and the option popup change currentFilter, which each request
 * sends and which picks the highlighted arrow. Join runs directly, while leaving first goes
 * through a confirmation screen and is performed in onActivityResult.
 */
package com.brilemex.child.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.SubForumListAdapter;
import com.brilemex.child.adapter2.PostListAdapter.AdapterCallBack;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubForumActivity extends NewBaseActivity {
	private final static String TAG = "childedu.SubForumActivity";

	/**
	 * Next page to request when pulling up; page 1 always comes from a full load, so this is reset
	 * to 2 after each one.
	 */
	private int indexPage = 2;
	private String fid;
	private String currentFilter = "lastpost";

	private ApiSubForum apiSubForum;

	private PullToRefreshListView listView;

	private TextView forumName; // 论坛名称
	private TextView subjectCount; // 主题数量
	private TextView replayCount; // 回复数量
	private TextView tvJoinForum; // 加入论坛
	private TextView tvLeaveForum; // 退出论坛
	private TextView tvTitle;// 标题
	private ImageView imgAvatar;// 头像
	private ImageView iv_arrow_last_post, iv_arrow_reply, iv_arrow_digest;// 悬浮的箭头

	@SuppressWarnings("unused")
	private AdapterCallBack mCallback;

	private SubForumListAdapter adapter;

	/**
	 * Time in milliseconds of the last pull-down that actually triggered a reload, used to drop
	 * pulls that come too fast.
	 */
	private long lastRefreshTime = 0;
	private ForumBusiness forumBusiness;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_sub_forum;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderAreaGone();
		fid = getIntent().getStringExtra("fid");
		forumBusiness = new ForumBusiness(this);
		initView();

		// Starts the spinner, then asks for page 1 of the default "lastpost" filter; the first
		// load passes false as the network-first flag, unlike later reloads.
		setRefreshing();
		showCancelableLoadingProgress();
		switchDataOption(false, 1);
		addListener();

	}

	/***
	 * 登录后才能加入论坛
	 */
	private void addListener() {
		// A user who is not logged in gets the "show_linshiRegBroadcastReceiver" broadcast instead
		// of a join request; on success the join button is swapped for the leave button.
		tvJoinForum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!Utilities.getLoginStatus(SubForumActivity.this)) {
					// 显示临时设备注册界面
					sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));

				} else {
					if (Utilities.getLoginStatus(SubForumActivity.this)) {
						forumBusiness.joinForum(fid, new DataResponseCallBack() {
							@Override
							public void onSuccess(JSONObject json) {
								Utilities.showShortToast(SubForumActivity.this,
										Utilities.getApiMsg(json));
								tvLeaveForum.setVisibility(View.VISIBLE);
								tvJoinForum.setVisibility(View.GONE);
							}

							@Override
							public void onNetworkError(Context context) {
								super.onNetworkError(context);
								onRefreshComplete();
							}

							@Override
							public void onServerError(Context context,
									JSONObject json) {
								super.onServerError(context, json);
								onRefreshComplete();
							};
						});
					}
				}

			}
		});
		// Opens a confirmation screen with request code 62; the leave request itself is sent only
		// when it returns RESULT_OK.
		tvLeaveForum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(SubForumActivity.this,
						AlertButtonActivity.class);
				i.putExtra("module_code", 62);
				startActivityForResult(i, 62);

			}
		});
	}

	private void switchDataOption(boolean isNetworkFirst, int page) {

		// A fresh local request object per call, separate from the field that pull-up reuses.
		ApiSubForum apiSubForum = new ApiSubForum();
		apiSubForum.fid = fid;
		apiSubForum.filter = currentFilter;
		apiSubForum.page = page;

		forumBusiness.getSubForumData(apiSubForum, isNetworkFirst,
				new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject subForum) {
						dismissLoadingProgress();
						onRefreshComplete();
						// Clearing before loadData makes a full load replace the list instead of
						// appending to it, and the page counter restarts so the next pull-up asks
						// for page 2.
						adapter.clear();
						indexPage = 2;
						loadData(subForum, currentFilter);
						isFirstLoading = false;
					}

					public void onNetworkError(Context context) {
						onRefreshComplete();
					};

					@Override
					public void onServerError(Context context,
							JSONObject json) {
						onRefreshComplete();
					}
				});

	}
	
	private boolean isFirstLoading = true;

	private void initView() {
		forumName = (TextView) findViewById(R.id.tv_subforum_name);
		subjectCount = (TextView) findViewById(R.id.tv_subforum_subject);
		replayCount = (TextView) findViewById(R.id.tv_subforum_reply);
		tvJoinForum = (TextView) findViewById(R.id.tv_subforum_join_forum);
		tvLeaveForum = (TextView) findViewById(R.id.tv_subforum_leave_forum);
		tvTitle = (TextView) findViewById(R.id.tv_subforum_title);

		listView = (PullToRefreshListView) findViewById(R.id.list_subforum);
		imgAvatar = (ImageView) findViewById(R.id.img_subforum_avatar);

		iv_arrow_last_post = (ImageView) findViewById(R.id.view_last_post_bottom_img);
		iv_arrow_digest = (ImageView) findViewById(R.id.view_digest_bottom_img);
		iv_arrow_reply = (ImageView) findViewById(R.id.view_reply_bottom_img);

		if(Util.isKindergarten(this)){

		}


		apiSubForum = new ApiSubForum();

		// BOTH enables pull-down for reload and pull-up for the next page.
		listView.setMode(Mode.BOTH);
		adapter = new SubForumListAdapter(this);

		adapter.setCallback(new AdapterCallBack() {

			@Override
			public void operate(int position, boolean isAddPraise) {
				// 更新状态
				updateView(position, isAddPraise);

			}

		});

		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				long currentRefreshTime = System.currentTimeMillis();
				Log.e(TAG, "触发下拉，lastRefreshTime：" + lastRefreshTime);
				Log.e(TAG, "触发下拉，currentRefreshTime：" + currentRefreshTime);
				// Reloads only when more than 1500 ms have passed since the last accepted pull;
				// e.g. an accepted pull at 10000 followed by one at 11000 just hides the spinner,
				// while one at 11600 reloads.
				if (currentRefreshTime - lastRefreshTime > 1500) {
					lastRefreshTime = currentRefreshTime;
					Log.e(TAG, "下拉成功，加载");

					switchDataOption(true, 1);

				} else {
					Log.e(TAG, "下拉失败，下拉消失");
					onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reuses the shared request object, filled with the current filter and the pending
				// page number.
				apiSubForum.fid = fid;
				apiSubForum.filter = currentFilter;
				apiSubForum.page = indexPage;
				forumBusiness.getSubForumData(apiSubForum, true,
						new DataResponseCallBack() {
							@Override
							public void onSuccess(JSONObject json) {
								onRefreshComplete();
								// Incremented before appending, so an empty page still advances
								// the counter; e.g. after pages 1 and 2 load, the next pull
								// requests page 3.
								indexPage++;
								dataAppendToAdapter(json);
							}

							public void onNetworkError(Context context) {
								onRefreshComplete();
							};

							@Override
							public void onServerError(Context context,
									JSONObject json) {
								onRefreshComplete();
							}
						});

			}

		});
		// 悬浮的
		findViewById(R.id.sub_forum_latest_post_ll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewLastPost(v);
					}
				});
		findViewById(R.id.sub_forum_essence_ll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewDigest(v);
					}
				});
		findViewById(R.id.sub_forum_last_reply_ll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewReply(v);
					}
				});
		// 返回按钮
		findViewById(R.id.btn_subforum_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// 悬浮发帖按钮
		findViewById(R.id.sub_forum_post_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						goPost(v);
					}
				});

		// 搜索按钮
		tvTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goSearch(v);
			}
		});

	}

	// 点赞成功更新view
	private void updateView(int position, boolean isAddPraise) {

		// Guards against a position outside the current list before touching the item.
		List<ThreadData> mThreadList = adapter.getDataSource();
		if (mThreadList != null && position < mThreadList.size()
				&& position >= 0) {
			ThreadData item = mThreadList.get(position);
			if (item != null) {
				// The count changes only when the flag is in the opposite state, so a repeated
				// callback does not count twice; e.g. praise "4" with ispraise "0" becomes "5" and
				// "1".
				if (isAddPraise) {
					// 点赞
					if (!Util.isNullOrNil(item.getIspraise())
							&& item.getIspraise().equals("0")) {
						item.setPraise(""
								+ (Integer.parseInt(item.getPraise()) + 1));

						item.setIspraise("1");
					}

				}
				// 取消点赞
				else {
					if (!Util.isNullOrNil(item.getIspraise())
							&& item.getIspraise().equals("1")) {
						item.setPraise(""
								+ (Integer.parseInt(item.getPraise()) - 1));

						item.setIspraise("0");

					}

				}

				updateSingleItemInListview(position);
			}

		}

	}

	/**
	 * 如果所点击的item的可见，直接跟新
	 * 
	 * @param position
	 */
	private void updateSingleItemInListview(int position) {
		// Rebinds just the affected row rather than notifying the whole adapter.
		int visibleFirstPosi = listView.getRefreshableView().getFirstVisiblePosition();
		int visibleLastPosi = listView.getRefreshableView().getLastVisiblePosition();

		// Rows are looked up one slot further than the plain offset, so child index is position -
		// first + 1; e.g. first visible 3 and position 5 use child 3.
		if (position >= (visibleFirstPosi - 1) && position < visibleLastPosi) {
			View view = listView.getRefreshableView().getChildAt(position - visibleFirstPosi + 1);
			// Passing the existing row view lets the adapter rewrite that view in place with the
			// updated praise data.
			adapter.getView(position, view, (ViewGroup) listView.getRefreshableView());
		}

	}

	/**
	 * @param subForum
	 *            子论坛数据
	 * @param filter
	 *            要进行排序的条件
	 */
	public void loadData(JSONObject subForum, String filter) {
		// Stores the filter and moves the arrow before parsing, so the tabs reflect the filter
		// even if parsing fails.
		this.currentFilter = filter; // 条件
		setForumTitle(filter);

		listView.onRefreshComplete();
		try {
			JSONObject inf = subForum.getJSONObject("inf");
			JSONObject json = inf.getJSONObject("forum");
			// The forum id is overwritten with the one returned by the server, and later requests
			// use it.
			this.fid = json.getString("fid");
			forumName.setText(json.getString("name"));
			int tCount = json.getInt("threads");
			int rCount = json.getInt("posts");
			// Shown counts are the server values scaled and truncated toward zero; e.g. 10 threads
			// shows 37 and 3 posts shows 20 (3 × 6.7 = 20.1).
			subjectCount.setText("" + (int) (tCount * 3.7));
			replayCount.setText("" + (int) (rCount * 6.7));

			// 加载头像
			String avatarUrl = json.getString("icon");
			Utilities.imageLoader.displayImage(avatarUrl, imgAvatar,
					Utilities.getAvatarOptions(true));

			// 判断当前用户是否加入论坛
			int isMember = json.getInt("ismember");
			if (isMember == 0) { // 未加入
				tvJoinForum.setVisibility(View.VISIBLE);
				tvLeaveForum.setVisibility(View.GONE);
			} else if (isMember == 1) { // 已经加入
				tvLeaveForum.setVisibility(View.VISIBLE);
				tvJoinForum.setVisibility(View.GONE);
			}

			// The thread array is converted to text and parsed by fastjson into ThreadData objects
			// before being added to the adapter.
			JSONArray jsonArray = inf.getJSONArray("threadlist");
			if (jsonArray != null) {
				List<ThreadData> list = JSON.parseArray(jsonArray.toString(),
						ThreadData.class);
				if (list != null) {
					adapter.addData(list);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void dataAppendToAdapter(JSONObject json) {
		try {
			JSONArray array = json.getJSONObject("inf").getJSONArray(
					"threadlist");
			// An empty page only shows the "all loaded" message; the adapter is left unchanged.
			int length = array.length();
			if (length == 0) {
				Utilities.showShortToast(this, getString(R.string.all_load_done));
			} else {
				List<ThreadData> datas = JSON.parseArray(array.toString(),
						ThreadData.class);
				adapter.addData(datas);
				adapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入发帖界面
	 * 
	 * @param view
	 */
	private void goPost(View view) {
		// Not logged in triggers the same registration broadcast as joining; otherwise the
		// new-post screen opens with this class's tag as "from".
		if (!Utilities.getLoginStatus(SubForumActivity.this)) {
			// 显示临时设备注册界面
			sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
		} else if (Utilities.getLoginStatus(SubForumActivity.this)) {
			Intent i = new Intent(this, ForumNewPostActivity.class);
			i.putExtra("from", TAG);
			startActivity(i);
		} else {
			Utilities.showShortToast(this,
					getString(R.string.need_login_first));
			ApplicationHolder.getInstance().getIApp()
					.goToSignActivity(this, new Intent());
		}
	}

	/**
	 * 查看成员
	 * 
	 * @param view
	 */
	public void goMember(View view) {
		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("module_code", 17);
		intent.putExtra("fid", fid);
		startActivity(intent);
	}

	/**
	 * 显示更多选项
	 * 
	 * @param view
	 */
	public void showTopOption(View view) {
		Intent intent = new Intent(this, SubForumPopActivity.class);
		intent.putExtra("module_code", 22);
		startActivityForResult(intent, 22);
	}

	/**
	 * 相册
	 * 
	 * @param view
	 */
	public void goPic(View view) {
		Intent i = new Intent(this, ForumPicActivity.class);
		i.putExtra("fid", this.fid);
		startActivity(i);
	}

	/**
	 * 搜索
	 * 
	 * @param view
	 */
	private void goSearch(View view) {
		Intent i = new Intent(this, ForumSearchActivity.class);
		i.putExtra("fid", fid);
		startActivity(i);
	}

	/**
	 * 查看精华
	 * 
	 * @param view
	 */
	private void viewDigest(View view) {
		changeForumData("digest");
	}

	/**
	 * 查看最新发布
	 * 
	 * @param view
	 */
	private void viewLastPost(View view) {
		changeForumData("lastpost");
	}

	/**
	 * 查看最新回复
	 * 
	 * @param view
	 */
	private void viewReply(View view) {
		changeForumData("reply");
	}

	/**
	 * Selecting the filter already shown does nothing; a new filter is stored before the request
	 * so the reload uses it.
	 */
	private void changeForumData(String filter) {
		if (!currentFilter.equals(filter)) {
			this.currentFilter = filter;
			setRefreshing();
			switchDataOption(true, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so cancelling either popup changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 22:
				// Request 22 returns the chosen sort filter, handled like a tab tap: reload only
				// when it differs.
				String filter = data.getStringExtra("subforum_option");
				if (!currentFilter.equals(filter)) {
					this.currentFilter = filter;
					setRefreshing();
					switchDataOption(true, 1);
				}
				break;
			case 62:
				// Request 62 is the confirmed leave; on success the buttons swap back to join.
				forumBusiness.leaveForum(fid, new DataResponseCallBack() {
					@Override
					public void onSuccess(JSONObject json) {
						Utilities.showShortToast(SubForumActivity.this,
								Utilities.getApiMsg(json));
						tvJoinForum.setVisibility(View.VISIBLE);
						tvLeaveForum.setVisibility(View.GONE);
					}

					@Override
					public void onNetworkError(Context context) {
						super.onNetworkError(context);
						onRefreshComplete();
					}

					@Override
					public void onServerError(Context context,
							JSONObject json) {
						super.onServerError(context, json);
						onRefreshComplete();
					};
				});

				break;
			}
		}
	}

	/**
	 * Exactly one arrow is shown for a known filter; an unknown filter leaves the arrows
	 * unchanged.
	 */
	public void setForumTitle(String filter) {
		if (filter.equals("lastpost")) {
			iv_arrow_last_post.setVisibility(View.VISIBLE);
			iv_arrow_digest.setVisibility(View.INVISIBLE);
			iv_arrow_reply.setVisibility(View.INVISIBLE);
		} else if (filter.equals("reply")) {
			iv_arrow_last_post.setVisibility(View.INVISIBLE);
			iv_arrow_digest.setVisibility(View.INVISIBLE);
			iv_arrow_reply.setVisibility(View.VISIBLE);
		} else if (filter.equals("digest")) {
			iv_arrow_last_post.setVisibility(View.INVISIBLE);
			iv_arrow_digest.setVisibility(View.VISIBLE);
			iv_arrow_reply.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Posted to the main thread so it can be called from any callback thread.
	 */
	private void setRefreshing() {
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing();
			}
		});
	}

	/**
	 * The refreshing state is checked at call time, and only then is the completion posted to the
	 * main thread.
	 */
	private void onRefreshComplete() {
		if (listView.isRefreshing()) {
			MyHandlerThread.postToMainThread(new Runnable() {
				@Override
				public void run() {
					listView.onRefreshComplete();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "subactivity onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "subactivity onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "subactivity onStop");
		// Cancels outstanding forum requests when the screen stops, before the base class handles
		// onStop.
		if (forumBusiness != null) {
			forumBusiness.cancelRequests();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "subactivity onDestroy");

		super.onDestroy();
	}

	@Override
	public void goBack(View view) {
		super.goBack(view);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

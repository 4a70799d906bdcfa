/*
 * Shows a forum screen with four swipeable tabs under a tab indicator: tabs 0 and 1 are
 * pull-to-refresh post lists, tab 2 is a TopicListView, and tab 3 is a pull-to-refresh list of
 * sections with a clickable footer. init builds the pages and starts a page-1 load for each list
 * tab. loadTabData maps a tab to a source code and forum id, and getForumData then either serves
 * page 1 from the app cache when not forced or calls the API. The response callbacks fill the
 * tab's adapter, record the loaded page in the list view's tag, and swap the loading indicator for
 * a tap-to-retry empty view. Praise changes reported by a post adapter are applied to the item,
 * and its visible row is redrawn in place.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.forum.ForumExpandListActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.adapter2.HomeListAdapter;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.adapter2.PostListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHotForum;
import com.brilemex.child.entity.ResultLanmu;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.TopicListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class ForumActivity extends NewBaseActivity implements View.OnClickListener{

	public static final String TAG = "childedu.ForumActivity";
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_forums;
	}

	private TopicListView mTopicListView;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private MyViewPagerAdapter mAdapter;

	/**
	 * Keyed by tab index, as is mListViews; only list tabs 0, 1 and 3 get entries, so a lookup for
	 * tab 2 returns null.
	 */
	private Map<Integer, OneDataSourceAdapter> mAdapters;
	private Map<Integer, PullToRefreshListView> mListViews;
	private ImageView mSearchIv, mAddIv;
	private Context mContext;
	/**
	 * Cache keys are this prefix plus source, "_" and page, e.g. source 00070 and page 1 give
	 * forum_list_data_00070_1.
	 */
	final private String RESULT_CACHE_KEY = "forum_list_data_";
	/**
	 * Lifetime passed to the cache on every put, 40 * 60 = 2400.
	 */
	final private int RESULT_CACHE_EXPIRE = 40 * 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderAreaGone();
		init();
	}
	/**
	 * Footer of the tab 3 list; it is made visible when a section request ends, and its clicks go
	 * to onClick.
	 */
	LinearLayout footerView;
	private String[] mTitles = new String[] { "热贴", "新贴", "话题", "栏目" };
	private void init() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mSearchIv = (ImageView) findViewById(R.id.search);
		mAddIv = (ImageView) findViewById(R.id.add);

		mSearchIv.setOnClickListener(this);
		mAddIv.setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		mListViews = new HashMap<Integer, PullToRefreshListView>();
		mAdapters = new HashMap<Integer, OneDataSourceAdapter>();
		List<View> views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// The loop index is the tab index; for tab 2 only the TopicListView is created, and it is
		// placed into the page list after the loop.
		for (int i = 0; i < mTitles.length; i++) {
			if (i == 2) {
				mTopicListView = new TopicListView(this);
				
			} else {
				final int tab = i;
				View view = inflater.inflate(R.layout.pull2refreshview, null);
				PullToRefreshListView listView = (PullToRefreshListView) view
						.findViewById(R.id.list_forum_list);
				// The tag holds the last page loaded for this tab, so 0 means nothing has loaded
				// yet.
				listView.setTag(0);
				// Starts with a non-clickable progress bar, which end() later replaces once the
				// first request finishes.
				setEmptyView(tab, listView, true);
				listView.getRefreshableView().setDivider(getResources().getDrawable(R.color.light_gray));
				listView.getRefreshableView().setDividerHeight(1);
				OneDataSourceAdapter adapter;
				// The section tab only refreshes from the top and never pages, while the post tabs
				// allow pull-down refresh and pull-up paging.
				if (i == 3) {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					footerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_fragment_forum_list_footer, null);
					listView.getRefreshableView().addFooterView(footerView);
					
					footerView.setOnClickListener(this);
					
					adapter = new HomeListAdapter(this);
				} else {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					adapter = new PostListAdapter(this);
					((PostListAdapter)adapter).setCallback(new PostListAdapter.AdapterCallBack() {
						@Override
						public void operate(int position, boolean isAddPraise) {
							updateView(position, isAddPraise);
						}
					});
				}
				mAdapters.put(tab, adapter);
				listView.setAdapter(adapter);
				listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						Log.i(TAG, "onPullDownToRefresh");
						loadTabData(tab, 1, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.i(TAG, "onPullUpToRefresh");
						// The next page comes from the tag, e.g. tag 2 loads page 3.
						loadTabData(tab, 
								((Integer)mListViews.get(tab).getTag()) + 1,
								true);
					}
				});
				mListViews.put(tab, listView);
				views.add(view);
				// Not forced, so page 1 may be served from the cache without a network request.
				loadTabData(tab, 1, false);
			}
		}
		// Pages were added in tab order 0, 1, 3, so inserting at index 2 makes the page order
		// match mTitles.
		views.add(2, mTopicListView);
		mAdapter = new MyViewPagerAdapter(mTitles, views);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setSmoothScrollingEnabled(true);
	}

	/**
	 * Does nothing for tab 3. With isFirt true it installs a non-clickable progress bar; otherwise
	 * it hides the current empty view and installs a clickable image that reloads page 1. Because
	 * of this, the empty view's clickability shows which of the two is installed, and end() relies
	 * on that.
	 */
	private void setEmptyView(final int tab, PullToRefreshListView listView, boolean isFirt) {
		if (tab != 3) {
			if (isFirt) {
				ProgressBar progressBar = new ProgressBar(this);
				progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_large));
				progressBar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));				
				listView.setEmptyView(progressBar);
				listView.getRefreshableView().getEmptyView().setClickable(false);
			} else  {
				listView.getRefreshableView().getEmptyView().setVisibility(View.GONE);
				ImageView empty = new ImageView(this);
				empty.setImageResource(R.drawable.base_empty_view);
				empty.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));				
				empty.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadTabData(tab, 1, true);
					}
				});
				listView.setEmptyView(empty);
				listView.getRefreshableView().getEmptyView().setClickable(true);
			}
		}
	}

	/**
	 * The fid is "1" for every tab except tab 3, which uses "0"; a tab outside 0 to 3 leaves
	 * source null.
	 */
	private void loadTabData(int tab, int page, boolean forceRefresh) {
		String fid = "1";
		String source = null;
		switch (tab) {
		case 0:
			source = "00070";
			break;
		case 1:
			source = "00071";
			break;
		case 2:
			source = "00074";
			break;
		case 3:
			source = "00008";
			fid = "0";
			break;
		}
		getForumData(fid, tab, page, source, forceRefresh);
	}

	/**
	 * Both callbacks are built on every call, but only the one matching the tab is used: the post
	 * callback for tabs other than 3 and the section callback for tab 3.
	 */
	private void getForumData(final String fid, final int tab, final int page, final String source, final boolean forceRefresh) {
		
	    CallBack<ResultHotForum> forumDataCallback = new CallBack<ResultHotForum>() {
				
				@Override
				public void success(ResultHotForum result) {
					// Page 1 replaces the list contents, and later pages append to them.
					if(page == 1)
						mAdapters.get(tab).clear();
					// The tag advances to the requested page even when that page came back empty,
					// so the next pull-up asks for the page after it.
					mListViews.get(tab).setTag(page);
					if (result.getInf().getThreads().size() > 0) {
						mAdapters.get(tab).addData(result.getInf().getThreads());
						// The raw response is stored only while the callback allows caching; a
						// replay from the cache turns this off so the cached data is not written
						// again.
						if (getShouldCacheResult() && ApplicationHolder.getInstance().getACache() != null){
							String rsKey = RESULT_CACHE_KEY + source + "_" + page;
							ApplicationHolder.getInstance().getACache().put(rsKey, getResult(), RESULT_CACHE_EXPIRE);
						}
					} else {
						// An empty first page shows no toast; only an empty later page reports
						// that no more data exists.
						if (page != 1) 
							Utilities.showShortToast(ForumActivity.this, "没有更多的数据了");
					}
				}
				
				@Override
				public void prepare(String url, AjaxParams params) {
					mListViews.get(tab).setRefreshing();
				}
				
				@Override
				public void failure(int retCode, AppException e) {
					Utilities.showShortToast(ForumActivity.this, e.getErrorMessage());
				}
				
				@Override
				public void end() {
					mListViews.get(tab).onRefreshComplete();
					// The swap to the retry view happens once, because after it the empty view is
					// clickable and this check fails.
					if (!mListViews.get(tab).getRefreshableView().getEmptyView().isClickable()) {
						setEmptyView(tab, mListViews.get(tab), false);
					}
				}
			};
			
			CallBack<ResultLanmu> lanmuDataCallback = new CallBack<ResultLanmu>() {
				
				@Override
				public void success(ResultLanmu result) {
					if(page == 1)
						mAdapters.get(tab).clear();
					mListViews.get(tab).setTag(page);
					if (result.getInf().getPosts().size() > 0) {
						mAdapters.get(tab).addData(result.getInf().getPosts());
						if (getShouldCacheResult() && ApplicationHolder.getInstance().getACache() != null){
							String rsKey = RESULT_CACHE_KEY + source + "_" + page;
							ApplicationHolder.getInstance().getACache().put(rsKey, getResult(), RESULT_CACHE_EXPIRE);
						}
					} else {
						if (page != 1) 
							Utilities.showShortToast(ForumActivity.this, "没有更多的数据了");
					}
				}
				
				@Override
				public void prepare(String url, AjaxParams params) {
					mListViews.get(tab).setRefreshing();
				}
				
				@Override
				public void failure(int retCode, AppException e) {
					Utilities.showShortToast(ForumActivity.this, e.getErrorMessage());
				}
				
				@Override
				public void end() {
					mListViews.get(tab).onRefreshComplete();
					// The footer appears once the section request ends, whatever its outcome.
					footerView.setVisibility(View.VISIBLE);
				}
			};
		
		
		// The cache is read only for unforced page-1 loads. Pull-to-refresh, retry taps and
		// refreshLanmu always pass forceRefresh true and go to the network.
		if (!forceRefresh && ApplicationHolder.getInstance().getACache() != null) {
				String rsKey = RESULT_CACHE_KEY + source + "_"+page;
				String cacheData = ApplicationHolder.getInstance().getACache().getAsString(rsKey);
				Log.i(TAG, "cacheKey = %s, has cacheData = %s", rsKey, cacheData != null);
				if (cacheData != null) {
					if (page == 1) {
						 if (tab != 3) {
							// If the cached text fails to parse, data is null and the method falls
							// through to a network request.
							ResultHotForum data = forumDataCallback.parseResult(cacheData);
							Log.i(TAG, "forum data hit cache %b", data != null);
							if (data != null) {
								forumDataCallback.setShouldCacheResult(false);
								forumDataCallback.success(data);
								return;
							}
						} else {
							ResultLanmu data = lanmuDataCallback.parseResult(cacheData);
							Log.i(TAG, "forum data hit cache %b", data != null);
							if (data != null){
								forumDataCallback.setShouldCacheResult(false);
								lanmuDataCallback.success(data);
								return;
							}
						}
					}
				}
		}
		Log.i(TAG, "get forum data by network");
		if (tab != 3) {
			API.getForumPageData(fid, source, page, forumDataCallback);
		} else {
			API.getLanmuData(fid, source, page, lanmuDataCallback);
		}
	}

	/**
	 * Dispatches by view id. Adding a post and opening the section footer both require login;
	 * without it a broadcast is sent instead of starting an activity.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search) {
			Intent forumSearchListIntent = new Intent(this,ForumSearchActivity.class);
			startActivity(forumSearchListIntent);
		} else if(v.getId() == R.id.add){
			if(!Utilities.getLoginStatus(mContext)){
				mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			}else{
				Intent addForumIntent = new Intent(this,ForumNewPostActivity.class);
				startActivity(addForumIntent);
			}
				
		}else if (v.getId() == R.id.footer) {
			if (!Utilities.getLoginStatus(this)) {
				this.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			}else if (!Utilities.getLoginStatus(this)) {
				ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
				Utilities.showLongToast(this, this.getString(R.string.need_login_first));				
			} else {
				Intent intentReport = new Intent(this, ForumExpandListActivity.class);
				intentReport.putExtra("module_code", "00007");
				// Opens the expanded section list with module code 00007 and request code 75.
				startActivityForResult(intentReport, 75);
			}
		}else if(v.getId() == R.id.goback) {
			finish();
		}
	}

	/**
	 * Reloads page 1 of the section tab from the network, bypassing the cache.
	 */
	public void refreshLanmu() {
		loadTabData(3, 1, true);
	}
	
	/**
	 * Only the post tabs 0 and 1 are handled. Adding praise to an item with ispraise "0" raises
	 * sumpraise and sets ispraise to "1", and removing praise reverses this. For example,
	 * sumpraise "4" with ispraise "0" and isAddPraise true becomes "5" and "1".
	 */
	private void updateView(int position, boolean isAddPraise) {
		int currentIndex = mViewPager.getCurrentItem();
		if (currentIndex < 0 || currentIndex > 1) return;
		OneDataSourceAdapter adapter0 = mAdapters.get(currentIndex);
		if (adapter0 == null || !(adapter0 instanceof PostListAdapter)) return;
		PostListAdapter adapter = (PostListAdapter)adapter0;
		
		if (position >= adapter.getDataSource().size() || position < 0) return;
		ThreadData item = adapter.getDataSource().get(position);
		if (item != null) {
			if (isAddPraise && !Util.isNullOrNil(item.getIspraise()) && item.getIspraise().equals("0")) {
				item.setSumpraise("" + (Integer.parseInt(item.getSumpraise()) + 1));
				item.setIspraise("1");
			} else if (!isAddPraise && !Util.isNullOrNil(item.getIspraise()) && item.getIspraise().equals("1")){
				item.setSumpraise("" + (Integer.parseInt(item.getSumpraise()) - 1));
				item.setIspraise("0");
			}
			// The view count rises by one on every call, whether or not the praise state changed,
			// e.g. "10" becomes "11".
			item.setViews(""+(Integer.valueOf(item.getViews())+1));
			updateSingleItemInListview(position);
		}
	}
	
	/**
	 * Redraws one row without notifying the whole adapter, and only when the row is on screen.
	 */
	private void updateSingleItemInListview(int position) {
		int current = mViewPager.getCurrentItem();
		PullToRefreshListView listview = mListViews.get(current);
		OneDataSourceAdapter adapter = mAdapters.get(current);
		if (listview != null && adapter != null) {
			int visibleFirstPosi = listview.getRefreshableView().getFirstVisiblePosition();
			int visibleLastPosi = listview.getRefreshableView().getLastVisiblePosition();
			// A data position sits one row further down the list, so the child index is position -
			// first + 1; e.g. with first visible 3, position 5 maps to child 3.
			if (position >= visibleFirstPosi - 1 && position < visibleLastPosi) {
				View view = listview.getRefreshableView().getChildAt(position - visibleFirstPosi + 1);
				adapter.getView(position, view, ((ViewGroup)listview.getRefreshableView()));
			}
		}
	}
}

/*
 * One tab of a works list. Data comes from the server, and page 1 is also cached under a key built
 * from a mode prefix, the tab code and the page number. Pull-down reloads page 1 while bypassing
 * the cache, and pull-up loads the page after mCurrentPage while mHasNextPage is set. A vote
 * changes the item in the adapter directly, drops the cached page 1 and notifies the tab activity.
 * refreshData and clearCache let the host reload or invalidate this tab.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.MediaShowAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 宝贝秀、作品秀等的一个标签页：作品列表（下拉刷新、上拉翻页），第一页缓存，点赞后更新计数；
 * 头部按钮上传作品。与StoryShowFragment同样由MediaShowTabActivity按标签创建。
 */
public class MediaShowFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "childedu.MediaShowFragment";

	/**
	 * Own works and all works use different prefixes, so their caches never mix. For example, tab
	 * code "abc", self mode, page 1 gives "cache_key_media_show_tab_self_abc_1".
	 */
	private static final String CACHE_KEY_NORMAL = "cache_key_media_show_tab_normal_";
	private static final String CACHE_KEY_SELF = "cache_key_media_show_tab_self_";
	private String mCacheKey = CACHE_KEY_NORMAL;

	private TextView mTipTv;
	private PullToRefreshListView mListView;
	private MediaShowAdapter mAdapter;
	private LinearLayout mBtnLL;
	private ImageView mTypeIv;

	private int mTypeId;
	private ResultShowTab.TabMediaShow mTabMediaShow;
	private ArrayList<ResultShowTab.TabMediaShow> mLists;
	private boolean mIsSelfPublish;
	private int mIndexPosition;
	private String mUserId;

	/**
	 * The last page the server returned with items; pull-up asks for the page after it.
	 */
	private int mCurrentPage = 1;
	private boolean mHasNextPage;
	/**
	 * Set by the host; it may stay null, and the vote handler checks for that.
	 */
	private MediaShowTabActivity.AcacheListener mAcacheListener;

	/**
	 * Used when the system recreates the fragment; then all settings come from the arguments in
	 * init().
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public MediaShowFragment() {
	}

	@SuppressLint({ "NewApi", "ValidFragment" })
	public MediaShowFragment(int typeId, ResultShowTab.TabMediaShow tabMediaShow,
			ArrayList<ResultShowTab.TabMediaShow> items, boolean isSelfPublish, int indexPosition) {
		// Constructor values act as defaults that arguments read in init() can override.
		mTypeId = typeId;
		mTabMediaShow = tabMediaShow;
		mLists = items;
		mIsSelfPublish = isSelfPublish;
		mIndexPosition = indexPosition;
	}

	public void setmAcacheListener(MediaShowTabActivity.AcacheListener acacheListener) {
		mAcacheListener = acacheListener;
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_media_show;
	}

	@Override
	public void init() {
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		mUserId = regInfo.uid;

		Bundle bundle = getArguments();
		if (bundle != null) {
			// When a bundle exists, "item" and "item_list" always replace the constructor values,
			// while key_typeid falls back to the constructor value.
			mTypeId = bundle.getInt("key_typeid", mTypeId);
			mTabMediaShow = (ResultShowTab.TabMediaShow) bundle.getSerializable("item");
			mLists = (ArrayList<ResultShowTab.TabMediaShow>) bundle.getSerializable("item_list");
			mIsSelfPublish = bundle.getBoolean("is_self_publish", false);
			mIndexPosition = bundle.getInt("position", 0);
		}
		// Chosen only after the arguments are read, because is_self_publish can change the mode.
		mCacheKey = mIsSelfPublish ? CACHE_KEY_SELF : CACHE_KEY_NORMAL;

		mTipTv = (TextView) c.findViewById(R.id.fragment_media_show_tip_tv);
		mListView = (PullToRefreshListView) c.findViewById(R.id.fragment_media_show_listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		View headerView = LayoutInflater.from(b).inflate(R.layout.fragment_media_show_headerview, null);
		mBtnLL = (LinearLayout) headerView.findViewById(R.id.fragment_media_show_headerview_ll);
		mTypeIv = (ImageView) headerView.findViewById(R.id.fragment_media_show_headerview_iv);
		// The header holds the upload button and the banner, and it scrolls with the list.
		mListView.getRefreshableView().addHeaderView(headerView);
		mBtnLL.setOnClickListener(this);

		// The adapter is set before the null check below, so an empty list still shows when there
		// is no tab.
		mAdapter = new MediaShowAdapter(b, mTypeId);
		mListView.setAdapter(mAdapter);

		// Without a tab there is no code to query, so no listeners are attached and nothing loads.
		if (mTabMediaShow == null) {
			return;
		}
		if (!Util.isNullOrNil(mTabMediaShow.getBanner_img())) {
			ImageLoader.getInstance().displayImage(mTabMediaShow.getBanner_img(), mTypeIv, Utilities.getOptions());
		}
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mTipTv.setVisibility(View.GONE);
				// Page 1 is loaded with isRefresh true, which skips the cache, and without a
				// dialog.
				getData(false, true, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// With no next page, the pull indicator is closed and a toast is shown.
						// Otherwise the next page loads, with the loading dialog.
						if (!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(b, R.string.no_more_content);
						} else {
							getData(true, false, mCurrentPage + 1);
						}
					}
				}, 50);
			}
		});

		mAdapter.setmPraiseListener(new PraiseHandler() {
			@Override
			public void onPraiseListener(String type, int medias_id, int pos, boolean refresh) {
				// pos indexes the adapter's data list, which is changed in place.
				ResultMediaShow.Medias item = mAdapter.getDataSource().get(pos);
				if (type.equals("upvote")) {
					item.setVote_count(item.getVote_count() + 1);
					// upvote_user holds comma-separated user ids. An empty value "" becomes "42",
					// and "7" becomes "7,42".
					item.setUpvote_user(Util.isNullOrNil(item.getUpvote_user()) ? mUserId : item.getUpvote_user() + "," + mUserId);
				} else if (type.equals("downvote")) {
					item.setVote_count(item.getVote_count() - 1);
					List<String> users = new ArrayList<String>();
					// Every occurrence of this user is dropped, and the count falls by one. For
					// example, "7,42,9" becomes "7,9".
					for (String u : Util.nullAsNil(item.getUpvote_user()).split(",")) {
						if (!u.equals(mUserId)) {
							users.add(u);
						}
					}
					item.setUpvote_user(TextUtils.join(",", users));
				}
				// The changed counts make the cached page 1 out of date. The host is then told
				// whether this is the first tab (index 0).
				clearCache();
				if (refresh) {
					mAdapter.notifyDataSetChanged();
				}
				if (mAcacheListener != null) {
					mAcacheListener.clearAcache(mIndexPosition == 0);
				}
			}
		});

		// The first load is posted to run after init() returns. It shows the dialog and may be
		// served from the cache.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(true, false, 1);
			}
		});
	}

	/**
	 * A cache hit is used only when not refreshing. A read error counts as a miss, and because
	 * only page 1 is ever stored, other pages always go to the server.
	 */
	private void getData(final boolean showLoading, final boolean isRefresh, final int page) {
		ResultMediaShow cacheData = null;
		try {
			cacheData = (ResultMediaShow) ApplicationHolder.getInstance().getACache().getAsObject(
					mCacheKey + mTabMediaShow.getCode() + "_" + page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cacheData != null && !isRefresh) {
			updateUIByData(cacheData, page);
			return;
		}
		API.getMediaShowInfo(Utilities.getUtypeInSchool(b), Util.isKindergarten(b), mIsSelfPublish,
				mTabMediaShow.getCode(), mTabMediaShow.getParent_id(), mTabMediaShow.isGetNewestData(), page,
				new CallBack<ResultMediaShow>() {
			@Override
			public void prepare(String key, AjaxParams ajaxParams) {
				if (showLoading) {
					showLoadingDialog("");
				}
			}

			@Override
			public void success(ResultMediaShow t) {
				// A null response changes neither the list nor the page state.
				if (t == null || t.getData() == null) {
					Log.v(TAG, "getMediaShowInfo success, but data null");
					return;
				}
				Log.i(TAG, "getMediaShowInfo success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
				if (t.getData().size() > 0) {
					// An empty page leaves mCurrentPage unchanged, so the next pull-up asks for
					// the same page again.
					mCurrentPage = t.getPage();
				}
				updateUIByData(t, page);
				if (t.getData().size() > 0 && page == 1) {
					// Only a non-empty first page is cached, with a lifetime value of 60 * 3
					// (180).
					ApplicationHolder.getInstance().getACache().put(mCacheKey + mTabMediaShow.getCode() + "_" + page, t, 60 * 3);
				}
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, "getMediaShowInfo failure; retCode = %s %s", errorNo, e.getErrorMessage());
				Utilities.showShortToast(b, e.getErrorMessage());
			}

			@Override
			public void end() {
				// Closes both the dialog and the pull indicator, whichever way the request went.
				dismissLoadingDialog();
				mListView.onRefreshComplete();
			}
		});
	}

	private void updateUIByData(ResultMediaShow t, int page) {
		List<ResultMediaShow.Medias> data = t.getData();
		// A first page, whether requested or returned, replaces the list, and the empty tip shows
		// only then. Later pages append, and only is_continue 0 clears mHasNextPage; for example,
		// page 2 with is_continue 1 leaves it true.
		if (t.getPage() == 1 || page == 1) {
			mTipTv.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
			mAdapter.clear();
			mHasNextPage = t.getIs_continue() == 1;
		} else if (t.getIs_continue() == 0) {
			mHasNextPage = false;
		}
		mAdapter.addData(data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fragment_media_show_headerview_ll) {
			// A logged-out user gets the temporary-registration broadcast. A logged-in user starts
			// the upload screen for a result under REQUEST_CODE_MEDIA_SHOW.
			if (!Utilities.getLoginStatus(b)) {
				b.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			} else {
				Intent intent = new Intent(b, ImageUploadInMediaShowActivity.class);
				intent.putExtra("key_typeid", mTypeId);
				intent.putExtra("item_list", mLists);
				b.startActivityForResult(intent, MediaShowTabActivity.REQUEST_CODE_MEDIA_SHOW);
			}
		}
	}

	/**
	 * Only the page-1 entry is removed, since it is the only page ever stored.
	 */
	public void clearCache() {
		if (mTabMediaShow != null) {
			ApplicationHolder.getInstance().getACache().remove(mCacheKey + mTabMediaShow.getCode() + "_" + 1);
		}
	}

	public void refreshData() {
		// mListView is null until init() has run, so a call made earlier does nothing. Otherwise
		// page 1 reloads with the dialog and skips the cache.
		if (mListView != null) {
			getData(true, true, 1);
		}
	}
}

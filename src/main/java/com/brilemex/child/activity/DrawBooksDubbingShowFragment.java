/*
 * Loads one tab's dubbing list page by page through getDrawBooksIndexData, keyed by the tab's
 * code. The first load is posted to the main thread, a pull down reloads page 1 from the network,
 * and a pull up asks for mCurrentPage + 1 only while mHasNextPage is set. Non-empty first pages
 * are kept in ACache, and a cached page is shown without a request unless the load is a refresh.
 * Arguments, when present, replace the constructor's values in init.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.DrawBooksAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 * 绘本配音秀（类型33、17）的一个标签页：配音作品列表，行用DrawBooksAdapter的配音秀样式（code -1：
 * 头像、孩子名、点赞数），下拉刷新、上拉翻页，第一页缓存。
 */
public class DrawBooksDubbingShowFragment extends BaseFragment {

	private static final String TAG = "childedu.DrawBooksDubbingShowFragment";
	/**
	 * The full key is the prefix, then the tab code, "_" and the page; for example, code 5 and
	 * page 1 give the prefix followed by 5_1.
	 */
	private static final String CACHE_KEY = "cache_key_draw_books_dubbing_show_tab_";

	private TextView mTipTv;
	private PullToRefreshListView mListView;
	private DrawBooksAdapter mAdapter;

	private ResultShowTab.TabMediaShow mTabMediaShow;
	private ArrayList<ResultShowTab.TabMediaShow> mLists;
	private int mIndexPosition;
	private boolean mIsHideHeader;

	/**
	 * The last page the server returned with items; a pull up asks for the one after it.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set from is_continue only when a first page arrives; later pages can only clear it.
	 */
	private boolean mHasNextPage;

	/**
	 * The framework re-creates fragments through the no-argument constructor; the fields are then
	 * filled only from the arguments.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public DrawBooksDubbingShowFragment() {
	}

	/**
	 * Values set here are lost when the framework re-creates the fragment, so init reads arguments
	 * when they exist.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public DrawBooksDubbingShowFragment(ResultShowTab.TabMediaShow tabMediaShow,
			ArrayList<ResultShowTab.TabMediaShow> items, int indexPosition, boolean isHideHeader) {
		mTabMediaShow = tabMediaShow;
		mLists = items;
		mIndexPosition = indexPosition;
		mIsHideHeader = isHideHeader;
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_media_show;
	}

	@Override
	public void init() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTabMediaShow = (ResultShowTab.TabMediaShow) bundle.getSerializable("item");
			mLists = (ArrayList<ResultShowTab.TabMediaShow>) bundle.getSerializable("item_list");
			mIndexPosition = bundle.getInt("position", 0);
			mIsHideHeader = bundle.getBoolean("is_hide_header_part", false);
		}
		mTipTv = (TextView) c.findViewById(R.id.fragment_media_show_tip_tv);
		mListView = (PullToRefreshListView) c.findViewById(R.id.fragment_media_show_listview);
		// BOTH enables pull down to refresh and pull up to load more.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new DrawBooksAdapter(b, false, false, -1);
		mListView.setAdapter(mAdapter);
		// Without a tab there is no code to load, so no listener or load is set up and the list
		// stays empty.
		if (mTabMediaShow == null) {
			return;
		}
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The empty tip is hidden during a reload; updateUIByData shows it again if page 1
				// comes back empty.
				mTipTv.setVisibility(View.GONE);
				getData(false, true, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// With no page left, the indicator is closed and a toast shown instead of
						// sending a request.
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
		// Posted, so the first load runs after init has returned.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(true, false, 1);
			}
		});
	}

	private void getData(final boolean showLoading, final boolean isRefresh, final int page) {
		ResultDrawBooksIndex cacheData = null;
		// A read error such as a failed cast leaves cacheData null, so the load falls through to
		// the network.
		try {
			cacheData = (ResultDrawBooksIndex) ApplicationHolder.getInstance().getACache().getAsObject(
					CACHE_KEY + mTabMediaShow.getCode() + "_" + page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A cached page is used for any load that is not a refresh, but only page 1 is ever
		// stored, so later pages always come from the network.
		if (cacheData != null && !isRefresh) {
			updateUIByData(cacheData, page);
			return;
		}
		API.getDrawBooksIndexData(Utilities.getUtypeInSchool(b), mTabMediaShow.getCode(), page, mIsHideHeader,
				new CallBack<ResultDrawBooksIndex>() {
			@Override
			public void prepare(String url, AjaxParams params) {
				if (showLoading) {
					showLoadingDialog("");
				}
			}

			@Override
			public void success(ResultDrawBooksIndex t) {
				// An incomplete answer changes nothing in the list.
				if (t == null || t.getData() == null || t.getData().getList() == null) {
					Log.v(TAG, "getDrawBooksIndexData success, but data null");
					return;
				}
				Log.i(TAG, "getDrawBooksIndexData success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
				// An empty page leaves mCurrentPage as it was, so the next pull up asks for the
				// same page again.
				if (t.getData().getList().size() > 0) {
					mCurrentPage = t.getPage();
				}
				updateUIByData(t, page);
				if (t.getData().getList().size() > 0 && page == 1) {
					// Only a non-empty first page is cached, with a time argument of 60 * 3.
					ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mTabMediaShow.getCode() + "_" + page, t, 60 * 3);
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "getDrawBooksIndexData failure %s", e.getErrorMessage());
				Utilities.showShortToast(b, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingDialog();
				mListView.onRefreshComplete();
			}
		});
	}

	private void updateUIByData(ResultDrawBooksIndex t, int page) {
		// A first page, by the server's page number or by the requested one, resets the list: the
		// tip shows when it is empty, the adapter is cleared, and mHasNextPage follows is_continue
		// == 1. For a later page, is_continue 0 only clears the flag; for example, page 1 with 1
		// and then page 2 with 0 stops further pull-ups after page 2.
		if (t.getPage() == 1 || page == 1) {
			mTipTv.setVisibility(t.getData().getList().size() == 0 ? View.VISIBLE : View.GONE);
			mAdapter.clear();
			mHasNextPage = t.getIs_continue() == 1;
		} else if (t.getIs_continue() == 0) {
			mHasNextPage = false;
		}
		mAdapter.addData(t.getData().getList());
	}

	public void clearCache() {
		if (mTabMediaShow != null) {
			// Removes only the page 1 entry, the only page this class stores.
			ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mTabMediaShow.getCode() + "_" + 1);
		}
	}

	public void refreshData() {
		// Does nothing before init has found the list view; a refresh always skips the cache.
		if (mListView != null) {
			getData(true, true, 1);
		}
	}
}

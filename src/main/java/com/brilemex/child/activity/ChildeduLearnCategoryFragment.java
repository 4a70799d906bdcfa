/*
 * Shows a two-pane category browser: a left list of categories and a pull-to-refresh right list
 * holding the sub-types of the selected category. init wires the views and schedules a first
 * getData(false), and each top button changes categoryType and reloads through
 * cancelRequestAndGetData. getData serves cached page data for the current type when it is
 * non-empty and the load is not forced; otherwise it requests the type from API, caches a
 * non-empty reply and passes it to updateUIByPageData. That method rebuilds both adapters and
 * toggles the empty tip, so categoryType, the adapters and tipTv are shared state between loading
 * and display.
 */
package com.brilemex.child.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class ChildeduLearnCategoryFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = "childedu.ChildeduLearnCategoryFragment";
	private static final String LEARNING_RESOURCE_TYPE = "4";// 学习资源类型
	private static final String CURRICULUM_TYPE = "5";// 精品课程类型
	private static final String SHOPPING_TYPE = "6";// 宝贝购物类型
	/**
	 * The current categoryType is appended to this prefix, so each type has its own cache entry,
	 * e.g. "categorypage_cache_key_page_data_6" for shopping.
	 */
	private static final String CACHE_KEY_LEARN_PAGE_DATA = "categorypage_cache_key_page_data_";
	private ListView leftList;
	private PullToRefreshListView rightList;
	private KindergartenSubCategoryListAdapter subAdapter;
	private KindergartenCategoryListAdapter forumMainListAdapter;
	private TextView tipTv;
	/** 当前分类类型，如宝贝购物等 */
	private String categoryType;

	@Override
	public int getLayoutID() {
		return R.layout.fragment_category;
	}

	@Override
	public void init() {
		// Default type used until a button is tapped; it also keys the first cache lookup and
		// request.
		categoryType = "3";
		tipTv = (TextView) c.findViewById(R.id.childedu_category_tip_tv);
		leftList = (ListView) c.findViewById(R.id.left_lv);
		rightList = (PullToRefreshListView) c
				.findViewById(R.id.homepage_list_lv);
		// Only pull-down reloads, and it forces a network request past the cache; pull-up does
		// nothing.
		rightList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		// The first load is posted to the main thread 40 ms later instead of running inside init.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {
			public void run() {
				getData(false);
			}
		},40);
		b.findViewById(R.id.childedu_category_shop).setOnClickListener(this);
		b.findViewById(R.id.childedu_category_resource).setOnClickListener(this);
		b.findViewById(R.id.childedu_category_curriculum).setOnClickListener(this);
	}

	private void updateUIByPageData(final ResultHomePageData forumPageData) {
		tipTv.setVisibility(View.GONE);
		// Empty or missing data clears both lists and shows the tip in their place.
		if (forumPageData == null || forumPageData.getData() == null
				|| forumPageData.getData().size() == 0) {
			forumMainListAdapter.clear();
			subAdapter.clear();
			tipTv.setVisibility(View.VISIBLE);
			return;
		}
		// 先清空数据以防数据错乱
		if (forumMainListAdapter != null)
			forumMainListAdapter.clear();
		if (subAdapter != null)
			subAdapter.clear();
		// A new adapter is built on each call, and the click listener below captures
		// forumPageData, so taps index into the list this call received.
		forumMainListAdapter = new KindergartenCategoryListAdapter(b);
		forumMainListAdapter.addData(forumPageData.getData());
		leftList.setAdapter(forumMainListAdapter);
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selected marks the highlighted row; notifyDataSetChanged redraws the left list
				// with it.
				forumMainListAdapter.selected = position;
				forumMainListAdapter.notifyDataSetChanged();
				// 获取左边类目对应的详情类目列表
				subAdapter.clear();
				subAdapter
						.addLinksTypeData(forumPageData.getData().get(position)
								.getSub_types());
				// The tip follows the tapped category: shown when it has no sub-types, hidden
				// otherwise.
				if (forumPageData.getData().get(position).getSub_types()
						.size() == 0)
					tipTv.setVisibility(View.VISIBLE);
				else
					tipTv.setVisibility(View.GONE);
			}

		});
		// 获取左边类目对应的详情类目列表
		subAdapter = new KindergartenSubCategoryListAdapter(b);
		// get(0) cannot fail here because an empty list returned earlier; the first category's
		// sub-types fill the right list by default.
		if (forumPageData.getData().get(0).getSub_types().size() == 0)
			tipTv.setVisibility(View.VISIBLE);
		subAdapter.addLinksTypeData(forumPageData.getData().get(0)
				.getSub_types());
		rightList.setAdapter(subAdapter);
	}

	private void getData(boolean forceRefresh) {
		ResultHomePageData oldData = null;
		try {
			try {
				oldData = (ResultHomePageData) ApplicationHolder.getInstance()
						.getACache()
						.getAsObject(CACHE_KEY_LEARN_PAGE_DATA + categoryType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A cache read failure leaves oldData null, so the code falls through to the network;
			// a forced refresh skips even a valid cache.
			if (!forceRefresh) {
				if (oldData != null && oldData.getData() != null && oldData.getData().size() != 0) {
					Log.i(TAG, "getData hit cache");
					updateUIByPageData(oldData);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "exception in getData %s", e.getMessage());
		}
		
		// The refresh indicator appears only when loading from the network, not on a cache hit.
		rightList.setRefreshing(); //有缓存的不用显示刷新，没有缓存就显示刷新状态
		API.schoolGetCategoryPageDataByType(new CallBack<ResultHomePageData>() {

			@Override
			public void prepare(String url, AjaxParams params) {

			}

			@Override
			public void success(ResultHomePageData t) {
				Log.i(TAG, "schoolGetCategoryPageDataByName success");
				// An empty reply is not cached and leaves the current lists in place, with only
				// the tip shown.
				if (t == null || t.getData() == null || t.getData().size() == 0) {
					Log.e(TAG, "data error or data is empty");
					tipTv.setVisibility(View.VISIBLE);
				} else {
					Log.i(TAG, "save cache " + CACHE_KEY_LEARN_PAGE_DATA + categoryType);
					// Stored with a lifetime argument of 3600; later non-forced loads of this type
					// are served from this entry.
					ApplicationHolder.getInstance()
							.getACache()
							.put(CACHE_KEY_LEARN_PAGE_DATA + categoryType, t, 3600);
					updateUIByPageData(t);
				}
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.i(TAG,
						"schoolGetCategoryPageDataByName failure:"
								+ e.getErrorMessage());
				// The toast shows the error message after a fixed prefix.
				Utilities.showShortToast(b, "获取数据失败：" + e.getErrorMessage());
			}

			@Override
			public void end() {
				// Ends the indicator that setRefreshing started.
				rightList.onRefreshComplete();
			}
		}, categoryType);
	}
	
	@Override
	public void onClick(View v) {
		// Each button sets its type and reloads; any other view id is ignored.
		if (v.getId() == R.id.childedu_category_shop) {
			categoryType = SHOPPING_TYPE;
			cancelRequestAndGetData();
		} else if (v.getId() == R.id.childedu_category_resource) {
			categoryType = LEARNING_RESOURCE_TYPE;
			cancelRequestAndGetData();
		} else if (v.getId() == R.id.childedu_category_curriculum) {
			categoryType = CURRICULUM_TYPE;
			cancelRequestAndGetData();
		}
	}

	private void cancelRequestAndGetData() {
		// Does nothing until init has set rightList; it ends any refresh in progress and hides the
		// tip, then reloads without forcing so a cached type shows at once.
		if (rightList != null) {
			rightList.onRefreshComplete();
			d();//取消请求
			tipTv.setVisibility(View.GONE);
			getData(false);
		}
	}

}

/*
 * Shows the links of one type as a pull-to-refresh list. The first load is posted and uses a
 * cached response when there is one, while a pull-down always fetches. A successful fetch is drawn
 * and stored in the cache under the prefix plus the type id. When a response has exactly one
 * entry, the activity opens that link through LinksListAdapter.handleLinkClick and finishes itself
 * instead of listing it.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class LinksActivity extends BaseActivity {
	private static final String TAG = "childedu.LinksActivity";
	private static final String CACHE_KEY = "LinksActivity_cache";
	private int mTypeId;
	private PullToRefreshListView listView;
	private LinksListAdapter listAdapter;
	private TextView headerTitleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_links);

		headerTitleTv = (TextView) findViewById(R.id.header_title);
		String listTitle = getIntent().getStringExtra("school_links_title");
		headerTitleTv.setText(Util.nullAsNil(listTitle));
		
		// Defaults to 1 when the extra is absent; it also forms the cache key.
		mTypeId = getIntent().getIntExtra("school_links_type_ids",1);

		listView = (PullToRefreshListView) findViewById(R.id.links_list_lv);
		listAdapter = new LinksListAdapter(this);
		listView.setAdapter(listAdapter);
		
		// 下拉刷新注册
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// true bypasses the cache; pull-up does nothing.
				getTypeInfo(mTypeId, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getTypeInfo(mTypeId, false);
			}
		});
	}
	/**
	 * @Description: 获取数据信息
	 * @param typeId
	 */
	private void getTypeInfo(int typeId, boolean isForce) {
		// 从缓存中获取数据
		ResultSchoolLinksType cacheData = null;
		// Any error while reading the cache is printed and treated as a miss.
		try{
			cacheData = (ResultSchoolLinksType) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + typeId);
		}catch(Exception e){
			e.printStackTrace();
		}

		if (!isForce && cacheData != null && cacheData.getData() != null) {
			Log.i(TAG, "getTypeInfo hit cache");
			updateViewByData(cacheData);
		} else {
		    // Only the first load shows the dialog; a pull-down relies on the list's refresh
		    // indicator, which every path closes with onRefreshComplete.
		    if(!isForce){
		        showCancelableLoadingProgress();
		    }
			API.schoolGetLinksSubTypes(typeId, new CallBack<ResultSchoolLinksType>() {
				@Override
				public void prepare(String url, AjaxParams params) {

				}

				@Override
				public void success(ResultSchoolLinksType result) {
					if (result != null && result.getData() != null) {
						Log.i(TAG, "getTypeInfo success");
						dismissLoadingProgress();
						if (updateViewByData(result)) {
							// Keyed by mTypeId rather than typeId, which is the same value because
							// every caller passes mTypeId.
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mTypeId, result, 86400);
						}
						
					} else {
						Log.e(TAG, "getTypeInfo resp error");
						dismissLoadingProgress();
						listView.onRefreshComplete();
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "getTypeInfo failure");
					dismissLoadingProgress();
					listView.onRefreshComplete();
				}

				@Override
				public void end() {

				}
			});
		}
	}

	/**
	 * @Description: 更新界面
	 * @param resultData
	 */
	private boolean updateViewByData(ResultSchoolLinksType resultData) {
		boolean hasData = false;
		if (resultData != null) {
			listView.onRefreshComplete();
			if (resultData.getData() != null) {
				if (resultData.getData() != null
						&& resultData.getData().size() == 1) {
					if (resultData.getData().size() == 1) {
						LinksListAdapter.handleLinkClick(resultData.getData()
								.get(0), this);
						// finish is delayed 50ms after the link is opened.
						MyHandlerThread.postToMainThreadDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 50L);
					}
				} else {
					listAdapter.setData(resultData);
					listAdapter.notifyDataSetChanged();
				}
				
				hasData = true;
			}
		}
		return hasData;
	}
}

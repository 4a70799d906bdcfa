/*
 * Shows paged goods search results for the "keyword" intent extra in a two-column pull-to-refresh
 * grid. The first load of page 1 is posted with a loading dialog. Pulling down reloads page 1, and
 * pulling up asks for mCurrentPage + 1 unless an empty page has already arrived. getData calls the
 * search API. Its success callback passes complete responses to updateUIByData, which updates the
 * paging fields and the adapter. The end callback dismisses the dialog and stops the refresh
 * indicator.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoods;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import net.tsz.afinal.http.AjaxParams;

public class SearchGoodsActivity  extends NewBaseActivity  {

	private static final String TAG = "childedu.SearchGoodsActivity";
	private Context mContext;
	private String mKeyword;
	private PullToRefreshGridView mGridView;
	private GoodsAdapter mAdapter;
	/**
	 * This is the last page that returned at least one item, so a pull-up always requests the page
	 * after it.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set to false once a page comes back empty; after that, pull-up only shows the last-page
	 * toast until a page-1 reload brings items again.
	 */
	private boolean mHasNextPage = true;
	private TextView mTipTv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_search_goods;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle("\u641c\u7d22\u5546\u54c1");
		initView();
	}
	
	private void initView(){
		mKeyword = this.getIntent().getStringExtra("keyword");
		mGridView = (PullToRefreshGridView) findViewById(R.id.search_goods_gridview);
		mTipTv = (TextView) findViewById(R.id.search_goods_tips_tv);
		GridView gridView = mGridView.getRefreshableView();
		gridView.setNumColumns(2);
		// BOTH enables both pull directions, which arrive as onPullDownToRefresh and
		// onPullUpToRefresh below.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new GoodsAdapter(mContext);
		mGridView.setAdapter(mAdapter);
		
		// Posting to the main thread queue makes the first load run after onCreate has returned,
		// not inside it.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(true, 1);
			}
		});
		
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.v(TAG, "onPullDownToRefresh");
				mTipTv.setVisibility(View.GONE);
				getData(false,1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				Log.v(TAG, "onPullUpToRefresh");
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// onRefreshComplete must still be called on this path, because no request
						// is made and no end callback would otherwise reset the pulled footer.
						if(mHasNextPage == false){
							mGridView.onRefreshComplete();
							Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
						}else{
							getData(false, mCurrentPage + 1);
						}
					}
				}, 50);
			}
		});
	}
	/**
	 * dataPage is final because the anonymous callback reads it later, when the response arrives.
	 */
	private void getData(boolean isShowDialog, final int dataPage){
		API.searchGoodsInfo(dataPage, mKeyword, new CallBack<ResultGoods>() {
			@Override
			public void prepare(String url, AjaxParams params) {
				if (isShowDialog) {
					showCancelableLoadingProgress();
				}
			}
						
			@Override
			public void success(ResultGoods t) {
				// An incomplete response is logged and dropped, leaving mCurrentPage and
				// mHasNextPage unchanged, so the next pull-up asks for the same page again.
				if (t == null || t.getData() == null ||t.getData().getBaseUrl() == null || t.getData().getGoods() == null) {
					Log.v(TAG, "searchGoodsInfo success, but data null");
					return;
				}
				
				updateUIByData(t, dataPage);
			}
			
			@Override
			public void failure(int retCode, AppException aex) {
				Log.e(TAG, "searchGoodsInfo failure, code = " + aex.getCode() + "; errormsg = " + aex.getErrorMessage());
				Utilities.showShortToast(mContext, aex.getErrorMessage());
			}
			
			@Override
			public void end() {
				dismissLoadingProgress();
				mGridView.onRefreshComplete();
			}
		});
	}
	/**
	 * Example: page 1 with 10 goods sets mHasNextPage true and mCurrentPage 1, hides the tip,
	 * clears the adapter and adds the 10. A later pull-up requests page 2. If page 2 is empty,
	 * mHasNextPage becomes false, mCurrentPage stays 1, and an empty list is appended.
	 */
	private void updateUIByData(ResultGoods t, int dataPage) {
		if (t == null || t.getData() == null || t.getData().getBaseUrl() == null || t.getData().getGoods() == null) {
			Utilities.showShortToast(mContext, R.string.no_message);
			return;
		}
		if (t.getData().getGoods().size() != 0) {
			mHasNextPage = true;
			mCurrentPage = dataPage;
		} else {
			mHasNextPage = false;
		}
		if (1 == dataPage) {
			if (t.getData().getGoods().size() == 0) {
				mTipTv.setVisibility(View.VISIBLE);
			} else {
				mTipTv.setVisibility(View.GONE);
			}
			mAdapter.clear();
		}
		// The adapter's base URL is replaced only when Util.isNullOrNil reports false for the new
		// one; otherwise the earlier value is kept.
		if (!Util.isNullOrNil(t.getData().getBaseUrl())) {
			mAdapter.setmBaseUrl(t.getData().getBaseUrl());
		}
		mAdapter.addData(t.getData().getGoods());
	}
}

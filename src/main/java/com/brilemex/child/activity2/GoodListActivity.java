/*
 * Lists redeemable goods in a pull-to-refresh list and opens GoodDetailActivity for a tapped item.
 * getData fetches pages of 10 and appends them through the adapter; the shared mPage field holds
 * the next page to request, is reset to 1 by pulling down and advances only when a non-empty page
 * arrives. The extras this screen was started with are forwarded with the chosen "goodsId" added,
 * so the detail screen also gets the "credits" value the wallet screen supplied.
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter2.GoodListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Goods;
import com.brilemex.child.entity.ResultGoodsList;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class GoodListActivity extends NewBaseActivity {
	public static final String TAG = "childedu.GoodListActivity";
	private Context mContext;
	private PullToRefreshListView mListView;
	private GoodListAdapter mAdapter;

	/**
	 * Next page to fetch, starting at 1.
	 */
	private int mPage = 1;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_good_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.integral_exchange);
		mContext = this;

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		PluginUtil.mobclickAgentEvent(this, "click_mymoneyshop");
		mAdapter = new GoodListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				getData(mPage);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up reuses mPage unchanged because success already advanced it; after the
				// first load it is 2.
				getData(mPage);
			}

		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header views, so the header count is subtracted to get
				// the adapter index, e.g. position 1 with one header is item 0.
				Goods g = mAdapter.getItem(position
						- mListView.getRefreshableView().getHeaderViewsCount());
				Bundle bundle = getIntent().getExtras();
				bundle.putString("goodsId", g.getId());
				Util.go2Activity(mContext, GoodDetailActivity.class, bundle,
						false);
			}

		});

		// The first load starts here, with a cancelable progress that end dismisses.
		showCancelableLoadingProgress();
		getData(mPage);

	}

    private void getData(final int thisPage) {
        API.getGoodsList(thisPage, 10, new CallBack<ResultGoodsList>() {
            @Override
            public void success(ResultGoodsList result) {
                if (result.getInf().getShopList().size() > 0) {
                    // The check reads mPage, not thisPage: a page-1 result clears old items so a
                    // refresh replaces the list instead of appending to it.
                    if (mPage == 1) {
                        mAdapter.clear();
                    }
                    mPage ++;
                    mAdapter.addData(result.getInf().getShopList());
                } else {
                    // An empty page 1 means no goods at all; an empty later page means every page
                    // is already loaded.
                    if (mPage == 1) {
                        Utilities.showShortToast(mContext, getResources()
                                .getString(R.string.load_empty));
                    } else {
                        Utilities.showShortToast(mContext, getResources()
                                .getString(R.string.load_full));
                    }
                }
            }

            @Override
            public void prepare(String url, AjaxParams params) {
                mListView.setRefreshing();
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                // end stops the pull animation started in prepare as well as the initial progress.
                mListView.onRefreshComplete();
                dismissLoadingProgress();
            }

        });

    }
}

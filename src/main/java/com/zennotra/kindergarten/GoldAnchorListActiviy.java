/*
 * Lists anchors from one request and refreshes them when the list is pulled down from the top.
 * Every load fetches page 1 and replaces the adapter's contents, so a refresh never appends; an
 * empty result shows the tip text. A tap sends the tapped GoldAnchorInfo under "item", which
 * GoldAnchorInfoActivity requires.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

/**
 * 金牌主播列表: tapping an anchor opens GoldAnchorInfoActivity.
 */
public class GoldAnchorListActiviy extends NewBaseActivity {
	private static final String TAG = "childedu.GoldAnchorListActiviy";

	private PullToRefreshListView mListView;
	private TextView mTipTv;
	private AnchorAdapter mAdapter;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_gold_anchor_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.gold_anchor);
		mTipTv = (TextView) findViewById(R.id.gold_anchor_list_tips_tv);
		mTipTv.setText(R.string.no_gold_anchor);
		mListView = (PullToRefreshListView) findViewById(R.id.gold_anchor_list_listview);
		// Only pull-down refresh is enabled; there is no pull-up paging.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new AnchorAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header occupies the first list position
				int dataPosition = position - 1;
				// Positions outside the data, such as the header itself at position 0, are
				// ignored.
				if (dataPosition >= 0 && dataPosition < mAdapter.getDataSource().size()) {
					Intent intent = new Intent(GoldAnchorListActiviy.this, GoldAnchorInfoActivity.class);
					intent.putExtra("item", mAdapter.getDataSource().get(dataPosition));
					startActivity(intent);
				}
			}
		});
		getData();
	}

	private void getData() {
		API.getGoldAnchorList(1, new CallBack<ResultGoldAnchorInfo>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultGoldAnchorInfo t) {
				if (t == null || t.getData() == null) {
					Log.v(TAG, "getGoldAnchorList success, but data null");
					return;
				}
				// The list is cleared before adding, so a refresh replaces the rows instead of
				// adding a duplicate page.
				mAdapter.clear();
				mAdapter.addData(t.getData());
				mAdapter.notifyDataSetChanged();
				// The tip shows only for an empty list. A response with null data returns earlier
				// and leaves the tip's visibility unchanged.
				mTipTv.setVisibility(t.getData().size() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void failure(int errorNo, AppException e) {
				// On failure the previous rows stay on screen.
				Log.e(TAG, "getGoldAnchorList failure, code = %s, errormsg = %s", e.getCode(), e.getErrorMessage());
				Utilities.showShortToast(GoldAnchorListActiviy.this, e.getErrorMessage());
			}

			@Override
			public void end() {
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Rows come straight from getDataSource, so getCount, getItem and getView all index the same
	 * list that the click handler bounds-checks.
	 */
	private class AnchorAdapter extends OneDataSourceAdapter<ResultGoldAnchorInfo.GoldAnchorInfo> {

		@Override
		public int getCount() {
			return getDataSource().size();
		}

		@Override
		public Object getItem(int position) {
			return getDataSource().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The root of item_gold_anchor must be a TextView, because the row is cast to one
				// below.
				convertView = LayoutInflater.from(GoldAnchorListActiviy.this).inflate(R.layout.item_gold_anchor, parent, false);
			}
			((TextView) convertView).setText(Util.nullAsNil(getDataSource().get(position).getAnchor_name()));
			return convertView;
		}
	}
}

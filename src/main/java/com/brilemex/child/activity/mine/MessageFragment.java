/*
 * Lists private-message conversations page by page in a pull-to-refresh list. init wires the pull
 * gestures to loadPage and then loads page 1 once: pulling down reloads page 1, and pulling up
 * loads mIndexPage. Each answer either replaces the adapter (on page 1, or when there is no
 * adapter yet) or appends its rows to the adapter's array. mIndexPage always holds the next page
 * to request.
 */
package com.brilemex.child.activity.mine;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.adapter.MinePmListAdapter;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页的“消息”标签：私信会话列表（一行一个会话，点开进 PrivateDetailActivity），下拉刷新第一页，上拉加载下一页。
 */
public class MessageFragment extends BaseFragment {

	private static final String TAG = "childedu.MessageFragment";

	private PullToRefreshListView mListView;
	private TextView mTipTv;
	private MineBusiness mMineBusiness;
	private MinePmListAdapter mAdapter;
	/**
	 * Next page to request: 1 before anything loads, 2 after a first page, then one more for each
	 * appended page.
	 */
	private int mIndexPage = 1;

	@Override
	public int getLayoutID() {
		return R.layout.pull2refreshview;
	}

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	public void init() {
		mListView = (PullToRefreshListView) mFragmentView.findViewById(R.id.list_forum_list);
		mTipTv = (TextView) mFragmentView.findViewById(R.id.tip_tv);
		mMineBusiness = new MineBusiness(getActivity());
		// BOTH enables pulling down and pulling up, which map to the two callbacks below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage(mIndexPage);
			}
		});
		loadPage(1);
	}

	private void loadPage(final int page) {
		mMineBusiness.getPmList(page, true, new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				// Ends the pull animation first, so it stops even when parsing the answer throws.
				mListView.onRefreshComplete();
				try {
					// inf 是对象，会话在它的 list 里
					JSONArray list = json.getJSONObject("inf").getJSONArray("list");
					// Page 1 always builds a fresh adapter and drops earlier pages. A later page
					// that arrives before any adapter exists is shown as the first page and sets
					// mIndexPage to 2.
					if (mAdapter == null || page == 1) {
						mAdapter = new MinePmListAdapter(getActivity(), list);
						mListView.setAdapter(mAdapter);
						mIndexPage = 2;
					} else {
						for (int i = 0; i < list.length(); i++) {
							// Appends straight into the adapter's public array. For example, after
							// pages 1 and 2 mIndexPage is 3, and this answer makes it 4.
							mAdapter.jsonArray.put(list.get(i));
						}
						mAdapter.notifyDataSetChanged();
						mIndexPage++;
					}
					// The tip shows only when the list holds no rows, for example when page 1
					// comes back empty.
					mTipTv.setText("暂时没有信息");
					mTipTv.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNetworkError(Context context) {
				// Both failure paths also end the refresh, or the list would stay in its pulling
				// state; mIndexPage is left as it is, so the next pull-up asks for the same page
				// again.
				super.onNetworkError(context);
				mListView.onRefreshComplete();
			}

			@Override
			public void onServerError(Context context, JSONObject json) {
				super.onServerError(context, json);
				mListView.onRefreshComplete();
			}
		});
	}
}

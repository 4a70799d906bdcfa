/*
 * Lists video posts in a pull-to-refresh list: pulling down reloads page 1, and pulling up fetches
 * the next page until the server reports no more. getData first tries the ACache entry keyed by
 * flag and page, and calls API.getVideoShowMsg only when told to ignore the cache or when nothing
 * is cached. Both paths end in updateUIByData, which clears the adapter for page 1 and appends for
 * later pages. The refresh listener and the network callback share mCurrentPage, mHasNextPage,
 * mIsPullDownRefresh and mLatestMsgId. The header right button opens VideoRecordActivity, and an
 * OK result reloads page 1 from the network.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.VideoShowAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultVideoShowMsg;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class VideoShowActivity extends NewBaseActivity implements OnClickListener {

	private static final String TAG = "childedu.VideoShowActivity";
	private static final String CACHE_KEY_VIDEO_SHOW = "cache_key_video_show";
	private static final int REQUEST_CODE_UPLOAD_VIDEO = 999;

	private Context mContext;
	private PullToRefreshListView mListView;
	private VideoShowAdapter mAdapter;
	private TextView mTipTv;
	private View mBottomV;

	/**
	 * Last page number the server returned with data. A pull-up requests mCurrentPage + 1.
	 */
	private int mCurrentPage = 1;
	private boolean mHasNextPage = true;
	private boolean mIsPullDownRefresh;
	private int mVideoShowFlag;
	private String mLatestMsgId; // 用户看到的最新一条的信息id,用于提示没有最新消息

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_video_show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setHeaderTitle(R.string.video_show);
		setHeaderRightButton(R.string.post_confirm, 0, this);

		initView();
		addListener();
	}

	private void initView() {
		// The flag goes into every cache key and is passed to VideoRecordActivity as
		// "video_show_flag".
		if (Util.isKindergarten(mContext)) {
			mVideoShowFlag = 2;
		} else {
			mVideoShowFlag = 1;
		}
		mLatestMsgId = "";

		mTipTv = (TextView) findViewById(R.id.video_show_tips);

		mListView = (PullToRefreshListView) findViewById(R.id.video_show_listview);
		mListView.setMode(Mode.BOTH);

		// The adapter gets the page-1 cache key, e.g. "cache_key_video_show_2_1" for a
		// kindergarten.
		mAdapter = new VideoShowAdapter(mContext, CACHE_KEY_VIDEO_SHOW + "_" + mVideoShowFlag + "_" + 1);
		mListView.setAdapter(mAdapter);

		// The first load is posted to run after onCreate returns. It may come from the cache and
		// shows the loading dialog only on a network call.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(false, 1, true);
			}
		});
	}

	private void getData(boolean ignorCache, final int dataPage, boolean needShowLoadingDlg) {
		ResultVideoShowMsg ret = null;

		try {
			// Any exception while reading the cache is printed and treated as a cache miss.
			ret = (ResultVideoShowMsg) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY_VIDEO_SHOW + "_" + mVideoShowFlag + "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// After the last page, the list is switched to pull-from-start with a "no more" footer. A
		// network load undoes both so paging works again; a cache hit does not.
		if (ignorCache || null == ret || ret.getData() == null) {
			if (mListView.getMode() == Mode.PULL_FROM_START) {
				if (mBottomV != null) {
					mListView.getRefreshableView().removeFooterView(mBottomV);
				}
				mListView.setMode(Mode.BOTH);
			}

			API.getVideoShowMsg(dataPage, new CallBack<ResultVideoShowMsg>() {
				@Override
				public void prepare(String url, AjaxParams params) {
					showCancelableLoadingProgress();
				}

				@Override
				public void success(ResultVideoShowMsg t) {
					if (t != null && t.getData() != null) {
						Log.i(TAG, "getVideoShowMsg success");
						if (t.getData().size() > 0) {
							// The page only advances when data came back, so an empty page leaves
							// the next pull-up requesting the same number.
							mCurrentPage = t.getPage();
						}
						updateUIByData(t, dataPage);

						if (t.getData().size() > 0 && dataPage == 1) { // 缓存第一页
							// Only a non-empty first page is cached, under the same key that
							// getData and the adapter use, with a lifetime of 180.
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY_VIDEO_SHOW + "_" + mVideoShowFlag + "_" + 1, t, 180);

							// mIsPullDownRefresh is true only after a pull-down. An unchanged newest
							// id means nothing new arrived.
							if (mIsPullDownRefresh && mLatestMsgId.equals(t.getData().get(0).getMsg_id())) {
								Utilities.showShortToast(mContext, R.string.no_latest_message);
							}
							// For example, if the newest id was "88" before a pull-down and is
							// "88" again, the toast says nothing new arrived.
							mLatestMsgId = t.getData().get(0).getMsg_id();
						}
					} else {
						Log.i(TAG, "getVideoShowMsg success, but data null");
					}
				}

				@Override
				public void failure(int retCode, AppException e) {
					Log.e(TAG, "getVideoShowMsg failure; retCode = " + retCode + " " + e.getErrorMessage());
					Utilities.showShortToast(mContext, e.getErrorMessage());
				}

				@Override
				public void end() {
					// Stops the pull indicator and hides the loading dialog opened in prepare.
					mListView.onRefreshComplete();
					dismissLoadingProgress();
				}
			});
		} else {
			Log.i(TAG, "getData hit cache");
			updateUIByData(ret, dataPage);
		}
	}

	private void updateUIByData(ResultVideoShowMsg t, int pageNO) {
		if (t != null && t.getData() != null) {
			// If either the server or the request says page 1, the list is rebuilt from scratch
			// and is_continue decides paging outright.
			if (t.getPage() == 1 || pageNO == 1) {
				if (t.getData().size() == 0) {
					mTipTv.setVisibility(View.VISIBLE);
				} else {
					mTipTv.setVisibility(View.GONE);
				}
				mAdapter.clear();
				if (t.getIs_continue() == 1) {
					mHasNextPage = true;
				} else {
					mHasNextPage = false;
				}
			} else {
				// On later pages, only an explicit is_continue of 0 ends paging.
				if (t.getIs_continue() == 0) {
					mHasNextPage = false;
				}
			}
			mAdapter.addData(t.getData());
		} else {
			Utilities.showShortToast(mContext, R.string.no_message);
		}
	}

	private void addListener() {
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = true;
				mTipTv.setVisibility(View.GONE);
				getData(true, 1, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;
				// Runs after a 50 ms delay. At the last page it adds the footer and allows only
				// pull-down, so it cannot fire again until a network reload restores Mode.BOTH.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						if (!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(mContext, R.string.class_album_is_last_page);

							mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
							mListView.getRefreshableView().addFooterView(mBottomV);
							mListView.setMode(Mode.PULL_FROM_START);
						} else {
							getData(true, mCurrentPage + 1, false);
						}
					}
				}, 50);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_common_right_btn) {
			Intent intent = new Intent(mContext, VideoRecordActivity.class);
			intent.putExtra("video_show_flag", mVideoShowFlag);
			startActivityForResult(intent, REQUEST_CODE_UPLOAD_VIDEO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_UPLOAD_VIDEO) {
			getData(true, 1, true);
		}
	}

}

/*
 * Shows a paged, pull-to-refresh list of daily reading messages. On start it loads page 1 after a
 * short delay, using a cached copy of page 1 when that copy holds items, and otherwise asking the
 * API. Pull-down always reloads page 1 from the network, and pull-up asks for the page after
 * mCurrentPage while more pages exist. Responses go through updateUIByData, which rebuilds the
 * list on page 1 and appends history items on later pages. It gives DailyReadAdapter both the rows
 * and the whole DailyContentMsg, which the adapter uses to place section headers.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg.ClassContentMsg;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 每日阅读列表页
 */
public class DailyReadActivity extends NewBaseActivity {
	private static final String TAG = "childedu.DailyReadActivity";
	private static final String CACHE_KEY = "daily_read_cache";

	private PullToRefreshListView mListView;
	private View mBottomV;
	private List<ClassContentMsg> mList;
	private DailyReadAdapter mAdapter;
	private Context mContext;
	/**
	 * Page number of the last response that held any items; pull-up asks for this plus one.
	 */
	private int mCurrentPage = 1;
	private boolean mIsPullUpRefresh = false;
	/**
	 * Cleared when a response's is_continue says no more pages follow; pull-up checks it before
	 * requesting.
	 */
	private boolean mHasNextPage = true;
	/**
	 * Page-1 data object kept so later pages can append their history items to it, letting the
	 * adapter see the grown list.
	 */
	private DailyContentMsg mDailyContentMsg;
	/**
	 * msg_id of the newest item from the last page-1 response, compared on the next refresh to
	 * detect that nothing new arrived.
	 */
	private int mLatestMsgId = 0;
	/**
	 * Sent to the API; set to "1" once the screen is opened with is_from_kindergarten false, and
	 * it stays so afterwards.
	 */
	private String mFromChildedu = "";
	private int mAtype = 6;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_daily_story;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(getIntent().getStringExtra("title"));
		initView();
	}

	private void initView() {
		mContext = this;

		mListView = (PullToRefreshListView)findViewById(R.id.daily_story_listview);
		mListView.setMode(Mode.BOTH);
		mList = new ArrayList<ClassContentMsg>();
		mAdapter = new DailyReadAdapter(mContext);
		mListView.setAdapter(mAdapter);

		// The first load is delayed 100 ms and shows a cancelable dialog; it passes isRefresh
		// false, so a cached page 1 may be used instead of the network.
		MyHandlerThread.postToMainThreadDelayed(new Runnable() {

			@Override
			public void run() {
				getData(false,1,true);
			}
		},100);

		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsPullUpRefresh = true;
				getData(true,1,false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsPullUpRefresh = true;
				if(!mHasNextPage){
					Utilities.showShortToast(mContext, R.string.class_album_is_last_page);

					// Completion is posted rather than called directly, so it runs after this
					// refresh callback returns.
					MyHandlerThread.postToMainThread(new Runnable() {
						@Override
						public void run() {
							mListView.onRefreshComplete();
						}
					});

					// With no next page a footer is shown and the mode drops to pull-from-start
					// only; getData removes the footer and restores BOTH on its next network
					// request.
					mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
					mListView.getRefreshableView().addFooterView(mBottomV);
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					return;
				}
				getData(true,mCurrentPage+1, false);
			}
		});
	}

	/**
	 * Cache entries are keyed per page, e.g. page 1 reads daily_read_cache_1, though only page 1
	 * is ever stored.
	 */
	private void getData(boolean isRefresh, final int dataPage, boolean isShowLoadingDlg) {
		ResultDailyMsg msg = null;
		try {
			msg = (ResultDailyMsg) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY+"_"+dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Because && binds tighter than ||, the cache is bypassed when refreshing, when nothing is
		// cached, or when both lists of the cached data are null or empty.
		if(isRefresh || msg == null ||  msg.getData() == null || (msg.getData().getHistory_msg_list()==null || msg.getData().getHistory_msg_list().size() == 0) &&
				(msg.getData().getLast_msg_list()==null || msg.getData().getLast_msg_list().size() == 0) ){

			if(isShowLoadingDlg) {
				showCancelableLoadingProgress();
			}
			
			if(mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				if(mBottomV!=null) {
					mListView.getRefreshableView().removeFooterView(mBottomV);
				}
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			// 是否来自幼儿园
			boolean mIsFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", true);
			// The school-side utype is used by default; opening with is_from_kindergarten false
			// forces utype 1 and the "1" marker.
			int utype = Utilities.getUtypeInSchool(mContext);
			if(!mIsFromKindergarten) {
				utype = 1;
				mFromChildedu = "1";
			}
			
			API.getDailyMsg(mAtype, utype, mFromChildedu, dataPage, new CallBack<ResultDailyMsg>(){

				@Override
				public void prepare(String url, AjaxParams params) {

				}

				@Override
				public void success(ResultDailyMsg t) {
					if(t != null && t.getData() != null){
						boolean hasLast = t.getData().getLast_msg_list() != null && t.getData().getLast_msg_list().size() > 0;
						boolean hasHistory = t.getData().getHistory_msg_list() != null && t.getData().getHistory_msg_list().size() > 0;
						if(hasLast || hasHistory){
							// An empty response leaves mCurrentPage unchanged, so the next pull-up
							// asks for the same page again.
							mCurrentPage = t.getPage();
						}
						updateUIByData(t, dataPage);
						
						if((hasLast || hasHistory) && dataPage==1){
							// Only page 1 with content is cached, with a lifetime argument of 15 *
							// 60 = 900.
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY+"_"+dataPage, t, 15 * 60);
							// 最新的信息ID
							ClassContentMsg latestData = null;
							// The newest item is the first of last_msg_list, or of
							// history_msg_list when the former is empty.
							if(hasLast){
								latestData = t.getData().getLast_msg_list().get(0);
							}else if(hasHistory){
								latestData = t.getData().getHistory_msg_list().get(0);
							}
							
							// If a pull refresh returns the same newest id as before, e.g. 120
							// both times, the user is told there is nothing newer.
							if(mIsPullUpRefresh && latestData != null && mLatestMsgId == latestData.getMsg_id()){
								Utilities.showShortToast(mContext, "没有更新的信息了");
							}
							if(latestData != null && !Util.isNullOrNil(latestData.getMsg_id())){
								mLatestMsgId = latestData.getMsg_id();
							}
						}
					}else{
						Log.i(TAG,"getDailyReadMsg success, but data null");
					}
				}

				@Override
				public void failure(int t, AppException strMsg) {
					Log.e(TAG,"getDailyReadMsg failure; retCode = "+t+" "+strMsg.getErrorMessage());
					Utilities.showShortToast(mContext, strMsg.getErrorMessage());
				}

				@Override
				public void end() {
					// Ends the pull animation and the loading dialog once the request finishes.
					mListView.onRefreshComplete();
					dismissLoadingProgress();
				}});
		}else{
			updateUIByData(msg, dataPage);
		}

	}

	/**
	 * Needs at least one non-null list in the response; otherwise only a no-message toast is
	 * shown.
	 */
	private void updateUIByData(ResultDailyMsg msg, final int dataPage){

		if(msg != null && msg.getData() != null && (msg.getData().getHistory_msg_list() != null || msg.getData().getLast_msg_list() != null)){
			// A page-1 response to a page-1 request replaces everything, with the last list placed
			// before the history list, the order the adapter's section headers depend on.
			if(msg.getPage() == 1 && dataPage == 1){
				mAdapter.clear();
				mList.clear();
				if(msg.getIs_continue() == 1){
					mHasNextPage = true;
				}else{
					mHasNextPage = false;
				}
				mDailyContentMsg = msg.getData();
				mAdapter.setDailyContentMsg(mDailyContentMsg);
				if(msg.getData().getLast_msg_list() != null){
					mList.addAll(UIUtil.formatMediaInfoData(msg.getData().getLast_msg_list()));
				}
				if(msg.getData().getHistory_msg_list() != null){
					mList.addAll(UIUtil.formatMediaInfoData(msg.getData().getHistory_msg_list()));
				}
				mAdapter.addData(mList);
			}else{
				// Later pages can only clear mHasNextPage, never set it.
				if(msg.getIs_continue() == 0){
					mHasNextPage = false;
				}
				// Later pages append only their history items, both to the shared mDailyContentMsg
				// and to the adapter; a page-1 load must have set mDailyContentMsg first.
				if(msg.getPage() !=1  && dataPage != 1){
					mDailyContentMsg.getHistory_msg_list().addAll(UIUtil.formatMediaInfoData(msg.getData().getHistory_msg_list()));
					mAdapter.setDailyContentMsg(mDailyContentMsg);
					mAdapter.addData(UIUtil.formatMediaInfoData(msg.getData().getHistory_msg_list()));
				}
			}

		}else{
			Utilities.showShortToast(mContext, R.string.no_message);
		}
	}
}

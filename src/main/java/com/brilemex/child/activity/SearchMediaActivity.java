/*
 * Searches audio and video by the "keyword" intent extra and shows the results page by page in a
 * pull-to-refresh list. It keeps its own mMediaList alongside the adapter so a tapped item can be
 * played together with its neighbours. A tap leads to one of three screens: a purchase prompt, a
 * lock screen, or the media player. Two receivers, registered in initView and unregistered in
 * onDestroy, reload page 1 when media is unlocked or a purchase state changes. The purchase
 * receiver also sets isPayAfter, and the next onResume uses it to start playing the item tapped
 * before paying.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyIntroduce;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SearchMediaActivity extends NewBaseActivity  {

	private static final String TAG = "childedu.SearchMediaActivity";
	private Context mContext;
	private String mKeyword;
	private PullToRefreshListView mListView;
	private DailyIntroduceListAdapter mAdapter;
	/**
	 * Same paging rules as in the goods search: this is the last page that returned items, and
	 * pull-up requests the one after it.
	 */
	private int mCurrentPage = 1;
	private boolean mHasNextPage = true;
	private TextView mTipTv;
	/**
	 * Mirrors the adapter's items. It is replaced by a new ArrayList on each page-1 load and
	 * appended to on later pages.
	 */
	private List<ResultSchoolMediaInfo.Data> mMediaList;
	private UnlockBroadcastReceiver mBroadcastReceiver;
	private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
	/**
	 * Set by VipOrMediaStateReceiver and cleared by afterPayContinuePlay.
	 */
	private boolean isPayAfter = false;
	/**
	 * -1 means no item has been tapped yet.
	 */
	private int mClickPosition = -1;
	/**
	 * The list that mClickPosition indexes, as it was at the last tap.
	 */
	private List<ResultSchoolMediaInfo.Data> mClickMediaList;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_search_media;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setHeaderTitle("\u641c\u7d22\u97f3\u89c6\u9891");
		initView();
		addListener();
	}
	
	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list's first position is taken by the pull-to-refresh header
				int pos = position - 1;
				// The tap is recorded before the checks below, so a purchase started from this tap
				// can resume at this position.
				mClickPosition = pos;
				mClickMediaList = mMediaList;
				if (mMediaList == null || mMediaList.size() == 0) {
					return;
				}
				
				ResultSchoolMediaInfo.Data item = mMediaList.get(pos);
				if (item == null) {
					return;
				}
				
				// A result of 0 means playable. A result of 1 shows the single-purchase toast, and
				// any other value shows the VIP toast. Both non-zero cases then open
				// AlertButtonActivity with the item.
				int isCanPlay = Utilities.judgeMediaCanPlay(item);
				if (isCanPlay != 0) {
					if (isCanPlay == 1) {
						Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
					} else {
						Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
					}
					
					Intent intent = new Intent(mContext, AlertButtonActivity.class);
					intent.putExtra("module_code", 85);
					intent.putExtra("item", item);
					startActivity(intent);
					
				} else {
					// Share-locked items open ShowLockActivity with the whole list and position,
					// instead of going to the player.
					if (item.isShareLocked()) {
						Intent intent = new Intent(mContext, ShowLockActivity.class);
						intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
						intent.putExtra("key_is_play_pos", pos);
						intent.putExtra("key_is_play_new", true);
						// The cast holds because updateUIByData only ever assigns ArrayList
						// instances to mMediaList.
						intent.putExtra("item", (ArrayList<ResultSchoolMediaInfo.Data>) mMediaList);
						startActivity(intent);
					} else {
						// The player gets its list through MediaApplication; the intent carries
						// only the position and the new-play flag.
						MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mMediaList,
								pos);
						Intent intent = new Intent(mContext, MediaPlayerActivity.class);
						intent.putExtra("key_is_play_pos", pos);
						intent.putExtra("key_is_play_new", true);
						startActivity(intent);
					}
				}
			}
		});
	}
	private void initView(){
		mKeyword = this.getIntent().getStringExtra("keyword");
		mListView = (PullToRefreshListView) findViewById(R.id.search_media_listview);
		mTipTv = (TextView) findViewById(R.id.search_media_tips_tv);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new DailyIntroduceListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		
		// As in initView of the goods search, the first page-1 load with a dialog runs after
		// onCreate has returned.
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData(true, 1);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mTipTv.setVisibility(View.GONE);
				getData(false,1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						// With no next page, the refresh indicator is reset here, because no
						// request, and so no end callback, follows.
						if(mHasNextPage == false){
							mListView.onRefreshComplete();
							Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
						}else{
							getData(false, mCurrentPage + 1);
						}
					}
				}, 50);
			}
		});
		
		// Both receivers are registered here and unregistered in onDestroy.
		mBroadcastReceiver = new UnlockBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("childedu.action.ACTION_UNLOCK_MEDIA");
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
		IntentFilter vipOrMediaPurchaseStateFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
		registerReceiver(mVipOrMediaStateReceiver, vipOrMediaPurchaseStateFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// afterPayContinuePlay runs on every resume but does nothing unless a purchase broadcast
		// has set isPayAfter since the last run.
		afterPayContinuePlay();
	}
	
	private void getData(boolean isShowDialog, final int dataPage){
		API.searchMediaInfo(dataPage, mKeyword, new CallBack<ResultDailyIntroduce>() {
			@Override
			public void prepare(String url, AjaxParams params) {
				if (isShowDialog) {
					showCancelableLoadingProgress();
				}
			}
						
			@Override
			public void success(ResultDailyIntroduce t) {
				// Incomplete responses are dropped without touching the paging fields or
				// mMediaList.
				if (t == null || t.getData() == null || t.getData().getMedias() == null) {
					Log.v(TAG, "searchMediaInfo success, but data null");
					return;
				}
				
				updateUIByData(t, dataPage);
			}
			
			@Override
			public void failure(int retCode, AppException aex) {
				Log.e(TAG, "searchMediaInfo failure, code = " + aex.getCode() + "; errormsg = " + aex.getErrorMessage());
				Utilities.showShortToast(mContext, aex.getErrorMessage());
			}
			
			@Override
			public void end() {
				dismissLoadingProgress();
				mListView.onRefreshComplete();
			}
		});
	}
	private void updateUIByData(ResultDailyIntroduce t, int dataPage) {
		if (t == null || t.getData() == null || t.getData().getMedias() == null) {
			Utilities.showShortToast(mContext, R.string.no_message);
			return;
		}
		if (t.getData().getMedias().size() != 0) {
			mHasNextPage = true;
			mCurrentPage = dataPage;
		} else {
			mHasNextPage = false;
		}
		if (1 == dataPage) {
			// A new list object is used rather than clearing the old one, so a list saved in
			// mClickMediaList at tap time keeps its contents after a reload.
			mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
			if (t.getData().getMedias().size() == 0) {
				mTipTv.setVisibility(View.VISIBLE);
			} else {
				mTipTv.setVisibility(View.GONE);
			}
			mAdapter.clear();
		}
		// This lets later pages be appended even if no page-1 result has created the list yet.
		if (mMediaList == null) {
			mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
		}
		// mMediaList and the adapter receive the same items in the same order, so a list position
		// maps to the same entry in both.
		mMediaList.addAll(t.getData().getMedias());
		mAdapter.addData(t.getData().getMedias());
	}
	@Override
	public void onDestroy() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		if (mVipOrMediaStateReceiver != null) {
			unregisterReceiver(mVipOrMediaStateReceiver);
		}
		super.onDestroy();
	}
	
	private class VipOrMediaStateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
				// The reload runs without a dialog, and the flag makes the next onResume continue
				// playback.
				getData(false, 1);
				isPayAfter = true;
			}
		}
	}
	
	private class UnlockBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
				// After an unlock, page 1 is reloaded with the loading dialog so items show their
				// new lock state.
				getData(true, 1);
			}
		}
	}
	
	/**
	 * Runs at most once per purchase broadcast, because the flag is cleared on every path that
	 * gets past the first check. The position is read against mMediaList as it is at resume time;
	 * if the page-1 reload has left that list too short, the list from the tap is used instead.
	 */
	private void afterPayContinuePlay() {
		if (!isPayAfter) {
			return;
		}
		if (mClickPosition == -1 || mClickMediaList == null) {
			isPayAfter = false;
			return;
		}
		// Example: a tap at position 12 in a list of 20, then the reload returns 10 items; 12 < 10
		// is false, so the 20-item list saved at tap time is used. If the reload returns 15 items,
		// 12 < 15 holds and the new list is used.
		List<ResultSchoolMediaInfo.Data> playList = mClickPosition < mMediaList.size() ? mMediaList : mClickMediaList;
		MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) playList, mClickPosition);
		Intent intent = new Intent(mContext, MediaPlayerActivity.class);
		intent.putExtra("key_is_play_pos", mClickPosition);
		intent.putExtra("key_is_play_new", true);
		startActivity(intent);
		// The flag is cleared only after the player has been started, which ends this run.
		isPayAfter = false;
	}
}

/*
 * Shows one anchor's audio items as a paged pull-to-refresh list, with the anchor id read from the
 * fragment arguments. getData asks the API for a page, and its callback hands the result to
 * updateUIByData, which either resets or appends the adapter and updates mHasNextPage and
 * mCurrentPage. A tap on an item opens a purchase alert, the unlock screen or the media player,
 * depending on the item's play state. The two receivers registered in init reload page 1 when
 * media is unlocked or a purchase state changes, and they are unregistered in onDestroy. A
 * purchase broadcast also sets isPayAfter, so the next onResume plays the item that was last
 * tapped.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.DailyIntroduceListAdapter;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 金牌讲师音频
 * The Class GoldAnchorMediaFragment.
 */
public class GoldAnchorMediaFragment extends BaseFragment {
	private static final String TAG = "childedu.GoldAnchorMediaFragment";
	
	/** The media list view. */
	private PullToRefreshListView mListView;
	
	/** The m adapter. */
	private DailyIntroduceListAdapter mAdapter;
	
	/** The m current page. */
	private int mCurrentPage = 1;
	
	/** The m has next page. */
	private boolean mHasNextPage = true;
	
	/** The m tip tv. */
	private TextView mTipTv;
	
	/** The m broadcast receiver. */
	private UnlockBroadcastReceiver mBroadcastReceiver;
	
	/** The m is pull up refresh. */
	private boolean mIsPullDownRefresh;
	
	/** The m latest media id. */
	private int mLatestMediaId;
	
	/** The m update info listener. */
	private GoldAnchorInfoActivity.UpdateInfoListener mUpdateInfoListener;
	
	/** The m anchor id. */
	private int mAnchorId;
	
	/** The m bottom v. */
	private View mBottomV;
	
	/** The m vip or media state receiver. */
	private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
	
	/** The is pay after. */
	private boolean isPayAfter = false;
	
	/** The m click position. */
	private int mClickPosition = -1;
	
	/* (non-Javadoc)
	 * @see com.brilemex.child.fragment.base.BaseFragment#getLayoutID()
	 */
	@Override
	public int getLayoutID() {
		return R.layout.fragment_gold_anchor_media;
	}
	
	/**
	 * Sets the m update info listener.
	 *
	 * @param updateInfoListener the new m update info listener
	 */
	public void setmUpdateInfoListener(GoldAnchorInfoActivity.UpdateInfoListener updateInfoListener) {
		mUpdateInfoListener = updateInfoListener;
	}
	
	/**
	 * Sets the data.
	 *
	 * @param list the new data
	 */
	public void setData(List<ResultSchoolMediaInfo.Data> list) {
		// Does nothing when called before init has created the adapter, or when given a null list.
		if (list == null || mAdapter == null) {
			return;
		}

		// Replaces the current rows rather than appending to them, and shows the tip text only
		// when the new list is empty.
		mAdapter.clear();
		mAdapter.addData(list);
		if (list.size() == 0) {
			mTipTv.setVisibility(View.VISIBLE);
		} else {
			mTipTv.setVisibility(View.GONE);
		}
	}

	/* (non-Javadoc)
	 * @see com.brilemex.child.fragment.base.BaseFragment#init()
	 */
	@Override
	public void init() {
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// If the arguments or the key are missing, mAnchorId stays 0, and 0 then goes into
			// both the cache key and the API request.
			mAnchorId = bundle.getInt("anchor_id", 0);
		}
		mTipTv = (TextView) b.findViewById(R.id.gold_anchor_media_tips_tv);
		mListView = (PullToRefreshListView) b.findViewById(R.id.gold_anchor_media_listview);

		// BOTH allows pull-down to reload page 1 and pull-up to load the next page. Pull-up is
		// switched off (PULL_FROM_START) when the list is empty or fully loaded, and getData turns
		// it back on.
		mListView.setMode(Mode.BOTH);
		mAdapter = new DailyIntroduceListAdapter(b);
		mAdapter.setmDescVisible(true);
		mListView.setAdapter(mAdapter);

		mTipTv.setText(R.string.no_audio);

		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// This flag is read in the success callback to compare first media ids, and in
				// updateUIByData to decide whether anchor info is pushed to the listener.
				mIsPullDownRefresh = true;
				mTipTv.setVisibility(View.GONE);
				getData(true, false, 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;

				MyHandlerThread.postToMainThreadDelayed(new Runnable() {

					@Override
					public void run() {
						// At the end of the list this stops the spinner, shows a toast, adds a
						// no-more footer and disables pull-up. The footer stays until the next
						// getData call removes it.
						if (!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(b,
									R.string.class_album_is_last_page);
							mBottomV = View.inflate(b, R.layout.homepage_data_no_more, null);
							mListView.getRefreshableView().addFooterView(mBottomV);
							mListView.setMode(Mode.PULL_FROM_START);
						} else {
							// Asks for the page after the last non-empty one, because mCurrentPage
							// only moves forward when the server returns items.
							getData(true, false, mCurrentPage+1);
						}
					}
				}, 50);
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // List positions are one ahead of adapter indices, so position 3 maps to item 2.
			    // Positions outside the data, such as the footer, are ignored.
			    int audio_pos = position - 1;
                if (audio_pos < 0 || audio_pos >= mAdapter.getDataSource().size()){
                    return;
                }
				ResultSchoolMediaInfo.Data item = mAdapter.getDataSource().get(audio_pos);
				if (item == null){
					return;
				}
				mClickPosition = audio_pos;
				// 0: playable, 1: needs single purchase, otherwise needs VIP
				int canPlay = Utilities.judgeMediaCanPlay(item);

				int toastResId;
				if(canPlay != 0){
					if(canPlay == 1){
						toastResId = R.string.single_buy_to_watch_tip;
					}else{
						toastResId = R.string.open_vip_to_watch_tip;
					}

					Utilities.showShortToast(b, toastResId);

					// Shown for both the single-purchase and the VIP case. The tapped item is
					// passed so the alert can act on it.
					Intent intent = new Intent(b, AlertButtonActivity.class);
					intent.putExtra("module_code", 85);
					intent.putExtra("item", item);
					startActivity(intent);
				}
				else if(item.isShareLocked()){//分享解锁，等待解锁， 还给相关提示
					// The unlock screen gets the whole current list plus the tapped index, not
					// only the item.
					Intent intent = new Intent(b, ShowLockActivity.class);
					intent.putExtra("key_is_play_pos", audio_pos);
					intent.putExtra("key_is_play_new", true);
					intent.putExtra("item", (ArrayList) mAdapter.getDataSource());
					startActivity(intent);
				}else {
					//免费且未锁， 则直接播放
					MediaApplication.getInstance(b).setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), audio_pos);
					// MediaApplication must receive the list and position before the player
					// starts, since only the index goes in the intent.
					Intent intent = new Intent(b, MediaPlayerActivity.class);
					intent.putExtra("key_is_play_pos", audio_pos);
					intent.putExtra("key_is_play_new", true);
					startActivity(intent);
				}
			}
		});
		//注册解锁专辑广播
		mBroadcastReceiver = new UnlockBroadcastReceiver();
		IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
		// Each call to init registers a fresh receiver, and onDestroy unregisters only the last
		// one stored in each field.
		b.registerReceiver(mBroadcastReceiver, filter);
		
		//注册vip或钱包内购买单专辑的广播
		mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
		IntentFilter vipStateFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
		b.registerReceiver(mVipOrMediaStateReceiver, vipStateFilter); 
	}

	/**
	 * Gets the data.
	 *
	 * @param ignoreCache the ignore cache
	 * @param showLoadingDlg the show loading dlg
	 * @param getPage the get page
	 */
	private void getData(final boolean ignoreCache,
			final boolean showLoadingDlg, final int getPage) {

		ResultGoldAnchorPerson cacheInfo = null;
		try {
			// Cache entries are keyed by anchor id and page, for example anchor 12 page 1 gives
			// "..._12_1". Any read error is only printed, which leaves cacheInfo null.
			cacheInfo = (ResultGoldAnchorPerson) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_gold_anchor_info_" + mAnchorId + "_" + getPage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every call in this class passes ignoreCache true, so this branch never runs here. On a
		// cache hit the network request still follows.
		if (!ignoreCache && cacheInfo != null && cacheInfo.getData() != null && cacheInfo.getData().getMedia_list() != null) {
			// load from cache
			Log.i(TAG, "getData hit cache");
			updateUIByData(cacheInfo, getPage);
		}

		// Reverses the end-of-list state before any fetch, so a reload of page 1 lets pull-up work
		// again.
		if(mListView.getMode() == Mode.PULL_FROM_START){
			if(mBottomV != null){
				mListView.getRefreshableView().removeFooterView(mBottomV);
			}
			mListView.setMode(Mode.BOTH);
		}

		API.getGoldAnchorInfo(mAnchorId, getPage, new  CallBack<ResultGoldAnchorPerson>(){

			@Override
			public void prepare(final String url, final AjaxParams params) {
				if (showLoadingDlg) {
					GoldAnchorMediaFragment.this.showLoadingDialog("");
				}
			}

			@Override
			public void success(ResultGoldAnchorPerson result) {
                if(result != null && result.getData() != null && result.getData().getMedia_list() != null) {
					Log.i(TAG, "getGoldAnchorMediaList success, page=%s, is_continue=%s", result.getData().getPage(), result.getData().getIs_continue());
					
					// An empty page leaves mCurrentPage unchanged, so the next pull-up asks for
					// the same page number again.
					if(result.getData().getMedia_list().size()>0){
						mCurrentPage = result.getData().getPage();
					}

					updateUIByData(result, getPage);

					if(result.getData().getMedia_list().size()>0){
						if(getPage == 1) {
							Log.i(TAG, "save cache cache_key_gold_anchor_info");
							// Only non-empty page 1 results are cached, with 7200 passed as the
							// save time.
							ApplicationHolder.getInstance().getACache().put("cache_key_gold_anchor_info_" + mAnchorId + "_" + getPage, result, 7200);
							// mLatestMediaId starts at 0. If a pull-down brings back the same
							// first media id as the previous page-1 load, a no-new-items toast is
							// shown.
							if(mIsPullDownRefresh && mLatestMediaId == result.getData().getMedia_list().get(0).getMedia_id()){
								Utilities.showShortToast(b, R.string.no_latest_message);
							}
							mLatestMediaId = result.getData().getMedia_list().get(0).getMedia_id();
						}
					}
				}else{
					Log.v(TAG, "getGoldAnchorMediaList data error");
				}
			}

			@Override
			public void failure(int errorNo, AppException e){
				Log.v(TAG, "getGoldAnchorInfo failure, code = " + e.getCode() + ", errormsg = " + e.getErrorMessage());
				Utilities.showShortToast(b, e.getErrorMessage());
			}

			@Override
			public void end() {
				// Runs after success or failure, so the dialog and the refresh spinner are cleared
				// either way.
				dismissLoadingDialog();
				mListView.onRefreshComplete();
			}

		});
	}
	
	/**
	 * Update ui by data.
	 *
	 * @param data the data
	 * @param page the page
	 */
	private void updateUIByData(ResultGoldAnchorPerson data, int page) {
		// Cached or fetched data without a media list leaves the list untouched and only shows a
		// toast.
		if(data == null || data.getData() == null || data.getData().getMedia_list() == null){
			Utilities.showShortToast(b, R.string.no_message);
			return;
		}
		
		if(page == 1) {
			// Registers the page-1 cache key with MediaCacheManager, whether the data came from
			// the cache or the network.
			MediaCacheManager.getInstance().addMediaCache("cache_key_gold_anchor_info_" + mAnchorId + "_" + page);
		}

		// This reduces to server page 1 or requested page 1, and either one resets the list. For
		// example, requesting page 1 and getting page 2 back still clears the adapter.
		if (data.getData().getPage() == 1 || (data.getData().getPage() != 1 && page == 1)) {
			
			if(data.getData().getMedia_list().size()==0){
				mTipTv.setVisibility(View.VISIBLE);
				mListView.setMode(Mode.PULL_FROM_START);
			}else{
				mTipTv.setVisibility(View.GONE);
				mListView.setMode(Mode.BOTH);
			}
			mAdapter.clear();
			// is_continue 1 means more pages exist. Any other value ends paging.
			if (data.getData().getIs_continue() == 1) {
				mHasNextPage = true;
			} else {
				mHasNextPage = false;
			}
		} else if (data.getData().getIs_continue() == 0) {
			mHasNextPage = false;
		}

		mAdapter.addData(data.getData().getMedia_list());
		if(mIsPullDownRefresh) {
			// setmUpdateInfoListener must be called before a pull-down result arrives, because the
			// listener is used here without a null check.
			mUpdateInfoListener.updateAnchorInfo(data.getData().getAnchor());
		}
	}
	
	/**
	 * After pay continue play.
	 */
	private void afterPayContinuePlay() {
		// mClickPosition indexes the adapter's current list, which by now may have been replaced
		// by the reload the purchase broadcast triggered.
		if(isPayAfter && mClickPosition != -1){
			MediaApplication.getInstance(b).setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), mClickPosition);
			Intent intent = new Intent(b, MediaPlayerActivity.class);
			intent.putExtra("key_is_play_pos", mClickPosition);
			intent.putExtra("key_is_play_new", true);
			startActivity(intent);
		}
		// Cleared on every resume, so a purchase only resumes playback once.
		isPayAfter = false;
		
	}
	
	/* (non-Javadoc)
	 * @see com.brilemex.child.fragment.base.BaseFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		afterPayContinuePlay();
	}
	
	/**
	 * The Class UnlockBroadcastReceiver.
	 */
	private class UnlockBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An unlock reloads page 1 with a loading dialog, so the item's lock state is
			// refreshed.
			if(intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")){
				// reload and update data
				getData(true, true, 1);
			}
		}
	}
	
	
	/**
	 * The Class VipOrMediaStateReceiver.
	 */
	private class VipOrMediaStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")){
				// reload and update data
				getData(true, false, 1);
				// Set after the reload request. onResume reads it to start playback of the tapped
				// item.
				isPayAfter = true;
			}
			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.brilemex.child.fragment.base.BaseFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		
		// The null checks make onDestroy harmless when init never registered the receivers.
		if (mBroadcastReceiver != null) {
			b.unregisterReceiver(mBroadcastReceiver);
		}

		if(mVipOrMediaStateReceiver != null){
			b.unregisterReceiver(mVipOrMediaStateReceiver);
		}
		
		super.onDestroy();
	}
}

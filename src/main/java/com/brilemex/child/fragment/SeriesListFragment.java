/*
 * Lists a series' media items and starts playback when an item is tapped. init reads the series
 * item, posts an initial load and makes pull-down force a network reload. getData uses a
 * per-series cache entry before calling the API. A network result updates the list, is cached for
 * 3600 seconds and is passed in full to the listener. Tapping an item either plays it or shows a
 * purchase or VIP prompt. The tapped position and list are kept, so after setIsPayAfter(true) the
 * next onResume starts that item.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.CurriculumListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class SeriesListFragment extends BaseFragment {
	private static final String TAG = "childedu.SeriesListFragment";
	
	private ResultSchoolMediaInfo.Data mItem;
	private TextView mTipTv;
	private PullToRefreshListView mListView;
	private CurriculumListAdapter mAdapter;
	
	/**
	 * Set from outside through setIsPayAfter; afterPayContinuePlay reads it on resume and always
	 * clears it.
	 */
	private boolean isPayAfter = false;
	/**
	 * -1 means no item has been tapped yet, and afterPayContinuePlay does nothing in that case.
	 */
	private int mClickPosition = -1;
	List<ResultSchoolMediaInfo.Data> mMediaList;
	private int mTypeId;

	@Override
	public int getLayoutID() {
		return R.layout.fragment_curriculum_list;
	}
	
	private MediaSeriesDetailActivity.UpdateInfoListener mUpdateInfoListener;

	public void setmUpdateInfoListener(
			MediaSeriesDetailActivity.UpdateInfoListener mUpdateInfoListener) {
		this.mUpdateInfoListener = mUpdateInfoListener;
	}

	@Override
	public void init() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mItem = (ResultSchoolMediaInfo.Data) bundle.getSerializable("item");
			mTypeId = bundle.getInt("type_id", 0);
		}

		mTipTv = (TextView) mRootView.findViewById(R.id.curriculum_list_tip_tv);
		mListView = (PullToRefreshListView) mRootView
				.findViewById(R.id.curriculum_list_listview);
		// Only pull-down is enabled; the pull-up callback is empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new CurriculumListAdapter(mContext);
		mListView.setAdapter(mAdapter);

		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				// The first load is not forced, so a cached list is shown without a network call.
				getData(false,true);
			}
		});

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData(true,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		addListener();
	}

	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position_, long id) {
				
				// 点击位置减去1得到数据下标
				int position = position_ - 1;
				
				ArrayList<ResultSchoolMediaInfo.Data> mMedias = (ArrayList<ResultSchoolMediaInfo.Data>) mAdapter.getDataSource();
				if(mMedias != null && mMedias.size() != 0)
				{
					// The position and list are saved before the play check, so they are still
					// there if the purchase path later leads to afterPayContinuePlay.
					mClickPosition = position;
					mMediaList = mMedias;
					
					// The row reported as position_ 1 maps to data index 0.
					ResultSchoolMediaInfo.Data item = mMedias.get(position);
					if (item != null) {
						// Code 0 means the item can play. Code 1 shows the single-purchase tip and
						// any other code the VIP tip, and both open AlertButtonActivity with
						// module code 85 and the item.
						int code = Utilities.judgeMediaCanPlay(item);
						if (code == 0) {
							// The player gets the whole list and the start index, both through
							// MediaApplication and as intent extras.
							MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMedias, position);
							Intent intent = new Intent(mContext, MediaPlayerActivity.class);
							intent.putExtra("key_is_play_pos", position);
							intent.putExtra("key_is_play_new", true);
							intent.putExtra("school_links_type_ids", item.getResource_type());
							mContext.startActivity(intent);
						} else {
							if(code == 1)
								Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
							else
								Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);

							Intent intent = new Intent(mContext, AlertButtonActivity.class);
							intent.putExtra("module_code", 85);
							intent.putExtra("item", item);
							startActivity(intent);
						}
					}
				}
				else
				{
					Utilities.showShortToast(mContext, "亲，不好意思，视频列表为空");
				}
				
			}
		});
	}

	/**
	 * isForceRefresh skips the cache and showProgressDialog controls the loading dialog; the cache
	 * key is the prefix plus the series id, with no page suffix.
	 */
	private void getData(final boolean isForceRefresh, final boolean showProgressDialog) {
		ResultSchoolTypeInfoWithMedias resultFromCache = null;
		try {
			// Any exception while reading the cache is printed and treated as a miss.
			resultFromCache = (ResultSchoolTypeInfoWithMedias) ApplicationHolder
					.getInstance().getACache()
					.getAsObject("cache_recommend_vip_detail_"+mItem.getSeries_id());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The network is used when forced, when nothing is cached, or when the cached result has
		// no data.
		if (isForceRefresh || resultFromCache == null
				|| resultFromCache.getData() == null) {
			API.getSeriesDetailInfo(Utilities.getUtypeInSchool(mContext), mItem.getSeries_id(),
					new CallBack<ResultSchoolTypeInfoWithMedias>() {

						@Override
						public void prepare(String where, AjaxParams params) {
							if (showProgressDialog) {
								showLoadingDialog("");
							}
						}

						@Override
						public void success(
								ResultSchoolTypeInfoWithMedias mResultGrade) {
							if (mResultGrade != null
									&& mResultGrade.getData() != null) {
								Log.v(TAG, "getRecommendVipDetailInfo success");

								// The list is updated before caching, and the result is stored for
								// 3600 seconds and then passed to the listener.
								updateUIByData(mResultGrade);

								ApplicationHolder
										.getInstance()
										.getACache()
										.put("cache_recommend_vip_detail_"+mItem.getSeries_id(), mResultGrade,
												3600);
								if(mUpdateInfoListener != null)
									mUpdateInfoListener.updateVipRecommendDetailInfo(mResultGrade);
							} else {
								Log.v(TAG,
										"getRecommendVipDetailInfo success, but data null");
							}
						}

						@Override
						public void failure(int errorNo, AppException e) {
							Log.e(TAG, "getRecommendVipDetailInfo failure, code = "
									+ e.getCode() + "; errormsg = "
									+ e.getErrorMessage());
							
							// On failure the server's message is toasted and the list keeps what
							// it already shows.
							Utilities.showShortToast(mContext,
									e.getErrorMessage());
						}

						@Override
						public void end() {
							// end runs after success or failure, closing the dialog and the
							// pull-to-refresh indicator.
							dismissLoadingDialog();
							mListView.onRefreshComplete();
						}
					});

		} else {
			Log.v(TAG, "get ResultRecommendVipDetail hit cache");
			updateUIByData(resultFromCache);
		}
	}

	private void updateUIByData(ResultSchoolTypeInfoWithMedias result) {
		if (result != null && result.getData() != null
				&& result.getData().getMedias()!=null) {
			//添加列表item缓存
			MediaCacheManager.getInstance()
					.addMediaCache("cache_recommend_vip_detail_"+mItem.getSeries_id());
			// Each load replaces the adapter's contents, so repeated refreshes do not duplicate
			// rows.
			mAdapter.clear();
		
			mAdapter.addData(result.getData().getMedias());
			
			//判断有没有课程列表数据
			if (result.getData().getMedias().size() == 0){
				// The empty tip is shown only when the media list exists but has no entries.
				mTipTv.setVisibility(View.VISIBLE);
			}else{
				mTipTv.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//续播处理
		afterPayContinuePlay();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void afterPayContinuePlay() {
		// Playback resumes only when a payment flag was set and an item had been tapped; the flag
		// is cleared on every resume so a later resume does not replay.
		if(isPayAfter == true && mClickPosition != -1)
		{
			MediaApplication.getInstance(mContext).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mMediaList, mClickPosition);
			Intent intent = new Intent(mContext, MediaPlayerActivity.class);
			intent.putExtra("key_is_play_pos", mClickPosition);
			intent.putExtra("key_is_play_new", true);
			startActivity(intent);
		}
		isPayAfter = false;
	}

	/**
	 * Call with true before this fragment resumes to have the remembered item start playing.
	 */
	public void setIsPayAfter(boolean isPayAfter) {
		this.isPayAfter = isPayAfter;
	}

	public boolean getIsPayAfter() {
		return isPayAfter;
	}
}

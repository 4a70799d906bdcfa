/*
 * Shows the comments for one media series, page by page, along with its favorable rate. init reads
 * the series item from the arguments, builds the adapter and posts an initial page-1 load to the
 * main thread. Pull-down, the adapter's update callback and an OK result from the comment screen
 * each reload page 1 from the network. getData tries a cache entry keyed by series id and page
 * before calling the API, and updateUIByData fills the adapter, tracks whether more pages follow
 * and forwards the rate to the registered listener. Pull-up does nothing, and every call in this
 * class asks for page 1.
 */
package com.brilemex.child.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.CurriculumCommentActivity;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.adapter.CurriculumCommentAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMediaCommentInATypeId;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class SeriesCommentFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "childedu.SeriesCommentFragment";
	/**
	 * onActivityResult matches this code to reload the comments when the comment screen returns
	 * RESULT_OK.
	 */
	private static final int REQUEST_CODE_COMMENT = 111;

	private ResultSchoolMediaInfo.Data mItem;
	private TextView mTipTv;
	private TextView mGoodRateTv;
	private PullToRefreshListView mListView;
	private CurriculumCommentAdapter mAdapter;
	
	private int mCurrentPage = 1;
	/**
	 * Follows the last response's is_continue flag: a first-page result sets it either way, while
	 * a later page can only clear it.
	 */
	private boolean mHasNextPage = true;
	
	private MediaSeriesDetailActivity.UpdateInfoListener mUpdateInfoListener;

	/**
	 * The listener gets the favorable rate each time data is shown; if none is set, the rate is
	 * only written to mGoodRateTv.
	 */
	public void setmUpdateInfoListener(MediaSeriesDetailActivity.UpdateInfoListener mUpdateInfoListener) {
		this.mUpdateInfoListener = mUpdateInfoListener;
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_curriculum_comment;
	}

	@Override
	public void init() {
		// init, getData and onClick call mItem.getSeries_id() directly, so the "item" argument
		// must be present.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mItem = (ResultSchoolMediaInfo.Data) bundle.getSerializable("item");
		}

		mTipTv = (TextView) mRootView.findViewById(R.id.curriculum_comment_tip_tv);
		mGoodRateTv = (TextView) mRootView.findViewById(R.id.curriculum_comment_good_rate_tv);
		mListView = (PullToRefreshListView) mRootView.findViewById(R.id.curriculum_comment_listview);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The adapter gets the same key prefix that getData extends with "_" and the page number.
		mAdapter = new CurriculumCommentAdapter(mContext, mItem.getSeries_id(), "cache_recommend_vip_detail_"+mItem.getSeries_id());
		mAdapter.setmUpdateListener(new UpdateListener() {
			
			@Override
			public void onUpdate() {
				// A reload requested by the adapter skips the cache and shows the progress dialog.
				getData(true,true,1);
			}
		});
		mListView.setAdapter(mAdapter);

		// The first load is not forced, so a cached page 1 is shown without a network call.
		MyHandlerThread.postToMainThread(new Runnable() {

			@Override
			public void run() {
				getData(false,true,1);
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The tip is hidden while refreshing; updateUIByData shows it again if page 1 is
				// still empty.
				mTipTv.setVisibility(View.GONE);
				getData(true,false,1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		addListener();
	}
	
	/**
	 * isForceRefresh bypasses the cache, showProgressDialog controls the loading dialog in
	 * prepare, and page selects both the cache key and the API page.
	 */
	private void getData(final boolean isForceRefresh,final boolean showProgressDialog, final int page) {
		ResultMediaCommentInATypeId resultFromCache = null;
		try {
			// Any exception while reading the cache is printed and treated as a cache miss.
			resultFromCache = (ResultMediaCommentInATypeId) ApplicationHolder
					.getInstance().getACache()
					.getAsObject("cache_recommend_vip_detail_"+mItem.getSeries_id()+"_"+page);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The network is used when forced, when nothing is cached, or when the cached result has
		// no data.
		if (isForceRefresh || resultFromCache == null
				|| resultFromCache.getData() == null) {
			API.getMediaCommentsInASeriesId(Utilities.getUtypeInSchool(mContext), mItem.getSeries_id(), page,
					new CallBack<ResultMediaCommentInATypeId>() {

						@Override
						public void prepare(String where, AjaxParams params) {
							if (showProgressDialog) {
								showLoadingDialog("");
							}
						}

						@Override
						public void success(
								ResultMediaCommentInATypeId mResultGrade) {
							if (mResultGrade != null
									&& mResultGrade.getData() != null) {
								Log.v(TAG, "getMediaCommentsInAType success");
								
								// The current page is only advanced by a response that actually
								// has comments.
								if(mResultGrade.getData().getComments().size()>0){
									mCurrentPage = mResultGrade.getPage();
								}

								// Only page 1 is cached, for 3600 seconds; for series 7 the key is
								// "cache_recommend_vip_detail_7_1". An empty page 1 removes the
								// entry, so a later unforced load fetches again instead of reusing
								// an older list.
								if (page == 1) {
									if(mResultGrade.getData().getComments().size()>0){
										ApplicationHolder
										.getInstance()
										.getACache()
										.put("cache_recommend_vip_detail_"+mItem.getSeries_id()+"_"+page, mResultGrade,
												3600);
									}else{
										ApplicationHolder
										.getInstance()
										.getACache()
										.remove("cache_recommend_vip_detail_"+mItem.getSeries_id()+"_"+page);
									}
									
								}

								updateUIByData(mResultGrade,page);
							} else {
								Log.v(TAG,
										"getMediaCommentsInAType success, but data null");
							}
						}

						@Override
						public void failure(int errorNo, AppException e) {
							Log.e(TAG, "getMediaCommentsInAType failure, code = "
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
			updateUIByData(resultFromCache,page);
		}
	}
	
	private void addListener() {
		mRootView.findViewById(R.id.curriculum_comment_input_comment_btn)
			.setOnClickListener(this);
	}
	
	private void updateUIByData(ResultMediaCommentInATypeId result,int page) {
		if (result != null && result.getData() != null
				&& result.getData().getComments()!=null) {
			
			// A first page, whether requested as page 1 or reported as page 1, replaces the
			// adapter's contents; any other page is appended. is_continue 1 means more pages
			// exist.
			if(page == 1 || result.getPage()==1){
				// 判断有没有课程评论数据
				if (result.getData().getComments().size() == 0) {
					mTipTv.setVisibility(View.VISIBLE);
				} else {
					mTipTv.setVisibility(View.GONE);
				}
					
				mAdapter.clear();
				
				if(result.getIs_continue() == 1){
					mHasNextPage = true;
				}else{
					mHasNextPage = false;
				}
			}else{
				if(result.getIs_continue() == 0){
					mHasNextPage = false;
				}
			}
			
			mAdapter.addData(result.getData().getComments());

			// The rate is shown with a suffix, so 95 becomes "95%好评".
			mGoodRateTv.setText(result.getData().getFavorable_rate() + "%好评");
			if (mUpdateInfoListener != null)
				mUpdateInfoListener.updateFavorableRate(result.getData().getFavorable_rate());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.curriculum_comment_input_comment_btn) {
			Intent intent = new Intent(mContext, CurriculumCommentActivity.class);
			// The comment screen needs the series id; its result comes back through
			// onActivityResult with REQUEST_CODE_COMMENT.
			intent.putExtra("series_id", mItem.getSeries_id());
			startActivityForResult(intent, REQUEST_CODE_COMMENT);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "resultCode = "+resultCode+"; requestCode = "+requestCode);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_COMMENT) {
			getData(true,true, 1);
		}
	}
	
	/**
	 * init implements this so the adapter can ask the fragment to reload page 1.
	 */
	public interface UpdateListener{
		public void onUpdate();
	}
	
}

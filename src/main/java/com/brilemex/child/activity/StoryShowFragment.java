/*
 * Shows one story-show tab as a pull-to-refresh list of media items. Its banner header opens a
 * recording screen, and tapping an item starts the media player. init builds the views in initView
 * and only then runs addListener, which attaches to views that initView created. getData serves a
 * page from the shared cache unless a refresh is requested, otherwise it calls the API.
 * updateUIByData feeds the adapter, while generateMediaList keeps a player list in the same order.
 * Praise events edit vote data in place, write page 1 back to the cache and redraw one row.
 */
package com.brilemex.child.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.adapter.StoryShowAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PraiseHandler;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.HomeworkRecordingActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class StoryShowFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "childedu.StoryShowFragment";
		
	private TextView mTipTv;
	private PullToRefreshListView mListView;
	private StoryShowAdapter mAdapter;
	
	private LinearLayout mBtnLL;
	
	private ImageView mTypeIv;
	
	/**
	 * Tab whose code keys both the cache and the API request; when it is null, initView sets up no
	 * refresh, no praise handling and no initial load.
	 */
	private ResultShowTab.TabMediaShow mTabMediaShow;
	private ArrayList<ResultShowTab.TabMediaShow> mLists;
	
    /**
     * Player-ready copy of the loaded items, built in the adapter's order so that a tapped row
     * index minus the two headers picks the same item.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
    
    private int mIndexPosition;
	
	private static final int REQUEST_CODE_RECORDING = 789;
	
	private boolean mIsSelfPublish;
	private String mUserId;
	
	/**
	 * Page number from the last response that had non-empty data; pull-up asks for the page after
	 * it.
	 */
	private int mCurrentPage = 1;
	/**
	 * Set from is_continue: 1 on a first page allows pull-up loading, and 0 on any page stops it.
	 */
	private boolean mHasNextPage;
	
	/**
	 * Page-1 response that is also stored in the cache, kept so vote changes can be written back
	 * into that entry.
	 */
	private ResultMediaShow mResultMediaShowInCache;
	private MediaShowTabActivity.AcacheListener mAcacheListener;
	private static final String CACHE_KEY_NORMAL = "cache_key_story_show_tab_normal_";
	private static final String CACHE_KEY_SELF = "cache_key_story_show_tab_self_";
	/**
	 * Static, so every instance shares it; each initView switches it between the self and normal
	 * prefix, and keys are built as prefix + tab code + "_" + page, for example prefix + code +
	 * "_1".
	 */
	private static String CACHE_KEY = CACHE_KEY_NORMAL;
	
	@SuppressLint({ "NewApi", "ValidFragment" })
	public StoryShowFragment(){
		
	}
	
	/**
	 * Values set here are replaced in initView whenever arguments are present.
	 */
	@SuppressLint({ "NewApi", "ValidFragment" })
	public StoryShowFragment(ResultShowTab.TabMediaShow tabMediaShow,
			ArrayList<ResultShowTab.TabMediaShow> items, boolean isSelfPublish, int indexPosition){
		mTabMediaShow = tabMediaShow;
		mLists = items;
		mIsSelfPublish = isSelfPublish;
		mIndexPosition = indexPosition;
	}
	
	public void setmAcacheListener(MediaShowTabActivity.AcacheListener acacheListener) {
		mAcacheListener = acacheListener;
	}

	@Override
	public int getLayoutID() {
		return R.layout.fragment_story_show;
	}

	@Override
	public void init() {
		
		// initView creates mBtnLL and mListView, which addListener needs, so this order is
		// required.
		initView();
		
		addListener();
	}

	private void initView(){
		// The user id is what gets added to or removed from an item's comma-separated upvote list.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		mUserId = regInfo.uid;
		
		// Arguments under item, item_list, is_self_publish and position override constructor
		// values; the two missing primitives default to false and 0.
		Bundle bundle = getArguments();
		if(bundle != null){
			mTabMediaShow = (ResultShowTab.TabMediaShow)bundle.getSerializable("item");
			mLists = (ArrayList<ResultShowTab.TabMediaShow>) bundle.getSerializable("item_list");
			mIsSelfPublish = bundle.getBoolean("is_self_publish", false);
			mIndexPosition = bundle.getInt("position", 0);
		}
		
		if(mIsSelfPublish){
			CACHE_KEY = CACHE_KEY_SELF;
		}else{
			CACHE_KEY = CACHE_KEY_NORMAL;
		}
		
		mTipTv = (TextView)c.findViewById(R.id.fragment_story_show_tip_tv);

		mListView = (PullToRefreshListView) c.findViewById(R.id.fragment_story_show_listview);
		// BOTH enables pull-down to reload page 1 and pull-up to load the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		View headerView = LayoutInflater.from(b).inflate(R.layout.fragment_media_show_headerview, null);
        mBtnLL = (LinearLayout) headerView.findViewById(R.id.fragment_media_show_headerview_ll);
        mTypeIv = (ImageView) headerView.findViewById(R.id.fragment_media_show_headerview_iv);
        mListView.getRefreshableView().addHeaderView(headerView);
		
        mAdapter = new StoryShowAdapter(b);
        mListView.setAdapter(mAdapter);
        
    	if(mTabMediaShow != null){
    		if(!Util.isNullOrNil(mTabMediaShow.getBanner_img())){
    			ImageLoader.getInstance().displayImage(mTabMediaShow.getBanner_img(), mTypeIv, Utilities.getOptions());
    		}
    		
    		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
    			@Override
    			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    				mTipTv.setVisibility(View.GONE);
    				
    				// Reloads page 1 with no dialog and isRefresh true, so the cached copy is
    				// skipped.
    				getData(false, true, 1);
    			}
    			@Override
    			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    				// Deferred by 50 ms on the main thread; when there is no next page no request
    				// runs, so the indicator has to be stopped here.
    				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					
    					@Override
    					public void run() {
    						
    						if(!mHasNextPage) {
    							mListView.onRefreshComplete();
    							Utilities.showShortToast(b, R.string.no_more_content);
    						} else {
    							getData(true, false, mCurrentPage + 1);
    						}
    					}
    				}, 50);
    			}
    		});
	        
    		mAdapter.setmPraiseListener(new PraiseHandler() {
				
				@Override
				public void onPraiseListener(String type, int medias_id, int pos,
						boolean refresh) {
					// Whether the tapped row belongs to the cached page-1 response, decided by the
					// list's contains check.
					boolean isInCache = false;
					boolean clearCacheFlag = true;
					ResultMediaShow.Medias tem = mAdapter.getDataSource().get(pos);
					if(mResultMediaShowInCache.getData().contains(tem)){
						isInCache = true;
					}
					// Upvote adds one vote and appends the user id: an empty list becomes "u", and
					// "a,b" becomes "a,b,u".
					if(type.equals("upvote")){
						tem.setVote_count(tem.getVote_count()+1);
						if(Util.isNullOrNil(tem.getUpvote_user())){
							tem.setUpvote_user(mUserId);
						}else{
							tem.setUpvote_user(tem.getUpvote_user()+","+mUserId);
						}
					}else if(type.equals("downvote")){
						// Downvote removes one vote; a single-entry list is simply emptied.
						tem.setVote_count(tem.getVote_count()-1);
						String[] strs = tem.getUpvote_user().split(",");
						if(strs != null){
							if(strs.length == 1){
								tem.setUpvote_user("");
							}else{
								int index = index(strs, mUserId);
								String s = tem.getUpvote_user();
								// With user id b, "b,c" has index 0, so the leading "b," is
								// dropped to give "c"; "a,b,c" has the ",b" just before the id
								// dropped to give "a,c".
								if(index == 0){
									tem.setUpvote_user(
											s.replace(s.substring(0, mUserId.length() + 1), ""));
								}else{
									tem.setUpvote_user(s.replace(s.substring(
											s.indexOf(mUserId) - 1, 
											s.indexOf(mUserId) + mUserId.length()), ""));
								}
							}
							
						}
					}
					
					// Writes the edited item back into the page-1 cache entry with the same
					// lifetime value, 60 * 3, used when loading.
					if(isInCache){
						mResultMediaShowInCache.getData().set(pos, tem);
						ApplicationHolder.getInstance().getACache().put(
								CACHE_KEY + mTabMediaShow.getCode() + "_" + 1, 
								mResultMediaShowInCache, 
								60 * 3);
					}
					
					if(refresh){
						updateSingleItemInListview(pos);
					}
					
					// The listener is asked to clear its cache fully only when this fragment sits
					// at tab position 0.
					if(mAcacheListener != null){
						if(mIndexPosition != 0){
							clearCacheFlag = false;
						}
						
						mAcacheListener.clearAcache(clearCacheFlag);
					}
				}
			});
    		
    	    MyHandlerThread.postToMainThread(new Runnable() {
				
				@Override
				public void run() {

					getData(true, false, 1);
				}
			});
        }
	}

	/**
	 * Redraws one row by rebinding its existing child view through the adapter instead of
	 * refreshing the whole list.
	 */
	private void updateSingleItemInListview(int position){
		int mFirstVisiblePosition = mListView.getRefreshableView().getFirstVisiblePosition();
		int mLastVisiblePosition = mListView.getRefreshableView().getLastVisiblePosition();
		int position_1 = position;
		if (position_1 >= mFirstVisiblePosition - 2
				&& position_1 < mLastVisiblePosition) {
			
			// The child index adds 2 for the two headers: with first visible position 0 and
			// position 3, child 5 is rebound. Rows at or beyond the last visible position are left
			// as they are.
			View views = mListView.getRefreshableView().getChildAt(position_1
					- mFirstVisiblePosition + 2);
			mAdapter.getView(position_1, views, (ViewGroup) mListView.getRefreshableView());
		}
	}
	
	/**
	 * Returns the index of the first non-empty entry equal to value, or -1 when none matches or
	 * either input is null or empty.
	 */
	private int index(String[] strs, String value){
		if(strs == null || Util.isNullOrNil(value)){
			return -1;
		}
		
		int index = -1;
		for(int i = 0, len = strs.length; i < len; i++){
			String str = strs[i];
			if(Util.isNullOrNil(str)){
				continue;
			}
			
			if(str.equals(value)){
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * showLoading controls the dialog, isRefresh forces a network load and page counts from 1.
	 */
	private void getData(final boolean showLoading, final boolean isRefresh, final int page){
		ResultMediaShow cacheData = null;
		// A failed cache read is logged and treated as a miss.
		try{
			cacheData = 
					(ResultMediaShow)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mTabMediaShow.getCode() + "_" + page);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Cached data is used only when not refreshing; a page-1 hit also becomes the response
		// that praise edits write back into.
		if(cacheData != null && !isRefresh){
			if(page == 1){
				mResultMediaShowInCache = cacheData;
			}
			
			updateUIByData(cacheData, page);
		}else{
			API.getMediaShowInfo(
					Utilities.getUtypeInSchool(b),
					Util.isKindergarten(b),
					mIsSelfPublish,
					mTabMediaShow.getCode(), 
					mTabMediaShow.getParent_id(),
					mTabMediaShow.isGetNewestData(),
					page, 
					new CallBack<ResultMediaShow>() {
				
				@Override
				public void prepare(String key, AjaxParams ajaxParams) {
					if(showLoading){
						showLoadingDialog("");
					}
				}
				
				@Override
				public void success(ResultMediaShow t) {
					if(t == null || t.getData() == null || t.getData() == null){
						Log.v(TAG, "getMediaShowInfo success, but data null");
					}else{
						Log.i(TAG, "getMediaShowInfo success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
						
						// mCurrentPage moves only on non-empty pages, so after an empty page
						// pull-up requests the same next page again.
						if(t.getData().size() > 0){
							mCurrentPage = t.getPage();
						}

                        /*记录数据，并刷新界面*/
                        updateUIByData(t, page);

                        // This class writes only non-empty first pages to the cache, and it also
                        // keeps that response for later vote edits.
                        if (t.getData().size() > 0 && page == 1)
                        {
                            Log.i(TAG, "save cache " + CACHE_KEY
                                            + mTabMediaShow.getCode() + "_" + page);
                            ApplicationHolder.getInstance().getACache().put((
                                            CACHE_KEY
                                                            + mTabMediaShow.getCode() + "_" + page), t,
                                    60 * 3);
                            mResultMediaShowInCache = t;
                        }
					}
				}
				
				@Override
				public void failure(int errorNo, AppException e) {
					Log.e(TAG, "getMediaShowInfo failure; retCode = " + errorNo + " " + e.getErrorMessage());
					Utilities.showShortToast(b, e.getErrorMessage());
				}
				
				@Override
				public void end() {
					// Stops the dialog and the pull indicator started for this request.
					dismissLoadingDialog();
					
					mListView.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * A response counts as a first page if either its own page or the requested page is 1. Then it
	 * toggles the empty tip, clears the adapter, sets mHasNextPage and rebuilds mMediaList.
	 * Otherwise only is_continue 0 changes mHasNextPage, and items are appended to mMediaList when
	 * neither page is 1. In every case the items reach the adapter last, after any clear.
	 */
	private void updateUIByData(ResultMediaShow t, int page){
        if (t != null && t.getData() != null && page > 0)
        {
            List<ResultMediaShow.Medias> data = t.getData();

            /*
                             *数据处理
			 */
            if (t.getPage() == 1 || page == 1)
            {
                /*当前为加载第一页，清空数据*/
                if (data.size() == 0)
                {
                    mTipTv.setVisibility(View.VISIBLE);
                } else
                {
                    mTipTv.setVisibility(View.GONE);
                }


                mAdapter.clear();
                if (t.getIs_continue() == 1)
                {
                    /*存在后面数据，需要下滑到底加载更多*/
                    mHasNextPage = true;
                } else
                {
                    mHasNextPage = false;
                }

                generateMediaList(true, data);

            } else
            {
                if (t.getIs_continue() == 0)
                {
                    mHasNextPage = false;
                }

                if (t.getPage() != 1 && page != 1)
                {
                    generateMediaList(false, data);
                }
            }
			
			mAdapter.addData(data);
		}
	}
	
	/**
	 * isNew starts a fresh list, otherwise items are appended, keeping the same order as the
	 * adapter; each entry is marked as audio from media show.
	 */
	private void generateMediaList(boolean isNew, List<ResultMediaShow.Medias> data){
        if (data != null)
        {
            if (isNew)
            {
                mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
            }
            ResultSchoolMediaInfo.Data temp;
            for (int i = 0; i < data.size(); i++)
            {

                temp = new ResultSchoolMediaInfo.Data();
                temp.setMedia_id(data.get(i).getMsg_id());
                temp.setName(Util.nullAsNil(data.get(i).getTitle()));
                temp.setShort_desc(Util.nullAsNil(data.get(i).getContent()));
                temp.setIs_from_media_show(1);
                temp.setIs_audio(1);
                temp.setPath(Util.nullAsNil(data.get(i).getVoice_link()));
                // Integer division truncates, so a voice length of 65500 gives 65.
                temp.setSeconds(data.get(i).getVoice_length() / 1000);

                mMediaList.add(temp);

            }
        }
	}
	
	private void getAdvData(){
		final ResultDailySync.SyncData.VipInfo vipInfo = ConstantInfo.getInstance().getmVipInfo();
		
		final AdvBean advBean = new AdvBean("image", "47", 1);
		ArrayList<AdvBean> advBeans = new ArrayList<AdvBean>();
		advBeans.add(advBean);
		String requestData = com.brilemex.child.util.Util.getAdvRequestData(advBeans);
		
		API.getAD(vipInfo.getIs_vip()+"", "-1", mTabMediaShow.getName(), requestData, new CallBack<ResultAD>() {

			@Override
			public void prepare(String key, AjaxParams ajaxParams) {
				
			}

			@Override
			public void success(ResultAD t) {
				if(!Util.isNullOrNil(t.getData().get(0).getResult().get(0).getSource())){
					ImageLoader.getInstance().displayImage(t.getData().get(0).getResult().get(0).getSource(), mTypeIv, Utilities.getOptions());
					
					if(!Util.isNullOrNil(t.getData().get(0).getResult().get(0).getLink())){
						mTypeIv.setTag(t.getData().get(0).getResult().get(0).getLink());
					}
				}
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, errorNo+"");
			}

			@Override
			public void end() {
				
			}
		});
	}
	
	private void addListener(){
        // Clicks on the banner header reach onClick through this fragment.
        mBtnLL.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// skip the pull-to-refresh header and the banner header
				position -= 2;
				// After the shift, position indexes both mMediaList and the adapter, which hold
				// the same items in the same order.
				MediaApplication.getInstance(b).setMediaListAndPlayPos(mMediaList,
						position);


				Intent startActivityIntent = new Intent(b,
						MediaPlayerActivity.class);
				startActivityIntent.putExtra(
						"is_from_kindergarten",
						Util.isKindergarten(b));
				startActivityIntent.putExtra(
						"key_is_play_pos", position);
				startActivityIntent.putExtra(
						"key_is_play_new", true);
				startActivityIntent.putExtra(
						"is_from_media_show", true);
				// Started from the host activity with request code 34, so the result is delivered
				// to that activity rather than to this fragment.
				b.startActivityForResult(startActivityIntent, 34);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.fragment_media_show_headerview_ll){
			// A user who is not logged in gets a broadcast instead of the recording screen.
			if(!Utilities.getLoginStatus(b)){
				b.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			}else{
				Intent mRecordingIntent = new Intent(b, HomeworkRecordingActivity.class);
                mRecordingIntent.putExtra("item_list", mLists);
                mRecordingIntent.putExtra("is_from_story_show", true);
				// Started from the fragment with REQUEST_CODE_RECORDING, passing the full tab list
				// as item_list.
				startActivityForResult(mRecordingIntent, REQUEST_CODE_RECORDING);
			}
		}
		
	}
	
	/**
	 * Removes only this tab's page-1 entry under the current CACHE_KEY prefix.
	 */
	public void clearCache(){
		if(CACHE_KEY != null){
			ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mTabMediaShow.getCode() + "_" + 1);
		}
	}
	
	/**
	 * Does nothing until initView has created the list; after that it reloads page 1 from the
	 * network with the loading dialog.
	 */
	public void refreshData(){
		if(mListView != null){
			getData(true, true, 1);
		}
	}
}

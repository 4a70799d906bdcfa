/*
 * Shows the user's media shows through two radio groups: one picks the show category, stored in
 * mIndexParentId, and the other picks the list shown, stored in mIndexShowType (uploaded,
 * collected, liked or commented). Four fragments, one per list, share one container and are
 * switched by hide and show. Each fragment is tagged with TAG plus its index, so after the
 * activity is recreated the instances the FragmentManager restored are reused instead of
 * duplicated. A category change refreshes only the fragment of the current list, while a list
 * change shows that list's fragment and refreshes it with the current category.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.brilemex.child.fragment.MediaShowCollectionFragment;
import com.brilemex.child.fragment.MediaShowCommentFragment;
import com.brilemex.child.fragment.MediaShowPublishFragment;
import com.brilemex.child.fragment.MediaShowZanFragment;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的秀秀
 */
public class MyMediaShowActivity extends NewBaseActivity {

	private static final String TAG = "childedu.MyMediaShowActivity";
	
	/**
	 * Category ids, passed as the parent id to each fragment's refreshUI.
	 */
	public static int VIDEO_MEDIA_SHOW = 1; //视频秀秀
	public static int STORY_MEDIA_SHOW = 2; //故事秀秀
	public static int WORK_MEDIA_SHOW = 3;  //作品秀秀
	public static int BABY_MEDIA_SHOW = 4;  //宝宝秀秀
	public static int DUB_MEDIA_SHOW = 33;  //配音秀
	
	/**
	 * Each show type equals its fragment index plus one: for example, SHOW_TYPE_ZAN (3) is shown
	 * by showFragment(2).
	 */
	public static int SHOW_TYPE_PUBLISH = 1;    //我上传的
	public static int SHOW_TYPE_COLLECTION = 2; //我收藏的
	public static int SHOW_TYPE_ZAN = 3; 		//我点赞的
	public static int SHOW_TYPE_COMMENT = 4; 	//我评论的
	
	private RadioGroup  						mMediaShowRg; 
	private RadioGroup 							mShowRg; 
	
	private MediaShowPublishFragment 			mMediaShowPublishFragment;
	private MediaShowCollectionFragment 		mMediaShowCollectionFragment; 
	private MediaShowZanFragment 				mMediaShowZanFragment; 
	private MediaShowCommentFragment 			mMediaShowCommentFragment; 
	
	private List<Fragment> 						mFragmentList;
	private FragmentManager 					mFragmentManager;
    private FragmentTransaction 				mTransaction;

    /**
     * Both listeners read this shared state: the category listener uses mIndexShowType to choose
     * which fragment to refresh, and the list listener uses mIndexParentId as the refresh
     * argument.
     */
    private int 								mIndexParentId 			= BABY_MEDIA_SHOW; //当前父类id
    private int 								mIndexShowType 			= SHOW_TYPE_PUBLISH; //当前类型
    private int 								mCurrentIndex 			= 0; 
    
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_my_media_show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		addListener();
		
	}
	
	/**
	 * 初始化view  
	 */
	private void initView() {
		setHeaderTitle("我的秀秀");
		mMediaShowRg 			= (RadioGroup)findViewById(R.id.my_media_show_rg);
		mShowRg 				= (RadioGroup)findViewById(R.id.my_show_type_rg);
		
		//Fragment
		mFragmentManager     = getSupportFragmentManager();
		// For example, the tag "childedu.MyMediaShowActivity0" finds the restored publish
		// fragment, and if it is found it is cast and reused instead of a new instance being
		// created.
		Fragment restored = mFragmentManager.findFragmentByTag(TAG + 0);
		mMediaShowPublishFragment 			= restored != null ? (MediaShowPublishFragment) restored : new MediaShowPublishFragment();
		restored = mFragmentManager.findFragmentByTag(TAG + 1);
		mMediaShowCollectionFragment 		= restored != null ? (MediaShowCollectionFragment) restored : new MediaShowCollectionFragment();
		restored = mFragmentManager.findFragmentByTag(TAG + 2);
		mMediaShowZanFragment 				= restored != null ? (MediaShowZanFragment) restored : new MediaShowZanFragment();
		restored = mFragmentManager.findFragmentByTag(TAG + 3);
		mMediaShowCommentFragment 			= restored != null ? (MediaShowCommentFragment) restored : new MediaShowCommentFragment();
		
		// The list order fixes each index: 0 is publish, 1 collection, 2 zan and 3 comment,
		// matching the showFragment calls in the list listener.
		mFragmentList 						= new ArrayList<Fragment>();
		
		mFragmentList.add(mMediaShowPublishFragment);
		mFragmentList.add(mMediaShowCollectionFragment);
		mFragmentList.add(mMediaShowZanFragment);
		mFragmentList.add(mMediaShowCommentFragment);
		
        mTransaction         = mFragmentManager.beginTransaction();
        
        // Only fragments that are not already attached are added, because adding a restored
        // fragment again makes the FragmentManager throw; they are added in reverse, so index 0
        // goes on last.
        if (!mFragmentList.get(3).isAdded()) {
            mTransaction.add(R.id.media_show_framelayout, mFragmentList.get(3), TAG + 3);
        }
        if (!mFragmentList.get(2).isAdded()) {
            mTransaction.add(R.id.media_show_framelayout, mFragmentList.get(2), TAG + 2);
        }
        if (!mFragmentList.get(1).isAdded()) {
            mTransaction.add(R.id.media_show_framelayout, mFragmentList.get(1), TAG + 1);
        }
        if (!mFragmentList.get(0).isAdded()) {
            mTransaction.add(R.id.media_show_framelayout, mFragmentList.get(0), TAG + 0);
        }
        mTransaction.commit();
		
		// Hides indices 1 to 3, including restored fragments that may have been left visible, and
		// shows the publish fragment.
		showFragment(0);
	}
	
	/**
	 * 显示fragment
	 * @param index fragment坐标
	 */
	private void showFragment(int index) { 
		if (mFragmentList == null || mFragmentList.isEmpty()) {
			return;
		}
		// An out-of-range index returns without changing anything.
		if (index < 0 || index >= mFragmentList.size()) {
			return;
		}

		// A new transaction is needed because the one stored in mTransaction has already been
		// committed.
		mTransaction = mFragmentManager.beginTransaction();  //开始事务
		for (int i = 0; i < mFragmentList.size(); i++) {
    		if (i != index) {
    			mTransaction.hide(mFragmentList.get(i));
    		}
    	}

        mCurrentIndex = index;
        mTransaction.show(mFragmentList.get(index));
        mTransaction.commit();
	}
	
	/**
	 * 添加监听
	 */
	private void addListener() {
		//秀秀类型切换
		mMediaShowRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unrecognised id leaves mIndexParentId as it is, but the refresh below still
				// runs with that value.
				if (checkedId == R.id.my_video_show_rb) { 
					
					mIndexParentId = VIDEO_MEDIA_SHOW;
					
				} else if (checkedId == R.id.my_story_show_rb) {
					
					mIndexParentId = STORY_MEDIA_SHOW;
					
				} else if (checkedId == R.id.my_works_show_rb) {
					
					mIndexParentId = WORK_MEDIA_SHOW;
					
				} else if (checkedId == R.id.my_baby_show_rb) {
					
					mIndexParentId = BABY_MEDIA_SHOW;
					
				} else if (checkedId == R.id.my_dub_show_rb) {
					
					mIndexParentId = DUB_MEDIA_SHOW;
					
				}
				
				//刷新界面
				if (mIndexShowType == SHOW_TYPE_PUBLISH) { //我上传的
					
					mMediaShowPublishFragment.refreshUI(mIndexParentId);
					
				} else if (mIndexShowType == SHOW_TYPE_COLLECTION) { //我收藏的
					
					mMediaShowCollectionFragment.refreshUI(mIndexParentId);
					
				} else if (mIndexShowType == SHOW_TYPE_ZAN) { //我点赞的
					
					mMediaShowZanFragment.refreshUI(mIndexParentId);
					
				} else if (mIndexShowType == SHOW_TYPE_COMMENT) { //我评论的
					
					// The comment fragment's refreshUI takes an extra boolean, and both callers
					// pass false.
					mMediaShowCommentFragment.refreshUI(mIndexParentId, false);
					
				}
				
			}
		});
		
		//展示类型切换
		mShowRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch sets the type, shows its fragment, and then refreshes it; for
				// example, choosing zan while the story category (2) is selected shows index 2 and
				// calls refreshUI(2).
				if (checkedId == R.id.publish_show_type_rb) { //我上传的
					
					mIndexShowType = SHOW_TYPE_PUBLISH;
					showFragment(0);
					mMediaShowPublishFragment.refreshUI(mIndexParentId);
					
				} else if (checkedId == R.id.collection_show_type_rb) { //我收藏的
					
					mIndexShowType = SHOW_TYPE_COLLECTION;
					showFragment(1);
					mMediaShowCollectionFragment.refreshUI(mIndexParentId);
					
				} else if (checkedId == R.id.zan_show_type_rb) { //我点赞的
					
					mIndexShowType = SHOW_TYPE_ZAN;
					showFragment(2);
					mMediaShowZanFragment.refreshUI(mIndexParentId);
					
				} else if (checkedId == R.id.comments_show_type_rb) { //我评论的
					
					mIndexShowType = SHOW_TYPE_COMMENT;
					showFragment(3);
					mMediaShowCommentFragment.refreshUI(mIndexParentId,false);
					
				}
			}
		});
	}

}

/*
 * Shows a "my audio and video" screen whose two radio buttons switch one container between a
 * collection list fragment and a web fragment that loads the user's media page. The page URL is
 * built from the uid and token in stored member info. initView creates both fragments, clears any
 * fragments restored by the FragmentManager, adds the new ones in a single transaction, and then
 * shows index 0. onClick uses mCurrentIndex to switch pages, and the header button opens the same
 * URL with a "#pagethree" anchor in a separate web view.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.fragment.AudioVideoCollectionFragment;
import com.brilemex.child.fragment.WebFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

//我的音视频
public class MyAudioVideoActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.MyAudioVideoActivity";

	/**
	 * The activity itself, used as the context when opening the web view.
	 */
	private Context 				mContext 			= this;
	
	private RadioButton 			mCollectionRb;
	private RadioButton				mPublishRb;

	private AudioVideoCollectionFragment mCollectionFragment;
	private WebFragment 			mPublishFragment;

	private FragmentManager 		mFragmentManager;
    private FragmentTransaction 	mTransaction;

    /**
     * The order is fixed: index 0 is the collection fragment and index 1 is the publish web
     * fragment, and both showFragment and onClick depend on these positions.
     */
    private List<Fragment> 			mFragmentList; //fragment列表

    /* 当前index */
    private int 					mCurrentIndex 		= 0; 

    /**
     * This is static, so all instances share it; it is rebuilt on each initView and reused in
     * onClick when the web fragment has lost its URL.
     */
    private static String 			mPublishUrl 		= "";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_my_audio_video;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		addListener();
		
	}
	
	/**
	 * 初始化View 
	 */
	private void initView() {
		
		setHeaderTitle("我的音视频");
		setHeaderRightButton("我要发布", this);
		
		mCollectionRb 	= (RadioButton)findViewById(R.id.my_audio_video_collection_rb);
		mPublishRb 		= (RadioButton)findViewById(R.id.my_audio_video_publish_rb);

		RegInfo regInfo 		= Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		// Both uid and token go straight into the query string, so the page is tied to whichever
		// member is currently stored in shared preferences.
		mPublishUrl 	= ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=extend&a=get_my_medias&uid=" + regInfo.uid + "&token=" + regInfo.token + "&ver=" + Util.getClientVersion();

		//Fragment显示
		mCollectionFragment 	= new AudioVideoCollectionFragment();
        mPublishFragment   		= new WebFragment();

        mFragmentList 			= new ArrayList<Fragment>();

        mFragmentList.add(mCollectionFragment);
        mFragmentList.add(mPublishFragment);

        mFragmentManager     = getSupportFragmentManager();
        // One transaction does both the removal of restored fragments and the adding of the new
        // pair, so the container never holds both sets at once.
        mTransaction         = mFragmentManager.beginTransaction();
        
        // Fragments restored after a recreate are removed, so only the new ones show.
        for (Fragment restored : mFragmentManager.getFragments()) {
            mTransaction.remove(restored);
        }
        // The web fragment is added first and the collection fragment last; both stay attached and
        // are switched only by hide and show, never replaced.
        mTransaction.add(R.id.my_audio_video_fragment_fl, mFragmentList.get(1));
        mTransaction.add(R.id.my_audio_video_fragment_fl, mFragmentList.get(0));
        mTransaction.commit();
        // The URL is set on the same instance that was just queued for adding.
        mPublishFragment.setUrl(mPublishUrl);
		
		// Hides index 1, so the collection page is what appears first.
		showFragment(0);
	}
	
	/**
	 * 添加监听 
	 */
	private void addListener() {
		mCollectionRb.setOnClickListener(this);
		mPublishRb.setOnClickListener(this);
	}
	
	/**
	 * 显示Fragment 
	 * @param index fragment下标
	 */
	private void showFragment(int index) { 
		if (mFragmentList == null || mFragmentList.isEmpty()) {
			return;
		}
		// An out-of-range index is ignored silently and leaves mCurrentIndex unchanged.
		if (index < 0 || index >= mFragmentList.size()) {
			return;
		}

		// A new transaction is opened on every call, because the one held in mTransaction has
		// already been committed.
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
	
	@Override
	public void onClick(View v) {
		//我的收藏
		if (v.getId() == R.id.my_audio_video_collection_rb) {

			// Clicking the tab that is already showing does nothing.
			if (!(mCurrentIndex == 0)) {
				showFragment(0);
			}
		//我的发布
		} else if (v.getId() == R.id.my_audio_video_publish_rb) {
			if (!(mCurrentIndex == 1)){

				// If the web fragment has no URL yet, it is given mPublishUrl and initialised
				// before being shown; otherwise its current page is kept.
				if (Util.isNullOrNil(mPublishFragment.getUrl())) {
					mPublishFragment.setUrl(mPublishUrl);
					mPublishFragment.init();
				}
				showFragment(1);
			}
		
		//标题右侧按钮点击
		} else if (v.getId() == R.id.header_common_right_btn) {
			RegInfo regInfo 		= Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
			// Unlike mPublishUrl, this URL is rebuilt from the current preferences on each click
			// and carries the "#pagethree" anchor.
			String url 		= ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=extend&a=get_my_medias&uid=" + regInfo.uid + "&token=" + regInfo.token + "&ver=" + Util.getClientVersion() + "#pagethree";
			
			UIUtil.openWebView(mContext, url);
		}
		
	}

}

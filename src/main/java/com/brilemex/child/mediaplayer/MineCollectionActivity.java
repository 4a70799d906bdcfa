/*
 * Hosts six MediaCollectionFragment tabs (audio, video, picture, article, document and media show)
 * in one frame layout and switches between them with radio buttons. initView creates and adds all
 * six once, and showFragment then hides every fragment but the chosen one. showFragment records
 * the chosen index in mCurrentFragmentId, and the header's edit/cancel button uses that index to
 * toggle edit components on the visible fragment only. A shared TextValueListener lets each
 * fragment push its edit state back, so the header label stays in step with it.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

public class MineCollectionActivity extends NewBaseActivity implements View.OnClickListener{
	
	private static final String TAG = "childedu.MineCollecitionActivity";
	
	private static final String AUDIO_TYPE = "audio_type";
	private static final String VIDEO_TYPE = "video_type";
	
	private Context mContext;
	
	private Button mRightBtn;

	private RadioButton mAudioBtn;
	private RadioButton mVideoBtn;
	private RadioButton mPicBtn;
	private RadioButton mArticleBtn;
	private RadioButton mDocumentBtn;
	private RadioButton mMediaShowBtn;
	
	/**
	 * Index into mFragmentList of the visible tab, from 0 to 5. Only showFragment sets it, and the
	 * header button reads it to choose which fragment to toggle.
	 */
	private int mCurrentFragmentId;
	
	private MediaCollectionFragment mAudioFragment;
	private MediaCollectionFragment mVideoFragment;
	private MediaCollectionFragment mPicFragment;
	private MediaCollectionFragment mArticleFragment;
	private MediaCollectionFragment mDocumentFragment;
	private MediaCollectionFragment mMediaShowFragment;
	
	/**
	 * List order fixes the tab index: 0 audio, 1 video, 2 picture, 3 article, 4 document, 5 media
	 * show. onClick and showFragment both depend on this order.
	 */
	private List<Fragment> mFragmentList;
	private FragmentManager mFragmentManager;
	/**
	 * Reused for the initial add and for every tab switch. Each use begins a fresh transaction,
	 * because a committed one cannot be used again.
	 */
	private FragmentTransaction mTransaction;
	
	/**
	 * True while edit mode is on, which is when the header label reads the cancel string.
	 */
	private boolean mShowFlag;
	private TextValueListener mTextValueListener;
	
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_mine_collection;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView(){
		mContext = MineCollectionActivity.this;
		mShowFlag = false;
		
		setHeaderTitle(R.string.mine_collection);
		// The button decides its action from its own current text. "edit" turns edit mode on and
		// relabels to "cancel", and the reverse turns it off. If the label matches neither string,
		// mShowFlag keeps its old value but is still forwarded to the current fragment.
		setHeaderRightButton(R.string.edit, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightBtn.getText().toString().equals(getResources().getString(R.string.edit))) {
					mShowFlag = true;
					mRightBtn.setText(getResources().getString(R.string.cancel));
				} else if (mRightBtn.getText().toString().equals(getResources().getString(R.string.cancel))) {
					mShowFlag = false;
					mRightBtn.setText(getResources().getString(R.string.edit));
				}
				
				((MediaCollectionFragment) mFragmentList.get(mCurrentFragmentId)).showOrHideComponent(mShowFlag);
			}
		});
		
		mAudioBtn = (RadioButton) findViewById(R.id.audio_collection_radio_btn);
		mVideoBtn = (RadioButton) findViewById(R.id.video_collection_radio_btn);
		mPicBtn = (RadioButton) findViewById(R.id.pic_collection_btn);
		mArticleBtn = (RadioButton) findViewById(R.id.article_collection_btn);
		mDocumentBtn = (RadioButton) findViewById(R.id.document_collection_btn);
		mMediaShowBtn = (RadioButton) findViewById(R.id.media_show_btn);
		
		// arguments: data type, media type
		mAudioFragment = new MediaCollectionFragment(MediaCollectionInfo.DATA_TYPE_MEDIA, 1);
		mVideoFragment = new MediaCollectionFragment(MediaCollectionInfo.DATA_TYPE_MEDIA, 2);
		mPicFragment = new MediaCollectionFragment(MediaCollectionInfo.DATA_TYPE_PIC, 0);
		mArticleFragment = new MediaCollectionFragment(MediaCollectionInfo.DATA_TYPE_ARTICLE, 0);
		mDocumentFragment = new MediaCollectionFragment(MediaCollectionInfo.DATA_TYPE_DOCUMENT, 0);
		mMediaShowFragment = new MediaCollectionFragment(MediaCollectionInfo.DATA_TYPE_MEDIA_SHOW, 0);
		
		// The same data type and media type also go into each fragment's argument Bundle under
		// "data_type" and "media_type". The fragment manager keeps arguments when it saves
		// fragment state.
		Bundle audioBundle = new Bundle();	
		audioBundle.putInt("data_type", MediaCollectionInfo.DATA_TYPE_MEDIA);
		audioBundle.putInt("media_type", 1);
		mAudioFragment.setArguments(audioBundle);
		Bundle videoBundle = new Bundle();
		videoBundle.putInt("data_type", MediaCollectionInfo.DATA_TYPE_MEDIA);
		videoBundle.putInt("media_type", 2);
		mVideoFragment.setArguments(videoBundle);
		Bundle picBundle = new Bundle();
		picBundle.putInt("data_type", MediaCollectionInfo.DATA_TYPE_PIC);
		picBundle.putInt("media_type", 0);
		mPicFragment.setArguments(picBundle);
		Bundle articleBundle = new Bundle();
		articleBundle.putInt("data_type", MediaCollectionInfo.DATA_TYPE_ARTICLE);
		articleBundle.putInt("media_type", 0);
		mArticleFragment.setArguments(articleBundle);
		Bundle documentBundle = new Bundle();
		documentBundle.putInt("data_type", MediaCollectionInfo.DATA_TYPE_DOCUMENT);
		documentBundle.putInt("media_type", 0);
		mDocumentFragment.setArguments(documentBundle);
		Bundle mediashowBundle = new Bundle();
		mediashowBundle.putInt("data_type", MediaCollectionInfo.DATA_TYPE_MEDIA_SHOW);
		mediashowBundle.putInt("media_type", 0);
		mMediaShowFragment.setArguments(mediashowBundle);
		
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(mAudioFragment);
		mFragmentList.add(mVideoFragment);
		mFragmentList.add(mPicFragment);
		mFragmentList.add(mArticleFragment);
		mFragmentList.add(mDocumentFragment);
		mFragmentList.add(mMediaShowFragment);
		
		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		// Fragments restored after a recreate are removed, so only the new ones show.
		for (Fragment restored : mFragmentManager.getFragments()) {
			mTransaction.remove(restored);
		}
		// The fragments are added in reverse, so index 0 (audio) is added last and sits on top of
		// the frame. showFragment(0) then hides the other five in a separate transaction.
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(5));
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(4));	
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(3));
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(2));	
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(1));	
		mTransaction.add(R.id.mine_collection_main_framelayout, mFragmentList.get(0));		
		mTransaction.commit();
		
		showFragment(0);
		
		// Looked up after setHeaderRightButton has created the button. The click listener above
		// reads mRightBtn only when clicked, and by then it is set.
		mRightBtn = (Button) findViewById(R.id.header_common_right_btn);

		mAudioBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		mPicBtn.setOnClickListener(this);
		mArticleBtn.setOnClickListener(this);
		mDocumentBtn.setOnClickListener(this);
		mMediaShowBtn.setOnClickListener(this);

		//init callback
		mTextValueListener = new TextValueListener() {

			@Override
			public void onTextValueChanged(boolean isShowFlag) {
				if (isShowFlag) {
					mRightBtn.setText(getResources().getString(R.string.cancel));
				} else {
					mRightBtn.setText(getResources().getString(R.string.edit));
				}
			}        	 
		};
		mAudioFragment.setTextValueListener(mTextValueListener);
		mVideoFragment.setTextValueListener(mTextValueListener);
		mPicFragment.setTextValueListener(mTextValueListener);
		mArticleFragment.setTextValueListener(mTextValueListener);
		mDocumentFragment.setTextValueListener(mTextValueListener);
		mMediaShowFragment.setTextValueListener(mTextValueListener);

	}
	
	@Override
	public void onClick(View v) {
		// Each radio button id maps to the list index of its fragment.
		if (v.getId() == R.id.audio_collection_radio_btn) {
			showFragment(0);
			
		} else if (v.getId() == R.id.video_collection_radio_btn) {
			showFragment(1);
			
		} else if (v.getId() == R.id.pic_collection_btn) {
			showFragment(2);
			
		} else if (v.getId() == R.id.article_collection_btn) {
			showFragment(3);
			
		} else if (v.getId() == R.id.document_collection_btn) {
			showFragment(4);
			
		} else if (v.getId() == R.id.media_show_btn) {
			showFragment(5);
			
		}
	}

	/**
	 * Shows the fragment at the given position and hides all others.
	 * @param position 0:audio 1:video 2:picture 3:article 4:document 5:media show
	 */
	private void showFragment(int position){
		// Called before mFragmentList exists, or with an index outside 0 to 5, the method does
		// nothing. For example, position 6 leaves the current tab and mCurrentFragmentId
		// unchanged.
		if (mFragmentList == null || position < 0 || position >= mFragmentList.size()) {
			return;
		}

		mCurrentFragmentId = position;
		
		mTransaction = mFragmentManager.beginTransaction();
		
		// With position 2, fragments 0, 1, 3, 4 and 5 are hidden and 2 is shown, all in one
		// committed transaction.
		for (int i = 0; i < mFragmentList.size(); i++) {
			if (i != position) {
				mTransaction.hide(mFragmentList.get(i));
			}
		}
		mTransaction.show(mFragmentList.get(position));
		mTransaction.commit();
	}
}

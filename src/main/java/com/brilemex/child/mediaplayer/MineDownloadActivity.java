/*
 * Hosts a download screen with five tabs switched by radio buttons: four MediaDownloadFragment
 * lists for media types 1 to 4 (audio, video, document and media show), and one
 * MediaDownloadingFragment. The "is_from_kindergarten" intent extra is passed into every fragment.
 * The header edit/cancel button toggles edit components on the current list fragment and is hidden
 * on the downloading tab. A receiver for an app-defined network-change action pauses every
 * DownloadManager task and asks the user whether to continue. Confirming resets all tasks and
 * starts the first one.
 */
package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.callback.TextValueListener;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.download.DownloadState;
import com.brilemex.child.download.DownloadTask;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class MineDownloadActivity extends NewBaseActivity implements View.OnClickListener{

	private static final String TAG = "childedu.MineDownloadActivity";
	
	private Context mContext;

	private Button mRightBtn;
	
	private RadioButton mAudioBtn;
	private RadioButton mVideoBtn;
	private RadioButton mDocumentBtn;
	private RadioButton mMediaShowBtn;
	private RadioButton mDownloadingBtn;
	
	/**
	 * Index into mFragmentList of the visible tab, from 0 to 4. Only showFragment sets it.
	 */
	private int mCurrentFragmentId;
	
	private MediaDownloadFragment mAudioFragment;
	private MediaDownloadFragment mVideoFragment;
	private MediaDownloadFragment mDocumentFragment;
	private MediaDownloadFragment mMediaShowFragment;
	private MediaDownloadingFragment mDownloadingFragment;
	
	private List<Fragment> mFragmentList;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;
	
	private boolean mShowFlag;
	/**
	 * Read once from the launching intent, defaulting to false. Every fragment gets it through
	 * both its constructor and its arguments.
	 */
	private boolean mIsFromKindergarten;
	private TextValueListener mTextValueListener;
	
	/**
	 * Registered at the end of initView and unregistered in onDestroy.
	 */
	private NetworkChangeReceiver mNetworkChangeReceiver;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_mine_download;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();		
	}
	
	private void initView(){
		mContext = MineDownloadActivity.this;
		mShowFlag = false;
		
		mIsFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", false);
		
		setHeaderTitle(R.string.mine_download);
		// The toggle works as in the collection screen: the label text decides the new flag. The
		// current fragment is cast to MediaDownloadFragment, and the button is hidden whenever the
		// downloading tab is selected.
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
				
				((MediaDownloadFragment) mFragmentList.get(mCurrentFragmentId)).showOrHideComponent(mShowFlag);
			}
		});
		
		mAudioBtn = (RadioButton) findViewById(R.id.audio_download_radio_btn);
		mVideoBtn = (RadioButton) findViewById(R.id.video_download_radio_btn);
		mDocumentBtn = (RadioButton) findViewById(R.id.document_download_radio_btn);
		mMediaShowBtn = (RadioButton) findViewById(R.id.media_show_download_radio_btn);
		mDownloadingBtn = (RadioButton) findViewById(R.id.downloading_radio_btn);
		
		// Media types 1 to 4 match list indices 0 to 3. The same numbers go into each Bundle under
		// "media_type".
		mAudioFragment = new MediaDownloadFragment(1, mIsFromKindergarten);
		mVideoFragment = new MediaDownloadFragment(2, mIsFromKindergarten);
		mDocumentFragment = new MediaDownloadFragment(3, mIsFromKindergarten);
		mMediaShowFragment = new MediaDownloadFragment(4, mIsFromKindergarten);
		mDownloadingFragment = new MediaDownloadingFragment(mIsFromKindergarten);
		
		Bundle audioBundle = new Bundle();	
		audioBundle.putInt("media_type", 1);
		audioBundle.putBoolean("is_from_kindergarten", mIsFromKindergarten);
		mAudioFragment.setArguments(audioBundle);
		Bundle videoBundle = new Bundle();
		videoBundle.putInt("media_type", 2);
		videoBundle.putBoolean("is_from_kindergarten", mIsFromKindergarten);
		mVideoFragment.setArguments(videoBundle);
		Bundle documentBundle = new Bundle();
		documentBundle.putInt("media_type", 3);
		documentBundle.putBoolean("is_from_kindergarten", mIsFromKindergarten);
		mDocumentFragment.setArguments(documentBundle);
		Bundle mediaShowBundle = new Bundle();
		mediaShowBundle.putInt("media_type", 4);
		mediaShowBundle.putBoolean("is_from_kindergarten", mIsFromKindergarten);
		mMediaShowFragment.setArguments(mediaShowBundle);
		// The downloading fragment gets only the kindergarten flag and no media type.
		Bundle downloadingBundle = new Bundle();
		downloadingBundle.putBoolean("is_from_kindergarten", mIsFromKindergarten);
		mDownloadingFragment.setArguments(downloadingBundle);
		
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(mAudioFragment);
		mFragmentList.add(mVideoFragment);
		mFragmentList.add(mDocumentFragment);
		mFragmentList.add(mMediaShowFragment);
		mFragmentList.add(mDownloadingFragment);
		
		mFragmentManager = getSupportFragmentManager();
		mTransaction = mFragmentManager.beginTransaction();
		// Fragments restored after a recreate are removed, so only the new ones show.
		for (Fragment restored : mFragmentManager.getFragments()) {
			mTransaction.remove(restored);
		}
		// Added in reverse so index 0 lands on top. showFragment(0) then hides the rest.
		mTransaction.add(R.id.mine_download_main_framelayout, mFragmentList.get(4));	
		mTransaction.add(R.id.mine_download_main_framelayout, mFragmentList.get(3));	
		mTransaction.add(R.id.mine_download_main_framelayout, mFragmentList.get(2));	
		mTransaction.add(R.id.mine_download_main_framelayout, mFragmentList.get(1));	
		mTransaction.add(R.id.mine_download_main_framelayout, mFragmentList.get(0));		
		mTransaction.commit();
		
		showFragment(0);
		
		// Assigned here, before any click can reach the header listener that reads it.
		mRightBtn = (Button) findViewById(R.id.header_common_right_btn);

		mAudioBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		mDocumentBtn.setOnClickListener(this);
		mMediaShowBtn.setOnClickListener(this);
		mDownloadingBtn.setOnClickListener(this);
		
		//init callback
		mTextValueListener = new TextValueListener() {

			@Override
			public void onTextValueChanged(boolean isShowFlag) {
				if(isShowFlag) {
					mRightBtn.setText(getResources().getString(R.string.cancel));
				} else {
					mRightBtn.setText(getResources().getString(R.string.edit));
				}
			}        	 
		};
		// Only the four list fragments get the listener. The downloading fragment never relabels
		// the header.
		mAudioFragment.setTextValueListener(mTextValueListener);
		mVideoFragment.setTextValueListener(mTextValueListener);
		mDocumentFragment.setTextValueListener(mTextValueListener);
		mMediaShowFragment.setTextValueListener(mTextValueListener);
		
		//监听网络状态变化广播
		mNetworkChangeReceiver = new NetworkChangeReceiver();
		// Filters on an app-defined action string, so only broadcasts carrying exactly this action
		// reach the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("childedu.action.NETWORK_CHANGE");
		registerReceiver(mNetworkChangeReceiver, filter);

        // In kindergarten mode both the document and media show tabs are visible. Otherwise the
        // document tab is removed from the layout, and media show stays visible in either case.
        if(Util.isKindergarten(this)) {
            mDocumentBtn.setVisibility(View.VISIBLE);
            mMediaShowBtn.setVisibility(View.VISIBLE);
        } else {
            mDocumentBtn.setVisibility(View.GONE);
            mMediaShowBtn.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.audio_download_radio_btn) {
			// The header button is visible on the four list tabs. The downloading branch below
			// hides it.
			mRightBtn.setVisibility(View.VISIBLE);
			showFragment(0);
			
		} else if (v.getId() == R.id.video_download_radio_btn) {
			mRightBtn.setVisibility(View.VISIBLE);
			showFragment(1);
			
		} else if (v.getId() == R.id.document_download_radio_btn) {
			mRightBtn.setVisibility(View.VISIBLE);
			showFragment(2);
			
		} else if (v.getId() == R.id.media_show_download_radio_btn) {
			mRightBtn.setVisibility(View.VISIBLE);
			showFragment(3);
			
		} else if (v.getId() == R.id.downloading_radio_btn) {
			mRightBtn.setVisibility(View.GONE);
			showFragment(4);
		}
	}

	/**
	 * Shows the fragment at the given position and hides all others.
	 * @param position 0:audio 1:video 2:document 3:media show 4:downloading
	 */
	private void showFragment(int position){
		// A null list or an index outside 0 to 4 returns with no change. For example, position 5
		// leaves the current tab as it is.
		if (mFragmentList == null || position < 0 || position >= mFragmentList.size()) {
			return;
		}

		mCurrentFragmentId = position;
		
		mTransaction = mFragmentManager.beginTransaction();
		
		for (int i = 0; i < mFragmentList.size(); i++) {
			if (i != position) {
				mTransaction.hide(mFragmentList.get(i));
			}
		}
		mTransaction.show(mFragmentList.get(position));
		mTransaction.commit();
	}
	
	@Override
	protected void onDestroy() {
		// The null check covers an onDestroy that runs when initView never assigned the receiver.
		if (mNetworkChangeReceiver != null) {
			unregisterReceiver(mNetworkChangeReceiver);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Marks every task in the manager's list as paused and persists each one through
	 * updateDownloadInfo. A null list does nothing.
	 */
	private void pauseAllDownloads() {
		List<DownloadTask> taskList = DownloadManager.getInstance(mContext).getmTaskList();
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				DownloadTask temp = taskList.get(i);
				// 4: paused
				temp.setDownloadState(DownloadState.PAUSE);
				DownloadManager.getInstance(mContext).updateDownloadInfo(temp);
			}
		}
	}
	
	/**
	 * Resets every task to INITIALIZE and persists it, then calls startDownload only on the first
	 * task in the list.
	 */
	private void resumeAllDownloads() {
		List<DownloadTask> taskList = DownloadManager.getInstance(mContext).getmTaskList();
		if (taskList != null) {
			for (int i = 0; i < taskList.size(); i++) {
				DownloadTask temp = taskList.get(i);
				temp.setDownloadState(DownloadState.INITIALIZE);
				DownloadManager.getInstance(mContext).updateDownloadInfo(temp);
			}
			
			// An empty list, or a null first entry, starts nothing. In the empty case the reset
			// loop above ran zero times.
			if (taskList.size() == 0 || taskList.get(0) == null) {
				return;
			}
			
			DownloadManager.getInstance(mContext).startDownload(taskList.get(0));
		}
	}
	
	//监听网络状态变化广播
	private class NetworkChangeReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action is ignored.
			if (action.equals("childedu.action.NETWORK_CHANGE")) {
				// Downloads are paused before the dialog appears. They stay paused while it is
				// open and remain paused if the user cancels.
				pauseAllDownloads();
				
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				// The message asks, since the device is not on Wi-Fi, whether downloading should
				// continue.
				builder.setMessage("当前不是wifi状态，是否要继续下载？");
				builder.setTitle("");
				// Confirm dismisses the dialog and then resumes through resumeAllDownloads.
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						resumeAllDownloads();
					}
				});
				// Cancel only dismisses the dialog, so every task keeps the paused state set
				// above.
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				final CustomDialog dialog = builder.create();
				// A touch outside cannot close the dialog, so the user has to pick confirm or
				// cancel.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
    }
}

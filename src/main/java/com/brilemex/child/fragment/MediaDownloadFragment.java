/*
 * Shows how many audio and video files sit in the two download directories and how many kilobytes
 * they take, and deletes them on request. Once the activity exists, initView reads an optional
 * directory from the hosting activity's intent. Only when that extra is null or empty does it list
 * the two fixed directories, and each listing fills a list that feeds the tip text and the size
 * sum. The delete handlers then work only from those lists. When a directory is missing or empty,
 * or all its files are gone, the tip shows zero and the delete button is hidden.
 */
package com.brilemex.child.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.R;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Util;
import com.zennotra.kindergarten.audio.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaDownloadFragment extends Fragment implements View.OnClickListener {
	
	private final static String TAG = "childedu.MediaDownloadFragment";
	
	private TextView audioDownloadTip;
	private TextView audioDownloadDeleteTv;
	private TextView videoDownloadTip;
	private TextView videoDownloadDeleteTv;
	
	private String mDownloadDirStr;//下载地址目录
	private File mDownloadDir;
	
	private List<File> audioDownloadFileList;
	private List<File> videoDownloadFileList;
	private File audioDownloadFiles[];
	private File videoDownloadFiles[];
	
	private Activity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_media_download, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView looks views up through the activity. This works because, by onActivityCreated,
		// the fragment's inflated layout is already part of the activity's view hierarchy.
		initView();
	}

	private void initView(){
		mActivity = getActivity();
		// A non-empty extra only sets mDownloadDir below. The scanning block is then skipped, both
		// lists stay empty and the tips keep their inflated text.
		mDownloadDirStr = mActivity.getIntent().getStringExtra("downloadDir");
		
		audioDownloadTip = (TextView) mActivity.findViewById(R.id.audio_management_tip_tv);
		audioDownloadDeleteTv = (TextView) mActivity.findViewById(R.id.audio_management_delete_tv);
		videoDownloadTip = (TextView) mActivity.findViewById(R.id.video_management_tip_tv);
		videoDownloadDeleteTv = (TextView) mActivity.findViewById(R.id.video_management_delete_tv);
		
		audioDownloadDeleteTv.setOnClickListener(this);
		videoDownloadDeleteTv.setOnClickListener(this);
		
		// The lists start empty so that onClick can iterate them even when no directory was
		// scanned.
		audioDownloadFileList = new ArrayList<File>();
		videoDownloadFileList = new ArrayList<File>();
		
		if(!Util.isNullOrNil(mDownloadDirStr)){
			mDownloadDir = new File(mDownloadDirStr);
		}

		// The audio directory is read first, and the same two fields are then reused for the video
		// directory, so after this block mDownloadDir points at the video directory.
		if (Util.isNullOrNil(mDownloadDirStr)) {
			/**音频地址*/
			mDownloadDirStr = Utils.DOWNLOAD_AUDIO_DIR;
			mDownloadDir = new File(mDownloadDirStr);
			
			if(!mDownloadDir.exists()){
				showNoAudioMessage();
			}else{
				// The array is kept as well as the list; its length gives the count shown in the
				// tip.
				audioDownloadFiles = mDownloadDir.listFiles();
				
				if(audioDownloadFiles.length == 0){
					showNoAudioMessage();
				}else{
					audioDownloadFileList = generateList(audioDownloadFiles);
					
					// For example, three files of 2048, 1500 and 500 bytes show a count of 3 and 3
					// Kb (2 + 1 + 0).
					audioDownloadTip.setText("已下载的音频数为：" + audioDownloadFiles.length
							+ " 个,内存为：" + getSumMemorySize(audioDownloadFileList) + "Kb");
				}
			}
			
			/**视频地址*/
			mDownloadDirStr = Utils.DOWNLOAD_VIDEO_DIR;
			mDownloadDir = new File(mDownloadDirStr);

			if (!mDownloadDir.exists()) {
				showNoVideoMessage();
			} else {
				videoDownloadFiles = mDownloadDir.listFiles();

				if (videoDownloadFiles.length == 0) {
					showNoVideoMessage();
				} else {
					videoDownloadFileList = generateList(videoDownloadFiles);
					videoDownloadTip.setText("已下载的视频数为：" + videoDownloadFiles.length
							+ " 个,内存为：" + getSumMemorySize(videoDownloadFileList) + "Kb");
				}
			}
		}	
	}
	
	/**
	 * Each file's size is truncated to whole kilobytes before summing, so a file under 1024 bytes
	 * adds 0 and the total can fall below the files' real combined size.
	 */
	private int getSumMemorySize(List<File> fileList) {
		int memorySize = 0;
		for (int i = 0; i < fileList.size(); i++) {
			memorySize += fileList.get(i).length() / 1024;
		}
		return memorySize;
	}

	/**
	 * Copies the array into a mutable ArrayList, because onClick removes entries from it as files
	 * are deleted.
	 */
	private List<File> generateList(File[] files) {
		List<File> fileList = new ArrayList<File>();
		for (int i = 0; i < files.length; i++) {
			fileList.add(files[i]);
		}
		return fileList;
	}
	
	private void showNoAudioMessage(){
		audioDownloadTip.setText("已下载的音频数为：0 个, 内存为：0 Kb");
		// Hiding the delete button leaves no way to trigger onClick for a category with nothing in
		// it.
		audioDownloadDeleteTv.setVisibility(View.GONE);
	}
	
	private void showNoVideoMessage(){
		videoDownloadTip.setText("已下载的视频数为： 0 个, 内存为：0 Kb");
		videoDownloadDeleteTv.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.audio_management_delete_tv){
			// Walking from the end keeps remove(i) from shifting entries not yet visited. A file
			// whose delete() returns false stays in the list.
			for (int i = audioDownloadFileList.size()-1; i >=0; i--) {
				if (audioDownloadFileList.get(i).delete()) {
					audioDownloadFileList.remove(i);
				}
			}
			
			// every file was deleted when nothing is left in the list
			if (audioDownloadFileList.isEmpty()) {
				Utilities.showShortToast(mActivity, R.string.delete_success);
				showNoAudioMessage();
			} else {
				// The tip is rebuilt from the files that survived. For example, two files left at
				// 4 Kb and 1 Kb show 2 files and 5 Kb.
				Utilities.showShortToast(mActivity, R.string.delete_failure);
				audioDownloadTip.setText("已下载的音频数为： " + audioDownloadFileList.size()
						+ " 个, 内存为：" + getSumMemorySize(audioDownloadFileList) + " Kb");
			}
		}else if(v.getId() == R.id.video_management_delete_tv){
			// Every file was deleted when nothing is left in the list.
			int count = 0;
			for (int i = videoDownloadFileList.size()-1; i >= 0; i--) {
				if (videoDownloadFileList.get(i).delete()) {
					count += 1;
					videoDownloadFileList.remove(i);
				}
			}
			
			if(videoDownloadFileList.isEmpty()){
				Utilities.showShortToast(mActivity, R.string.delete_success);
				showNoVideoMessage();
			}else{
				Utilities.showShortToast(mActivity, R.string.delete_failure);
				videoDownloadTip.setText("已下载的视频数为： "+videoDownloadFileList.size()+" 个, 内存为："+getSumMemorySize(videoDownloadFileList)+" Kb");
			}
		}
	}

}

/*
 * Hosts the download and collection screens in one container and switches between them with two
 * radio buttons. initView looks each fragment up by tag, so one the fragment manager already holds
 * after the activity is recreated is reused. It adds only the fragments not yet added, then shows
 * the download screen. Index 0 in the list is the download screen and index 1 the collection
 * screen, matching the radio handling in onClick.
 */
package com.brilemex.child.mediaplayer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.brilemex.child.R;
import com.brilemex.child.activity.NewBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaManagerActivity extends NewBaseActivity implements View.OnClickListener {
	
	private String TAG = "childedu.MediaManagerActivity";
	private RadioButton downloadManagerRadio;
	private RadioButton collectionManagerRadio;
	
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	private Fragment downloadFragment;
	private Fragment collectionFragment;
	private List<Fragment> fragmentList;


	@Override
	protected int getContainerLayout() {
		return R.layout.activity_media_manager;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeaderTitle(R.string.media_managerment);
		initView();
	}
	
	private void initView(){
		downloadManagerRadio = (RadioButton) findViewById(R.id.media_download_managerment_radio);
		collectionManagerRadio = (RadioButton) findViewById(R.id.media_collection_managerment_radio);
		
		fragmentManager = getFragmentManager();
		downloadFragment = fragmentManager.findFragmentByTag("media_download");
		if (downloadFragment == null) {
			downloadFragment = new com.brilemex.child.fragment.MediaDownloadFragment();
		}
		collectionFragment = fragmentManager.findFragmentByTag("media_collection");
		if (collectionFragment == null) {
			collectionFragment = new com.brilemex.child.fragment.MediaCollectionFragment();
		}
		
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(downloadFragment);
		fragmentList.add(collectionFragment);
		
		transaction = fragmentManager.beginTransaction();
		// The isAdded checks keep a restored fragment from being added a second time, which the
		// fragment manager rejects with an exception.
		if (!fragmentList.get(1).isAdded()) {
			transaction.add(R.id.media_download_main_framelayout, fragmentList.get(1), "media_collection");
		}
		if (!fragmentList.get(0).isAdded()) {
			transaction.add(R.id.media_download_main_framelayout, fragmentList.get(0), "media_download");
		}
		transaction.commit();
		// showFragment runs as a separate transaction after the commit above. Both transactions
		// are queued in order, so the hide and show apply to fragments that are already added.
		showFragment(0);
		
		downloadManagerRadio.setOnClickListener(this);
		collectionManagerRadio.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.media_download_managerment_radio){
			showFragment(0);
		}
		
		if(v.getId() == R.id.media_collection_managerment_radio){
			showFragment(1);
		}		
	}
	
	/**
	 * Hides every fragment except index i and shows i, all in one committed transaction. i must be
	 * 0 or 1, the only indices fragmentList holds.
	 */
	private void showFragment(int i) {
		transaction = fragmentManager.beginTransaction();
		for (int j = 0; j < fragmentList.size(); j++) {
			if (j != i) {
				transaction.hide(fragmentList.get(j));
			}
		}
		transaction.show(fragmentList.get(i));
		transaction.commit();
	}
	
}

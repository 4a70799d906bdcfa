/*
 * Shows one anchor, passed as a GoldAnchorInfo under "item", with an album tab and a media tab in
 * one container, switched by show and hide. Both fragments receive the same arguments Bundle
 * holding anchor_id. They also share a listener that retitles the header from any anchor they
 * report. The first page is fetched here, once, after the fragments are in place, and split
 * between them: the collection list goes to the album tab and the media list to the media tab.
 */
package com.zennotra.kindergarten;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import net.tsz.afinal.http.AjaxParams;

/**
 * 一个金牌主播: 专辑和音频两个标签. The first page comes from one request made here; the tabs
 * refresh and page on their own and hand the anchor back through UpdateInfoListener.
 */
public class GoldAnchorInfoActivity extends NewBaseActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "childedu.GoldAnchorInfoActivity";

	public interface UpdateInfoListener {
		void updateAnchorInfo(ResultGoldAnchorInfo.GoldAnchorInfo anchor);
	}

	private ResultGoldAnchorInfo.GoldAnchorInfo mAnchor;
	private GoldAnchorAlbumFragment mAlbumFragment;
	private GoldAnchorMediaFragment mMediaFragment;
	private Fragment[] mFragments;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_gold_anchor_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the anchor there is no id to load, so the screen closes at once.
		mAnchor = (ResultGoldAnchorInfo.GoldAnchorInfo) getIntent().getSerializableExtra("item");
		if (mAnchor == null) {
			finish();
			return;
		}
		setHeaderTitle(Util.nullAsNil(mAnchor.getAnchor_name()));

		UpdateInfoListener listener = new UpdateInfoListener() {
			@Override
			public void updateAnchorInfo(ResultGoldAnchorInfo.GoldAnchorInfo anchor) {
				if (anchor != null) {
					setHeaderTitle(Util.nullAsNil(anchor.getAnchor_name()));
				}
			}
		};
		// One Bundle instance serves both fragments; each reads anchor_id from it.
		Bundle args = new Bundle();
		args.putInt("anchor_id", mAnchor.getAnchor_id());
		mAlbumFragment = new GoldAnchorAlbumFragment();
		mAlbumFragment.setArguments(args);
		mAlbumFragment.setmUpdateInfoListener(listener);
		mMediaFragment = new GoldAnchorMediaFragment();
		mMediaFragment.setArguments(args);
		mMediaFragment.setmUpdateInfoListener(listener);
		mFragments = new Fragment[] {mAlbumFragment, mMediaFragment};

		// Both are added at once: their views are looked up through this activity.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			// When the activity is recreated, the fragment manager restores the old tabs under
			// these tags. Those restored copies lack the listener, which is set only through the
			// setter, so they are removed and replaced by the new instances.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("gold_anchor_tab_" + i);
			if (restored != null) {
				transaction.remove(restored);
			}
			transaction.add(R.id.gold_anchor_info_container, mFragments[i], "gold_anchor_tab_" + i);
		}
		// commitNow attaches the fragments synchronously, so showFragment below already has added
		// fragments to show and hide.
		transaction.commitNow();
		showFragment(0);
		((RadioGroup) findViewById(R.id.gold_anchor_info_tabs)).setOnCheckedChangeListener(this);

		// after the fragments' init, which runs once their views are in
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the media button selects index 1. Any other checked id, including -1 when the group
		// is cleared, shows the albums.
		showFragment(checkedId == R.id.gold_anchor_info_media_rb ? 1 : 0);
	}

	private void showFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			if (i == index) {
				transaction.show(mFragments[i]);
			} else {
				transaction.hide(mFragments[i]);
			}
		}
		transaction.commit();
	}

	private void getData() {
		// Requests page 1 of the anchor's data.
		API.getGoldAnchorInfo(mAnchor.getAnchor_id(), 1, new CallBack<ResultGoldAnchorPerson>() {
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultGoldAnchorPerson t) {
				// An empty response leaves both tabs and the title as they are.
				if (t == null || t.getData() == null) {
					Log.v(TAG, "getGoldAnchorInfo success, but data null");
					return;
				}
				if (t.getData().getAnchor() != null) {
					setHeaderTitle(Util.nullAsNil(t.getData().getAnchor().getAnchor_name()));
				}
				mAlbumFragment.setData(t.getData().getCollection_list());
				mMediaFragment.setData(t.getData().getMedia_list());
			}

			@Override
			public void failure(int errorNo, AppException e) {
				Log.e(TAG, "getGoldAnchorInfo failure, code = %s, errormsg = %s", e.getCode(), e.getErrorMessage());
				Utilities.showShortToast(GoldAnchorInfoActivity.this, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}
}

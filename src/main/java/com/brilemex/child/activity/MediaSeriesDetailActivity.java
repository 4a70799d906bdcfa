/*
 * Builds three tab fragments that share one arguments bundle and adds all of them to one
 * container. Tabs are switched by showing one fragment and hiding the others, so each tab keeps
 * its views and loaded data. The list and comment fragments report back through one
 * UpdateInfoListener. The list fragment's series data updates the title and is passed on to the
 * intro fragment, and the comment fragment's rate is shown on the comment tab button.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.fragment.SeriesCommentFragment;
import com.brilemex.child.fragment.SeriesIntroFragment;
import com.brilemex.child.fragment.SeriesListFragment;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 系列详情：简介、课程列表和评价三个标签。系列由 "item"（带 series_id 的媒体）给出；
 * 列表标签读到系列详情后经 UpdateInfoListener 把系列信息交给标题和简介，评价标签交来好评率。
 */
public class MediaSeriesDetailActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.MediaSeriesDetailActivity";

	private ResultSchoolMediaInfo.Data mItem;

	private RadioButton mIntroBtn;
	private RadioButton mListBtn;
	private RadioButton mCommentBtn;

	private SeriesIntroFragment mIntroFragment;
	private SeriesListFragment mListFragment;
	private SeriesCommentFragment mCommentFragment;
	/**
	 * The order intro, list, comment fixes indexes 0, 1 and 2, which onClick, showFragment and the
	 * "series_tab_" tags rely on.
	 */
	private List<Fragment> mFragmentList;

	/**
	 * 子标签把读到的系列信息交回详情页
	 */
	public interface UpdateInfoListener {
		void updateVipRecommendDetailInfo(ResultSchoolTypeInfoWithMedias result);

		void updateFavorableRate(int favorableRate);
	}

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_media_series_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItem = (ResultSchoolMediaInfo.Data) getIntent().getSerializableExtra("item");
		// Without a series item no tab can load anything, so the screen closes at once.
		if (mItem == null) {
			Log.e(TAG, "no series item");
			finish();
			return;
		}
		setHeaderTitle(Util.nullAsNil(mItem.getSeries_name()));

		mIntroBtn = (RadioButton) findViewById(R.id.media_series_detail_intro_btn);
		mListBtn = (RadioButton) findViewById(R.id.media_series_detail_list_btn);
		mCommentBtn = (RadioButton) findViewById(R.id.media_series_detail_comment_btn);
		mIntroBtn.setOnClickListener(this);
		mListBtn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);

		// One Bundle instance is given as arguments to all three fragments.
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", mItem);
		bundle.putInt("type_id", mItem.getType_id());

		UpdateInfoListener listener = new UpdateInfoListener() {
			@Override
			public void updateVipRecommendDetailInfo(ResultSchoolTypeInfoWithMedias result) {
				// Every level of the result is checked for null. The title is replaced only by a
				// non-empty name, while the intro fragment receives the type object whenever it is
				// present.
				if (result != null && result.getData() != null && result.getData().getType() != null) {
					if (!Util.isNullOrNil(result.getData().getType().getSeries_name())) {
						setHeaderTitle(result.getData().getType().getSeries_name());
					}
					mIntroFragment.setData(result.getData().getType());
				}
			}

			@Override
			public void updateFavorableRate(int favorableRate) {
				// A rate of 95 makes the button read the series_comment text followed by " 95%".
				mCommentBtn.setText(getString(R.string.series_comment) + " " + favorableRate + "%");
			}
		};

		mIntroFragment = new SeriesIntroFragment();
		mIntroFragment.setArguments(bundle);
		mListFragment = new SeriesListFragment();
		mListFragment.setArguments(bundle);
		mListFragment.setmUpdateInfoListener(listener);
		mCommentFragment = new SeriesCommentFragment();
		mCommentFragment.setArguments(bundle);
		mCommentFragment.setmUpdateInfoListener(listener);

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(mIntroFragment);
		mFragmentList.add(mListFragment);
		mFragmentList.add(mCommentFragment);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragmentList.size(); i++) {
			// When the activity is recreated, the fragment manager brings back the old tab
			// fragments under these tags. Those old fragments have no listener, and keeping them
			// would stack duplicates in the container, so they are removed in the same transaction
			// that adds the new ones.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("series_tab_" + i);
			if (restored != null) {
				transaction.remove(restored);
			}
			transaction.add(R.id.media_series_detail_framelayout, mFragmentList.get(i), "series_tab_" + i);
		}
		// Committed transactions run in order, so the show/hide transaction from showFragment
		// below always applies after these adds.
		transaction.commit();
		// 打开时显示课程列表
		mListBtn.setChecked(true);
		// Index 1 is the list tab, which matches the button checked just above.
		showFragment(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.media_series_detail_intro_btn) {
			showFragment(0);
		} else if (v.getId() == R.id.media_series_detail_list_btn) {
			showFragment(1);
		} else if (v.getId() == R.id.media_series_detail_comment_btn) {
			showFragment(2);
		}
	}

	/**
	 * Fragments are only hidden, never removed, so switching tabs does not reload them. Every
	 * position other than the given one is hidden.
	 */
	private void showFragment(int position) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragmentList.size(); i++) {
			if (i == position) {
				transaction.show(mFragmentList.get(i));
			} else {
				transaction.hide(mFragmentList.get(i));
			}
		}
		transaction.commit();
	}
}

/*
 * Extends HotScrollAdBuilder's view with a default background on its pager and a switch for the
 * title and dot bar. It also appends a function-grid pager below on the first setListData. The
 * fromVipTip flag is only stored and read back here.
 */
package com.brilemex.child.view.builder;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilemex.child.adapter.FunctionViewPagerAdapter;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.List;

/**
 * The forum's scrolling ads above its first list: the hot pane's scrolling pictures, whose bar of
 * title and dots can be hidden. On the home page a default picture shows until the ads come, and
 * the function grid (ten entries a page) sits below the ads.
 */
public class ForumScrollAdBuilder extends HotScrollAdBuilder {

	private Context mContext;
	private ViewPager functionPager;
	/** set by the VIP tip opened from here, so the home page refreshes on its return */
	private boolean fromVipTip = false;

	public ForumScrollAdBuilder(Context context) {
		super(context);
		mContext = context;
		// Set at construction; removeDefaultImage clears this same background.
		getView().findViewById(R.id.vp_viewpager_with_dot).setBackgroundResource(R.drawable.ic_childedu_default);
	}

	public boolean getFromVipTip() {
		return fromVipTip;
	}

	public void setFromVipTip(boolean fromVipTip) {
		this.fromVipTip = fromVipTip;
	}

	public void removeDefaultImage() {
		getView().findViewById(R.id.vp_viewpager_with_dot).setBackgroundDrawable(null);
	}

	public void setListData(List<ResultSchoolLinksType.Data> listData) {
		// The grid pager is created and appended once, 180 dp tall, to the builder's root, which
		// must be a LinearLayout. Later calls only replace the adapter.
		if (functionPager == null) {
			functionPager = new ViewPager(mContext);
			((LinearLayout) getView()).addView(functionPager, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, Util.dp2px(mContext, 180)));
		}
		// The page count is size divided by 10, rounded up: 0 items give 0 pages, 10 give 1 and 11
		// give 2.
		functionPager.setAdapter(new FunctionViewPagerAdapter(mContext, listData, (listData.size() + 9) / 10));
	}

	public void setNavBarVisible(int visibility) {
		// The title and the dot group always get the same visibility constant.
		getView().findViewById(R.id.viewpager_title).setVisibility(visibility);
		getView().findViewById(R.id.viewpager_with_dot_group).setVisibility(visibility);
	}
}

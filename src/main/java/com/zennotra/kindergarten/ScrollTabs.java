/*
 * Lays out one tab per TabCode across the screen width and slides a cursor under the selected tab.
 * setParams stores the activity and the codes and requests a layout. The first onMeasure after
 * that calls initView, which inflates the tabs, sizes the cursor and selects tab 0, and after that
 * no rebuild happens. A tap moves the cursor through changeTabCursor before the listener is told,
 * and changeTabCursor keeps currentIndex up to date for getCurrentIndex.
 */
package com.zennotra.kindergarten;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs with a sliding cursor. The tabs are built from setParams at the next measure,
 * which setParams asks for.
 */
public class ScrollTabs extends LinearLayout {

	/**
	 * Each tab's width is the screen width divided by the tab count, with the count capped at this
	 * value.
	 */
	public static final int MAX_TABS_NUM = 5;

	/**
	 * 当前位置
	 */
	private int currentIndex = 0;

	/**
	 * 列表
	 */
	private List<TabCode> lists;

	/**
	 * 标签滚动条
	 */
	private ImageView cursor;

	/**
	 * 屏幕宽度
	 */
	private int layoutWidth;
	
	private Activity mActivity;
	
	/**
	 * Stays true until initView has run with a live activity, so every measure before setParams
	 * retries the build.
	 */
	private boolean isFirstIn = true;

	/**
	 * 多个标签页面布局
	 */
	private LinearLayout tabsLinerLayout;

	/**
	 * Each ScrollTabs instance has its own list, and each initView replaces it.
	 */
	private List<LinearLayout> tabsList = null;

	/**
	 * 单击事件监听
	 */
	private OnItemClickListener onItemClickListener;

	/**
	 * 单击事件接口
	 */
	public interface OnItemClickListener {
		void onItemClick(int index, TabCode tc);
	}

	public ScrollTabs(Context context) {
		this(context, null);
	}

	/**
	 * Delegates to the two-argument constructor, which does the inflating.
	 */
	public ScrollTabs(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public ScrollTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// The layout is inflated into this view itself; the tab row and the cursor are read from
		// it once, here.
		LinearLayout tabLinerLayout = (LinearLayout)inflater.inflate(R.layout.view_colum_scroll_tabs, this, true);
		tabsLinerLayout = (LinearLayout)tabLinerLayout.findViewById(R.id.tabLayoutTabs);
		cursor = (ImageView)tabLinerLayout.findViewById(R.id.cursor);
	}
	
	public void setParams(Activity activity,List<TabCode> tcs){
		this.mActivity = activity;
		this.lists = tcs;
		// Only the layout request happens here; the tabs are built during the next measure pass.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		@SuppressWarnings("unused")
		int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
		// After the first successful build, onMeasure no longer calls initView, so a later
		// setParams does not rebuild the tabs.
		if(isFirstIn){
			initView();
		}
	}
	
	private void initView(){
		// Without an activity, or with one that is finishing, nothing is built and isFirstIn stays
		// true.
		if (mActivity != null && !mActivity.isFinishing()) {
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The width comes from the display, not from this view's measured size, so the tabs
			// are sized as if the view spans the whole screen.
			layoutWidth = dm.widthPixels;
			Log.i("ScrollTabs", "ScrollTabs getMeasuredWidth" + layoutWidth);
			// lists must already have been set by setParams at this point.
			tabsList = new ArrayList<LinearLayout>();

			for (int i = 0; i < lists.size(); i++) {
				addNewTab(lists.get(i));
			}

			if (cursor != null) {
				// The cursor is one tab wide. Example: at 1080 px, 3 tabs give 360 px, and 7 tabs
				// give 1080 / 5 = 216 px.
				FrameLayout.LayoutParams cursor_Params = new FrameLayout.LayoutParams(
						layoutWidth / getTabs(),
						cursor.getLayoutParams().height);
				cursor.setLayoutParams(cursor_Params);
			}

			if(isFirstIn){
				changeTabCursor(0);
				isFirstIn = false;
			}
		}
	}

	public void addNewTab(TabCode tc) {
		LinearLayout tabView = getNewTab(tc);
		if (tabsLinerLayout != null) {
			tabsLinerLayout.addView(tabView);
		}
		tabsList.add(tabView);
	}

	public LinearLayout getNewTab(TabCode tc) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		LinearLayout tabLinerLayout = (LinearLayout)inflater.inflate(R.layout.view_colum_item_tab, null);
		if (tabLinerLayout != null) {
			// The index is the list size before this tab is added, so tabs are numbered 0, 1, 2 in
			// order; tabsList must already exist, and initView creates it before adding tabs.
			int index = tabsList.size();
			tabLinerLayout.setOnClickListener(new TabOnClickListener(index, tc));
			TextView txDate = (TextView) tabLinerLayout.findViewById(R.id.tvTabContent);
			if (txDate != null) {
				txDate.setText(tc.getName());
			}
		}
		return tabLinerLayout;
	}

	/**
	 * 切换Tab标签的滚动条
	 * @param targetIndex
	 */
	public void changeTabCursor(int targetIndex) {

		// Both values are pixel offsets from the left edge. Example: with 360 px tabs, moving from
		// tab 0 to tab 2 animates from 0 to 720.
		int currentPostion = getMoveStep(currentIndex);
		int targetPostion = getMoveStep(targetIndex);

		for (int i = 0; i < tabsList.size(); i++) {
			LinearLayout tabView = tabsList.get(i);
			if (tabView != null) {
				// Expects the tab's first child to be its TextView.
				TextView txDate = (TextView) tabView.getChildAt(0);
				txDate.setWidth(getTabWidth());
				// Only the target tab and the previous tab are restyled; the other tabs keep their
				// colors.
				if (i == targetIndex) {
					txDate.setTextColor(getResources().getColor(R.color.limegreen));
					txDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.fifteen));
				} else if (i == currentIndex) {
					txDate.setTextColor(getResources().getColor(R.color.gray_font));
					txDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.fifteen));
				}
			}
		}

		Animation animation = new TranslateAnimation(currentPostion, targetPostion, 0, 0);
		// Fill-after keeps the cursor drawn at the target once the animation ends, because the
		// view itself is not moved.
		animation.setFillAfter(true);
		animation.setDuration(300);
		if (cursor != null) {
			cursor.startAnimation(animation);
		}
		// Updated last, so the next call animates from this tab.
		currentIndex = targetIndex;
	}

	/**
	 * 滚动条移动步骤(初始结束位置,初始位置为0)
	 * @param steps
	 * @return
	 */
	private int getMoveStep(int steps) {
		int moveStep = 0;
		if (steps != 0) {
			moveStep = getTabWidth() * steps;
		}
		return moveStep;
	}

	public int getTabWidth() {
		return layoutWidth / getTabs();
	}

	/**
	 * 得到当前在显示的Tabs数量
	 * @return
	 */
	private int getTabs() {
		int size = 0;
		if (tabsList != null) {
			// Capped at MAX_TABS_NUM; the result is 0 before initView creates the list.
			if (tabsList.size() > MAX_TABS_NUM) {
				size = MAX_TABS_NUM;
			} else {
				size = tabsList.size();
			}
		}
		return size;
	}

	public class TabOnClickListener implements View.OnClickListener {
		private int index = 0;
		private TabCode tc;

		public TabOnClickListener(int index, TabCode tc) {
			this.index = index;
			this.tc = tc;
		}

		@Override
		public void onClick(View v) {
			// The cursor moves before the listener is told of the tap.
			changeTabCursor(index);
			if (onItemClickListener != null) {
				onItemClickListener.onItemClick(index, tc);
			}
		}
	}
	
	/**
	 * 设置点击监听
	 * @param l
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		this.onItemClickListener = l;
	}
	
	/**
	 * 取当前Tab位置
	 * @return
	 */
	public int getCurrentIndex(){
		return currentIndex;
	}

}

/*
 * Abstract tab screen: a horizontally scrolling tab strip sits above a ViewPager, with a grid
 * panel that also picks tabs. Subclasses supply the pages, an optional cached tab result, a fetch
 * method and a converter from that result to TabCode entries. onCreate calls initView, which wires
 * the views and queues the first getData; getData either feeds cached tabs to updateViewByTabData
 * or hands off to getTabData. Grid clicks and page swipes share mLastSelectedValue,
 * mScrollViewShowMaxIndex and mIsScrollViewScrolled, which decide how far the strip scrolls, in
 * tab widths, to keep the selected tab in view.
 */
package com.zennotra.kindergarten;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.activity.TabNameGridViewAdapter;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.LinshiRegBroadcastReceiver;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.zennotra.kindergarten.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabActivity<T extends BaseFragment, S extends ResultBase> extends FragmentActivity implements View.OnClickListener {
	private static final String TAG = "childedu.BaseTabActivity";
	
	private int mScreenWidth = 0;
	
	/**
	 * Index of the most recently selected tab, set by grid clicks and page changes; a new index
	 * below it marks a backward move.
	 */
	private int mLastSelectedValue = 0;
	/**
	 * Set when a selection has scrolled the strip forward, cleared on tab 0 and on refresh; page
	 * swipes scroll back only while it is set.
	 */
	private boolean mIsScrollViewScrolled = false;
	
	private ColumHorizontalScrollView mColumnHorizontalScrollView;
    RelativeLayout columnRL;
    private ViewPager mViewPager;
    
    private LoadingDialog mLoadingDlg;
    
    private RelativeLayout mSelectAreaRL;
    protected GridView gridView;
    protected TabNameGridViewAdapter tabNameAdapter;
    
    protected List<TabCode> tabList;

    protected RelativeLayout bottomRL;
    protected Button bottomCancelBtn;
    Button refreshBtn;
    public ImageView mShadeLeftIv;
    public ImageView mShadeRightIv;
    
    private ScrollTabs mScrollTabs;
    
    
    /**
     * 默认范围指示值
     */
	private int mScrollViewShowMaxIndex;
    private LinshiRegBroadcastReceiver mLinshiRegBroadcastReceiver;

	/**
     * 头部标题的搜索按钮
     */
    protected Button searchBtn;
    
    /**
     * The pager's page count is the size of this list, while the strip and the grid are built from
     * the tab list.
     */
    public abstract List<Fragment> getTabFragments();
    /**
     * 返回缓存的标签数据，没有缓存时返回null
     * @return
     */
    public abstract S getTabDataCache();
    /**
     * 请求标签数据
     * @param isLoadMore 是否强制刷新
     * @param useCache 是否为刷新操作
     */
    public abstract void  getTabData(boolean isLoadMore, boolean useCache);
    /**
     * 从数据中取出标签列表
     * @return
     */
    public abstract ArrayList<TabCode> getTabList(S s);
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The layout must be set before initView, because every findViewById there reads from it.
    	setContentView(R.layout.view_colum_horizontal_scroll);
    	initView();
    }
    
	private void initView() {
    	
    	mIsScrollViewScrolled = false;
    	// Highest tab index treated as visible without scrolling; starting at 4 means tabs 0 to 4.
    	mScrollViewShowMaxIndex =4;
        mColumnHorizontalScrollView = (ColumHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        
        refreshBtn = (Button) findViewById(R.id.btn_refresh);
        searchBtn = (Button) findViewById(R.id.btn_search);
        
        bottomRL = (RelativeLayout) findViewById(R.id.common_tab_bottom_rl);
        bottomCancelBtn = (Button) findViewById(R.id.common_tab_bottom_cancel_btn);
        
        // First load allows the cache and is not a refresh, so a cached result is shown at once
        // and the subclass fetch runs only when there is none.
        MyHandlerThread.postToMainThread(new Runnable(){
			@Override
			public void run() {
				getData(false, false);
			}
        	
        });
	    
	    columnRL = (RelativeLayout) findViewById(R.id.rl_column);
		mViewPager =  (ViewPager) findViewById(R.id.viewPager);
		// ViewPager raises an offscreen limit below 1 to 1, so one neighbouring page on each side
		// is still kept.
		mViewPager.setOffscreenPageLimit(0);
		mShadeLeftIv  = (ImageView) findViewById(R.id.shade_left);
		mShadeRightIv = (ImageView) findViewById(R.id.shade_right);
		mScrollTabs = (ScrollTabs) findViewById(R.id.st_tabs);
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mScrollTabs, mShadeLeftIv, mShadeRightIv, columnRL);
		
		// Refresh disables the button until data arrives and forces a fetch that skips the cache.
		refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mIsScrollViewScrolled = false;
            	setRefreshEnabled(false);
            	getData(true, true);
            }
        });
		
		// The button starts disabled; setRefreshEnabled(true), which the cached path of getData
		// calls, turns it on and closes the loading dialog.
		setRefreshEnabled(false);
		mSelectAreaRL = (RelativeLayout) findViewById(R.id.select_area_rl); 
		gridView = (GridView) findViewById(R.id.gridview);
		
		tabNameAdapter = new TabNameGridViewAdapter(this);
		gridView.setAdapter(tabNameAdapter);
		this.findViewById(R.id.head_title).setOnClickListener(this);
		this.findViewById(R.id.delete_iv).setOnClickListener(this);
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// A new receiver is registered on every resume and unregistered in onPause, so at most one
    	// registration from this pair is active at a time.
    	initLinShiReg();
    }
    
    @Override
	protected void onPause() {
    	super.onPause();
    	// Null only if onPause runs before any onResume.
    	if(mLinshiRegBroadcastReceiver != null) {
			unregisterReceiver(mLinshiRegBroadcastReceiver);
		}
    }
    
    public void initLinShiReg(){
		mLinshiRegBroadcastReceiver = new LinshiRegBroadcastReceiver();
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("show_linshiRegBroadcastReceiver");
		registerReceiver(mLinshiRegBroadcastReceiver, filter_dynamic);
	}

	@Override
	public void onClick(View v) {
		// The title toggles the grid panel between VISIBLE and GONE, and does nothing while
		// tabList is null; the delete icon only hides it.
		if(v.getId() == R.id.head_title) {
			if(tabList != null) {
				if(mSelectAreaRL.getVisibility() == View.VISIBLE) {
					mSelectAreaRL.setVisibility(View.GONE);
				} else if(mSelectAreaRL.getVisibility() == View.GONE ) {
					mSelectAreaRL.setVisibility(View.VISIBLE);
				}
			}
		} else if(v.getId() == R.id.delete_iv) {
			mSelectAreaRL.setVisibility(View.GONE);
		}
	}
    
    /**
     * forceRefresh skips the cache and isRefresh is passed on. For example, (false, false) with a
     * cache shows the cached tabs and enables refresh, while (true, true) always calls
     * getTabData(true, true).
     */
    private void getData(boolean forceRefresh, boolean isRefresh) {
		S rs = getTabDataCache();
		if(!forceRefresh && rs != null) {
			Log.i(TAG, "getData hit cache");
			updateViewByTabData(getTabList(rs), isRefresh);
			setRefreshEnabled(true);
		}else{
			getTabData(forceRefresh, isRefresh);
		}
	}
    
    protected void scrollToSelectedTab(){
    	if (mColumnHorizontalScrollView != null && mScrollTabs != null) {
			// Scrolling by minus the last index times the tab width moves the strip back to its
			// start; with the last index 6 and a width of 100 this is scrollRight(-600). Only the
			// cursor returns to tab 0; the pager page is unchanged.
			mColumnHorizontalScrollView.scrollRight(mLastSelectedValue * -mScrollTabs.getTabWidth());
			mScrollTabs.changeTabCursor(0);
		}
    }
    
    protected void setRefreshEnabled(boolean isEnabled){
    	if(refreshBtn != null) {
    		// Enabling refresh also ends any loading dialog; before initView finds the button, the
    		// call does nothing.
    		if(isEnabled) {
    			dismissLoadingDialog();
    		}
    		refreshBtn.setEnabled(isEnabled);
    	}
    }
    
    public void showLoadingDialog(String message, boolean canceledOnTouchOutside) {
		if(isFinishing()) return;
		
		// When a dialog is already showing, this call dismisses it and shows none; otherwise it
		// builds a fresh dialog.
		if(mLoadingDlg != null && mLoadingDlg.isShowing()) {
			mLoadingDlg.dismiss();
		}else {
			mLoadingDlg = new LoadingDialog(this);
			mLoadingDlg.setCanceledOnTouchOutside(false);
			mLoadingDlg.setMessage(message);
			// The boolean controls back-key cancelling, while cancelling by a touch outside the
			// dialog is always off.
			mLoadingDlg.setCancelable(canceledOnTouchOutside);
			mLoadingDlg.setOnCancelListener(null);
			mLoadingDlg.show();
		}
	}
    
    public void showLoadingDialog(String message) {
		showLoadingDialog(message, true);
	}
	
	public void dismissLoadingDialog() {
		if(isFinishing()) return;
		if(mLoadingDlg != null && mLoadingDlg.isShowing()) {
			mLoadingDlg.dismiss();
			// Clearing the field makes the next show build a new dialog; nothing is dismissed once
			// the activity is finishing.
			mLoadingDlg = null;
		}
	}
	
	/**
	 * Returns false and changes nothing for a null list; otherwise it binds the strip, the grid, a
	 * new pager adapter and the page listener, then returns true.
	 */
	public boolean updateViewByTabData(final ArrayList<TabCode> tabList, boolean isRefresh){
		boolean result = false;
		if(tabList != null) {
			mScrollTabs.setParams(this, tabList);
			mScrollTabs.setOnItemClickListener(new ScrollTabs.OnItemClickListener() {
				@Override
				public void onItemClick(int position, TabCode entity) {
					mViewPager.setCurrentItem(position, false);
					mScrollTabs.changeTabCursor(position);
				}
			});
			
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if(position == 0){
						mIsScrollViewScrolled = false;
					}
					// Jumping past the visible range scrolls forward by the gap. With the max at 4
					// and 10 tabs, clicking 7 scrolls 3 widths and sets the max to 7.
					if(position > mScrollViewShowMaxIndex && position <= tabList.size() - 1){
						mColumnHorizontalScrollView.scrollRight((position - mScrollViewShowMaxIndex) * mScrollTabs.getTabWidth());
						mIsScrollViewScrolled = true;
						mScrollViewShowMaxIndex = position;
					}
					// Going back by 4 or more places pulls the range back so the max becomes
					// position + 3. From a max of 7, clicking 2 scrolls -(7-2-5+2) = -2 widths and
					// sets the max to 5.
					if(position < mLastSelectedValue && mScrollViewShowMaxIndex - position >= 4){
						mColumnHorizontalScrollView.scrollRight(-(mScrollViewShowMaxIndex - position - 5 + 2) * mScrollTabs.getTabWidth());
						mScrollViewShowMaxIndex = position + 5 - 2;
					}
					mLastSelectedValue = position;
					mViewPager.setCurrentItem(position, false);
					mScrollTabs.changeTabCursor(position);
					mSelectAreaRL.setVisibility(View.GONE);
				}
			});
			
			TabFragmentPagerAdapter adpater = new TabFragmentPagerAdapter(getSupportFragmentManager());
			adpater.setmFragments(this.getTabFragments());
			
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int arg0) {}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageSelected(int pos) {
					if(mSelectAreaRL.getVisibility() == View.VISIBLE) {
						mSelectAreaRL.setVisibility(View.GONE);
					}
					mViewPager.setCurrentItem(pos);
					mScrollTabs.changeTabCursor(pos);
					
					if(pos == 0){
						mIsScrollViewScrolled = false;
					}
					
					// Each swipe at or past the max scrolls one width forward, except onto the
					// last page. With the max at 4 and 10 tabs, reaching page 4 scrolls once and
					// sets the max to 5.
					if(pos >= mScrollViewShowMaxIndex && pos < tabList.size() - 1){
						mColumnHorizontalScrollView.scrollRight(mScrollTabs.getTabWidth());
						mIsScrollViewScrolled = true;
						mScrollViewShowMaxIndex++;
					}
					
					// Scrolls back one width only when swiping backward after a forward scroll
					// leaves the page exactly 4 below the max; for example, a max of 5 and page 1
					// gives a max of 4.
					if(pos < mLastSelectedValue && mIsScrollViewScrolled && mScrollViewShowMaxIndex - pos == 4){
						mColumnHorizontalScrollView.scrollRight(-mScrollTabs.getTabWidth());
						mScrollViewShowMaxIndex--;
					}
					mLastSelectedValue = pos;
				}
			});
			
			// The listener is set before the adapter, and the pager then starts on page 0.
			mViewPager.setAdapter(adpater);
			mViewPager.setCurrentItem(0);
			mColumnHorizontalScrollView.shade_ShowOrHide();
			result = true;
		} 
		
		return result;
	}
	
	/**
	 * Finishes the activity and ignores the View argument.
	 */
	public void goBack(View v){
		finish();
	}
	
	/**
	 * setmFragments must be called before the adapter is attached, because getCount reads the list
	 * directly; FragmentPagerAdapter asks getItem only for pages it has not yet added.
	 */
	static public class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public List<Fragment> getmFragments() {
			return this.mFragments;
		}

		public void setmFragments(List<Fragment> mFragments) {
			this.mFragments = mFragments;
		}

		public int getCount() {
           return this.mFragments.size();
       }
		
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}
}

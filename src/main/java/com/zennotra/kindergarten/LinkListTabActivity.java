/*
 * Shows the link subtypes of one parent type as a horizontal tab strip, a grid picker and a
 * swipeable pager of one fragment per subtype. On creation it reads the intent extras, registers
 * two broadcast receivers and posts a network load. A successful load rebuilds the tab list and
 * fragments, wires all three views so that picking in any of them moves the others, and caches the
 * response. The strip, grid and page handlers share mScrollViewShowMaxIndex and mLastSelectedValue
 * to decide how many tab widths to scroll the strip. The receivers clear and reload every tab
 * fragment, and onDestroy unregisters them.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.TabNameGridViewAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class LinkListTabActivity extends NewBaseActivity implements View.OnClickListener{
    private static final String TAG = "childedu.LinkListTabActivity";
    /**
     * Joined with mTypeId, so each parent type has its own cache entry; type 7 gives
     * "LinksDataActivity_cache7".
     */
    private static final String LINKS_CACHE_KEY = "LinksDataActivity_cache";
    Button refreshButton;
    RelativeLayout columnLayout;

    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private Context mContext;
    private RelativeLayout mSelectAreaRL;
    private ColumHorizontalScrollView mColumnHorizontalScrollView;
    private int mScreenWidth = 0;
    private ScrollTabs mScrollTabs;
    private ViewPager mViewPager;
    private List<TabCode> mLists;    // 所有类型列表
    private int mLastSelectedValue = 0; // 初始选中位置
    private int mScrollViewShowMaxIndex = 0; // ScrollView中默认显示类型的最大ID
    private int mTypeId;
    /**
     * Set when a grid pick or a swipe has scrolled the strip right; cleared at position 0 or on
     * picking the last tab, and read only by the swipe-back rule in onPageSelected.
     */
    private boolean mIsScrollViewScrolled = false;
    private GridView mGridView;
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    private TabNameGridViewAdapter mTabNameGridViewAdapter;
    public ImageView mShadeLeftIv, mShadeRightIv;
    /**
     * Tab index from the intent to jump to after the first load; -1 means no jump, and goATab
     * resets it to -1.
     */
    private int needToGoPos;
    private boolean mIsFromKindergarten;

    /**
     * false shows a cancelable loading dialog whose cancel calls cancelRequests and disables
     * refresh; true dismisses it and re-enables refresh; with no refresh button nothing happens.
     */
    protected void setLoadingState(boolean enabled){
        if(refreshButton != null){

            if (enabled) {
                dismissLoadingProgress();
            } else {
                showLoadingDialog(this.getResources().getString(R.string.get_list_data_loading), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LinkListTabActivity.this.cancelRequests();
                    }
                });
            }
            refreshButton.setEnabled(enabled);
        }
    }

    @Override
    protected int getContainerLayout() {
        return R.layout.view_colum_horizontal_scroll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderAreaGone();
        initView();
    }

    /**
     * @Description: 初始化控件
     */
    private void initView() {
        mContext = this;
        mIsScrollViewScrolled = false;
        // The strip starts with tabs 0 to 4 counted as on screen, which the scroll rules below
        // rely on.
        mScrollViewShowMaxIndex = 4;
        mColumnHorizontalScrollView = (ColumHorizontalScrollView) this.findViewById(R.id.mColumnHorizontalScrollView);
        refreshButton = (Button) findViewById(R.id.btn_refresh);

        String title = getIntent().getStringExtra("title");
        mIsFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", false);

        mSelectAreaRL = (RelativeLayout) findViewById(R.id.select_area_rl);
        mGridView = (GridView) findViewById(R.id.gridview);
        mTabNameGridViewAdapter = new TabNameGridViewAdapter(mContext);
        mGridView.setAdapter(mTabNameGridViewAdapter);

        ((TextView)findViewById(R.id.head_title)).setText(Util.nullAsNil(title));
        findViewById(R.id.delete_iv).setOnClickListener(this);

        // -1 when the extra is absent, which disables the delayed jump in updateViewByData.
        needToGoPos = getIntent().getIntExtra("school_sub_links_type_pos", -1);

        mTypeId = getIntent().getIntExtra("school_links_type_ids",1);
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // false here, so the success path does not scroll the strip back; only the refresh
                // button passes true.
                getLinksSubTypes(false);
            }
        });

        columnLayout = (RelativeLayout) this.findViewById(R.id.rl_column);
        mViewPager = (ViewPager) this.findViewById(R.id.viewPager);
        // ViewPager treats a limit below 1 as its default of 1, so neighbouring pages are still
        // kept.
        mViewPager.setOffscreenPageLimit(0);

        mShadeLeftIv = (ImageView) findViewById(R.id.shade_left);
        mShadeRightIv = (ImageView) findViewById(R.id.shade_right);

        mScrollTabs = (ScrollTabs) findViewById(R.id.st_tabs);
        // 初始化控件阴影部分
        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mScrollTabs, mShadeLeftIv, mShadeRightIv, columnLayout);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoadingState(false);
                getLinksSubTypes(true);
            }
        });
        // The dialog stays up until the posted load's end callback calls setLoadingState(true).
        setLoadingState(false);

        findViewById(R.id.head_title).setOnClickListener(this);

        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter unlockFilter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        // Both receivers are registered here and unregistered in onDestroy, each guarded by a null
        // check.
        registerReceiver(mBroadcastReceiver, unlockFilter);

        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter vipOrMediaFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, vipOrMediaFilter);
    }

    /**
     * Always goes to the network; this file writes the cache but never reads it, and end() turns
     * the loading state off again.
     */
    private void getLinksSubTypes(final boolean isForce){
        API.schoolGetLinksSubTypes(mTypeId, new CallBack<ResultSchoolLinksType>() {
            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultSchoolLinksType result) {
                // A null result or null data is only logged, so the tabs from an earlier load stay
                // as they are.
                if (result != null && result.getData() != null) {
                    Log.i(TAG, "getLinksSubTypes success");
                    if (updateViewByData(result)) {
                        // Saved only when updateViewByData accepted the data, with 86400 as the
                        // lifetime argument.
                        ApplicationHolder.getInstance().getACache().put(LINKS_CACHE_KEY + mTypeId, result, 86400);

                        // Scrolls the strip back left by the previously selected offset so tab 0
                        // is visible again. For example, last selection 3 with 100px tabs scrolls
                        // -300.
                        // the tabs exist once laid out: only a reload (refresh button) scrolls back
                        if (isForce) {
                            mColumnHorizontalScrollView.scrollRight(mLastSelectedValue * -mScrollTabs.getTabWidth());
                            mScrollTabs.changeTabCursor(0);
                        }
                    }

                } else {
                    Log.e(TAG, "getLinksSubTypes resp error");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getLinksSubTypes failure, %s", e.getMessage());
                // The toast shows the exception's error message and the log its plain message.
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                setLoadingState(true);
            }
        });
    }

    /**
     * Builds one TabCode and one LinksTabFragment per entry in response order, so tab i, grid cell
     * i and page i always refer to the same entry. Returns true whenever the data list is
     * non-null, even when it is empty.
     */
    private boolean updateViewByData(ResultSchoolLinksType resultData) {
        boolean hasData = false;
        if (resultData != null && resultData.getData() != null) {
            List<ResultSchoolLinksType.Data> dataList = resultData.getData();
            if (dataList != null) {
                mLists = new ArrayList<TabCode>();
                mFragments = new ArrayList<Fragment>();
                for (int i = 0; i < dataList.size(); i++) {
                    ResultSchoolLinksType.Data data = dataList.get(i);
                    TabCode tabCode = new TabCode(data.getType_id(), data.getType_name());
                    mLists.add(tabCode);
                    LinksTabFragment tabFragment = new LinksTabFragment();

                    Bundle bundle = new Bundle();
                    // A null or empty media type string falls back to "1".
                    if(Util.isNullOrNil(data.getMedia_types())){
                        bundle.putString("media_type", "1");
                    }else{
                        bundle.putString("media_type", data.getMedia_types());
                    }
                    bundle.putString("type_name", data.getType_name());
                    bundle.putInt("school_links_type_ids", mTypeId);
                    // key_typeid is also what the pager adapter returns as the item id.
                    bundle.putInt("key_typeid", data.getType_id());
                    tabFragment.setArguments(bundle);
                    mFragments.add(tabFragment);
                }

                mTabNameGridViewAdapter.addData(mLists);

                mScrollTabs.setParams(this, mLists);
                mScrollTabs.setOnItemClickListener(new ScrollTabs.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, TabCode mUser) {
                        // A strip tap changes the page, cursor and last selection but not
                        // mScrollViewShowMaxIndex.
                        mViewPager.setCurrentItem(pos);
                        mScrollTabs.changeTabCursor(pos);
                        mLastSelectedValue = pos;
                    }
                });

                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Worked example with 100px tabs: with max 4, picking 7 scrolls right
                        // 300px and sets max to 7; then picking 2 gives 7-2=5, at least 4, so it
                        // scrolls -((7-2-4-1)+2)*100 = -200px and sets max to 2+4+1-2 = 5. After
                        // the forward branch max equals position, so the back branch cannot also
                        // fire.
                        if(position == 0){
                            mIsScrollViewScrolled = false;
                        }

                        if (position > mScrollViewShowMaxIndex && position <= (mLists.size() - 1)) {
                            mColumnHorizontalScrollView.scrollRight((position - mScrollViewShowMaxIndex)
                                    * mScrollTabs.getTabWidth());
                            mIsScrollViewScrolled = true;
                            mScrollViewShowMaxIndex = position;

                            // Picking the last tab clears the flag even though the strip was
                            // scrolled.
                            if (position == mLists.size() - 1) {
                                mIsScrollViewScrolled = false;
                            }

                        }
                        if (position < mLastSelectedValue
                                && mScrollViewShowMaxIndex - position >= 4) {
                            mColumnHorizontalScrollView.scrollRight(-((mScrollViewShowMaxIndex - position - 4 - 1) 
                                    + 2) * mScrollTabs.getTabWidth());
                            mScrollViewShowMaxIndex = position + 4 + 1 - 2;
                        }

                        mLastSelectedValue = position;

                        mViewPager.setCurrentItem(position);
                        mScrollTabs.changeTabCursor(position);
                        // Closes the picker that the title click opened.
                        mSelectAreaRL.setVisibility(View.GONE);
                    }
                });

                // A new adapter is built on every load and receives the same list object as
                // mFragments.
                LinkListViewPagerAdapter adapter = new LinkListViewPagerAdapter(getSupportFragmentManager());
                adapter.setmFragments(mFragments);
                mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int pos) {
                        mViewPager.setCurrentItem(pos);
                        if (mScrollTabs != null) {
                            mScrollTabs.changeTabCursor(pos);
                        }
                        
                        if(pos == 0){
                            mIsScrollViewScrolled = false;
                        }
                        
                        // Moves one tab at a time: with max 4 and 100px tabs, swiping to 4 scrolls
                        // 100px and makes max 5; the last page never scrolls.
                        if (pos >= mScrollViewShowMaxIndex
                                && pos < mLists.size() - 1) {

                            mColumnHorizontalScrollView.scrollRight(mScrollTabs.getTabWidth());
                            mIsScrollViewScrolled = true;

                            mScrollViewShowMaxIndex++;
                        }
     
                        // Steps back one tab when the new page is exactly 4 below max: with max 6,
                        // swiping from 3 to 2 scrolls -100px and makes max 5.
                        if (pos < mLastSelectedValue
    
                                && mIsScrollViewScrolled
    
                                && mScrollViewShowMaxIndex - pos == 4) {
    
                            mColumnHorizontalScrollView.scrollRight(-mScrollTabs.getTabWidth());
    
                            mScrollViewShowMaxIndex--;
    
                        }

                        mLastSelectedValue = pos;
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
                // The listener is attached before the adapter, so selections made while the
                // adapter is set are already handled.
                mViewPager.setAdapter(adapter);
                mViewPager.setCurrentItem(0);

                // Runs after the tabs are laid out from the new list, so the edge shades match it.
                mColumnHorizontalScrollView.shade_ShowOrHide();
                // The jump is delayed 1000ms and only taken for an index inside the new fragment
                // list.
                if(needToGoPos != -1 && mFragments != null && needToGoPos < mFragments.size()){
                    MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goATab();
                        }
                    }, 1000L);
                }
                
                hasData = true;
            }
        }
        return hasData;
    }

    /**
     * Scrolls one tab less than the target index so the tab before it stays visible; target 5 with
     * 100px tabs scrolls 400px. Clearing needToGoPos keeps later reloads from jumping again.
     */
    private void goATab(){
        mColumnHorizontalScrollView.scrollRight((needToGoPos - 1) * mScrollTabs.getTabWidth());
        mViewPager.setCurrentItem(needToGoPos);
        mScrollTabs.changeTabCursor(needToGoPos);
        
        needToGoPos = -1;
    }
    
    /**
     * 返回中的回调函数
     */
    @Override
    public void goBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.head_title){
            // The picker opens only once a load has filled mLists; an INVISIBLE picker is left as
            // it is.
            if(mLists != null){
                if(mSelectAreaRL.getVisibility() == View.VISIBLE){
                    mSelectAreaRL.setVisibility(View.GONE);
                }else if(mSelectAreaRL.getVisibility() == View.GONE){
                    mSelectAreaRL.setVisibility(View.VISIBLE);
                }
            }
        }else if(v.getId() == R.id.delete_iv){
            mSelectAreaRL.setVisibility(View.GONE);
        }
    }

    /**
     * Every entry is cast to LinksTabFragment, so mFragments must hold only that type; each one
     * clears its cache and reloads.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                if (mFragments != null) {
                    for (int i = 0; i < mFragments.size(); i++) {
                        LinksTabFragment tabFragment = (LinksTabFragment) mFragments.get(i);
                        if (tabFragment != null) {
                            tabFragment.clearCache();
                            tabFragment.refreshData();
                        }
                    }
                }
            }
        }
    }

    private class VipOrMediaStateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does the same clear-and-reload as the unlock receiver, but for the purchase-state
            // broadcast.
            if(intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")){
                // 清除缓存，重新刷新
                if (mFragments != null) {
                    for (int i = 0; i < mFragments.size(); i++) {
                        LinksTabFragment tabFragment = (LinksTabFragment) mFragments.get(i);
                        if (tabFragment != null) {
                            tabFragment.clearCache();
                            tabFragment.refreshData();
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onDestroy() {
        // Receivers are unregistered before super.onDestroy, mirroring their registration in
        // initView.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if(mVipOrMediaStateReceiver != null){
            unregisterReceiver(mVipOrMediaStateReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for that
     * item id yet.
     */
    public static class LinkListViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The same list object the activity holds, so set() in instantiateItem also changes the
         * activity's mFragments.
         */
        private List<Fragment> mFragments;

        public LinkListViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<Fragment> getmFragments() {
            return mFragments;
        }

        public void setmFragments(List<Fragment> mFragments) {
            this.mFragments = mFragments;
        }

        @Override
        public int getCount() {
            // setmFragments must be called before the adapter is attached, because this
            // dereferences the list.
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the page's type id rather than its position, so a saved fragment
            // stays matched to its type across reloads; pages need distinct type ids to get
            // separate fragments.
            return mFragments.get(position).getArguments().getInt("key_typeid");
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the manager already holds instead of the one from
            // getItem; storing it back lets the receivers refresh the instance actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

    }

}

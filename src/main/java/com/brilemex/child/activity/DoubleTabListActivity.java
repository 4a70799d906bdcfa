/*
 * Shows up to two paged pull-to-refresh lists, one per module code taken from the launching
 * intent, with a tab indicator above them. initView builds a list view and a matching adapter for
 * each nonzero code and stores both in maps keyed by that code. It then asks showContent for page
 * 1. showContent picks a MineBusiness request by code, and its callback hands the JSON to
 * dataAppendToAdapter, formatPostJson or updateListViewByData, which fill the adapter's jsonArray.
 * Each list view carries two tags: the last loaded page number, and the TextView shown when the
 * list is empty.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.MineFansListAdapter;
import com.brilemex.child.adapter.MineFavListAdapter;
import com.brilemex.child.adapter.MineLikeListAdapter;
import com.brilemex.child.adapter.MinePostedListAdapter;
import com.brilemex.child.adapter.MineReplyListAdapter;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.adapter2.PostListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带两个tab选择的列表页
 */
public class DoubleTabListActivity extends NewBaseActivity {

    /**
     * Intent extra keys read in onCreate and initView; a module code of 0 (the default when an
     * extra is absent) means that tab is not built.
     */
    public static final  String KEY_MODULE_CODE1        = "intent_key_module_code1";
    public static final  String KEY_MODULE_CODE2        = "intent_key_module_code2";
    public static final  String INTENT_KEY_TITLE1       = "intent_key_title1";
    public static final  String INTENT_KEY_TITLE2       = "intent_key_title2";
    public static final  String INTENT_KEY_HEAD_TITLE   = "intent_key_head_title";
    public static final  String INTENT_KEY_IS_SHOW_SINGLE = "is_show_single";
    private static final String TAG               = "childedu.DoubleTabListActivity";

    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;

    private MyViewPagerAdapter mAdapter;
    private String mTitle1;
    private String mTitle2;
    private MineBusiness mMineBusiness;
    private String mUid;
    /**
     * List views keyed by module code; showContent and the callbacks look lists up here, so a code
     * with no entry is silently ignored.
     */
    Map<Integer, PullToRefreshListView> mListViews;
    /**
     * Adapters keyed by module code, filled only for the codes that initView recognises; the data
     * methods append rows to each adapter's jsonArray.
     */
    Map<Integer, CommonListAdapter> mAdapters;
    Context mContext;
    private ForumBusiness mForumBusiness;
    /**
     * Module codes for the first and second tab, as read from the intent.
     */
    private int          mModuleCode1, mModuleCode2;

    private static final String RESULT_CACHE_KEY  = "forum_list_data_";
    private static final int    RESULT_CACHE_EXPIRE = 60 * 15;

    /**
     * Supplies the layout that holds the pager and the indicator, which initView looks up.
     */
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_double_tab_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // An absent head-title extra becomes an empty title, not null.
        setHeaderTitle(Util.nullAsNil(Util.nullAsNil(getIntent().getStringExtra(INTENT_KEY_HEAD_TITLE))));
        mForumBusiness = new ForumBusiness(this);
        mMineBusiness = new MineBusiness(this);
        initView();
    }

    /**
     * Builds each tab, wires its refresh listener, starts its first load, and only then attaches
     * all built pages to the pager and indicator.
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

        // Both maps are created before the loop, because showContent returns early when mListViews
        // has no entry for a code.
        mListViews = new HashMap();
        mAdapters = new HashMap();

        List<View> views = new ArrayList<View>();
        // The uid is passed to the posted, reply and follow requests; the like and favourite
        // requests do not take it.
        mUid = getIntent().getStringExtra("uid");
        mTitle1 = Util.nullAsNil(getIntent().getStringExtra(INTENT_KEY_TITLE1));
        mTitle2 = Util.nullAsNil(getIntent().getStringExtra(INTENT_KEY_TITLE2));
        mModuleCode1 = getIntent().getIntExtra(KEY_MODULE_CODE1, 0);
        mModuleCode2 = getIntent().getIntExtra(KEY_MODULE_CODE2, 0);
        // Tab order follows the intent extras: code1 becomes the first page and code2 the second,
        // unless one of them is skipped.
        int[] codes = new int[]{
            mModuleCode1
            , mModuleCode2
        };

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < codes.length; i++) {
            final int tab = codes[i];
            // A zero code builds no page, so with one zero code the pager holds a single page.
            if (tab == 0) {
                continue;
            }
            // Each tab inflates its own copy of the layout, so every list view and tip view is a
            // separate instance.
            View view = inflater.inflate(R.layout.pull2refreshview, null);
            PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.list_forum_list);
            TextView tipTv = (TextView) view.findViewById(R.id.tip_tv);
            // The plain tag holds the number of the last page loaded; pull-up asks for tag + 1,
            // and each successful load overwrites the tag with the page it received.
            listView.setTag(0); // 给零页
            // The empty-tip view is kept on the list view so that refresh listeners and response
            // callbacks can reach it from the list alone.
            listView.setTag(R.id.tag_item, tipTv); // 空提示视图
            listView.getRefreshableView().setDivider(getResources().getDrawable(R.color.light_gray));
            listView.getRefreshableView().setDividerHeight(1);
            // BOTH enables pull-down (reload page 1) and pull-up (next page), which drive the two
            // listener methods below.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            // Each recognised code gets its own adapter type; a nonzero code not listed here still
            // gets a list view but no adapter, and showContent's switch does nothing for it.
            if (tab == 18) { //发帖
                CommonListAdapter adapterBase = new MinePostedListAdapter(this, null);
                mAdapters.put(tab, adapterBase);
                listView.setAdapter(adapterBase);
            } else if (tab == 19) { //回帖
                CommonListAdapter adapterBase = new MineReplyListAdapter(this, null);
                mAdapters.put(tab, adapterBase);
                listView.setAdapter(adapterBase);
            } else if (tab == 47) { //点赞单页
                CommonListAdapter adapterBase = new MineLikeListAdapter(this, null);
                mAdapters.put(tab, adapterBase);
                listView.setAdapter(adapterBase);
                ((MineLikeListAdapter) adapterBase).setCallback(new PostListAdapter.AdapterCallBack() {
                    @Override
                    public void operate(int position, boolean isAddPraise) {
                        updateView(position, isAddPraise);
                    }
                });
            } else if (tab == 48) { // 收藏
                CommonListAdapter adapterBase = new MineFavListAdapter(this, null);
                mAdapters.put(tab, adapterBase);
                listView.setAdapter(adapterBase);
            } else if (tab == 21) { // 粉丝列表
                CommonListAdapter adapterBase = new MineFansListAdapter(this, null);
                mAdapters.put(tab, adapterBase);
                listView.setAdapter(adapterBase);
            } else if (tab == 20) { // 关注列表
                CommonListAdapter adapterBase = new MineFansListAdapter(this, null);
                mAdapters.put(tab, adapterBase);
                listView.setAdapter(adapterBase);
            }

            //下拉刷新
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The tip view is hidden before each reload, so a stale "empty" message does
                    // not stay over new rows.
                    PullToRefreshListView lv = (PullToRefreshListView) refreshView;
                    TextView tipsTv = (TextView) lv.getTag(R.id.tag_item);
                    tipsTv.setVisibility(View.GONE);
                    // Pull-down always restarts at page 1, which makes the success handlers clear
                    // the adapter before appending.
                    showContent(tab, false, 1);
                    Log.i(TAG, "onPullDownToRefresh tab=%s, listView=%s, tipTv = %s", tab, lv.hashCode(), tipsTv.hashCode());

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    PullToRefreshListView lv = (PullToRefreshListView) refreshView;
                    TextView tipsTv = (TextView) lv.getTag(R.id.tag_item);
                    tipsTv.setVisibility(View.GONE);
                    Log.i(TAG, "onPullUpToRefresh, listview = %s, tipTv = %s", lv.hashCode(), tipsTv.hashCode());
                    // For example, after page 2 has loaded the tag is 2, so pull-up requests page
                    // 3.
                    showContent(tab, false, (Integer) listView.getTag() + 1);
                }
            });

            // The list view is registered before showContent runs, because showContent returns
            // when the map has no entry for the code.
            mListViews.put(tab, listView);
            views.add(view);

            // Called once per built tab, before that tab's first request.
            mMineBusiness.showLoadingProgress();
            showContent(tab, false, 1);
        }

        // The pager adapter gets both titles and only the views that were actually built.
        mAdapter = new MyViewPagerAdapter(new String[]{mTitle1, mTitle2}, views);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setSmoothScrollingEnabled(true);
        // The single-view flag hides only the indicator; the pager pages stay as built.
        if(getIntent().getBooleanExtra(INTENT_KEY_IS_SHOW_SINGLE, false))
            mIndicator.setVisibility(View.GONE);
        else
            mIndicator.setVisibility(View.VISIBLE);

    }

    /**
     * 根据点赞点踩更新视图
     * @param position
     * @param isAddPraise
     */
    private void updateView(int position, boolean isAddPraise) {
        // Applies a praise change from the like list to its backing JSON, then redraws that one
        // row. It acts only while pager page index 1 is current, and always uses the adapter
        // stored under code 47.
        int current = mViewPager.getCurrentItem();
        if(current == 1){
            CommonListAdapter adapter0 = mAdapters.get(47);
            if(adapter0 == null)
                return;
            if(!(adapter0 instanceof MineLikeListAdapter))
                return;
            MineLikeListAdapter adapter = (MineLikeListAdapter) adapter0;
            // Out-of-range positions are ignored, so a callback that arrives after a reload has
            // shrunk the list changes nothing.
            if(position >= adapter.jsonArray.length() || position < 0)
                return;
            // optInt yields 0 for a missing key, so a row with no praise field becomes 1 after a
            // like or -1 after a removal. Views is raised by 1 in either case.
            try {
                JSONObject json = adapter.jsonArray.getJSONObject(position);
                if(json != null){
                    if(isAddPraise)
                        json.put("praise", json.optInt("praise") + 1);
                    else if(!isAddPraise)
                        json.put("praise", json.optInt("praise") - 1);
                    json.put("views", json.optInt("views") + 1);
                    //更新当前视图
                    updateSingleItemInListview(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 局部更改listview中的单个item
     * @param position
     */
    private void updateSingleItemInListview(int position) {
        // Redraws one row of the like list without notifying the whole adapter. The data position
        // is mapped to a child index of the visible rows.
        int current = mViewPager.getCurrentItem();
        PullToRefreshListView listview = mListViews.get(47);
        MineLikeListAdapter adapter = (MineLikeListAdapter) mAdapters.get(47);
        if(listview != null && adapter != null){
            // 第一个可见的位置
            int visibleFirstPosi = listview.getRefreshableView().getFirstVisiblePosition();
            // 最后一个可见的位置
            int visibleLastPosi = listview.getRefreshableView().getLastVisiblePosition();

            // Only rows in or near the visible range are redrawn; rows off screen are rebuilt from
            // the updated JSON when they scroll back in.
            if (position >= visibleFirstPosi-1 && position < visibleLastPosi) {
				/*
				 * 获取指定位置view对象
				 * 由于ListView添加了一个headView,所以调用ListView的getChildAt(position)
				 * 得到的View就不是我们想要更新的itemView
				 * 如果需要更新第N个item,则需要调用listview.getChildAt(N+1)
				 */
                View view = listview.getRefreshableView().getChildAt(position - visibleFirstPosi + 1);
                // The on-screen row is passed as the recycled view, so the adapter rebinds it in
                // place with the changed praise and view counts.
                adapter.getView(position, view,
                        (ViewGroup) listview.getRefreshableView());
            }
        }
    }


    /**
     * Swaps the list's empty view for code 3 only when the code is not 3. The loading flag
     * installs an unclickable wrap-content spinner. The other branch hides the current empty view
     * and installs a full-size image that reloads page 1 when tapped.
     */
    private void setEmptyView(final int tab, PullToRefreshListView listView, boolean true_loading_false_reload) {
        if(tab != 3){
            if(true_loading_false_reload){
                ProgressBar progressBar = new ProgressBar(this);
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar_large));
                progressBar.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
                listView.setEmptyView(progressBar);
                listView.getRefreshableView().getEmptyView().setClickable(false);
            }else{
                listView.getRefreshableView().getEmptyView().setVisibility(View.GONE);
                ImageView emptyView = new ImageView(this);
                emptyView.setImageResource(R.drawable.base_empty_view);
                emptyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                emptyView.setLayoutParams(new AbsListView.LayoutParams(-1, -1));
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showContent(tab, false, 1);
                    }
                });
                listView.setEmptyView(emptyView);
                listView.getRefreshableView().getEmptyView().setClickable(true);
            }
        }
    }

    /**
     * 显示具体的模块内容
     * @param moduleCode
     * @param isNetWorkFirst 是否网络优先
     * @param requestPage 列表页面 1起
     */
    private void showContent(int moduleCode, final boolean isNetWorkFirst, final int requestPage) {
        // Starts an asynchronous load of one page for a module code; the result arrives through a
        // TabListDataResponseCallBack bound to that code's list view.
        Log.i(TAG, "showContent moduleCode = %s", moduleCode);
        // Codes with no list view, such as a skipped zero code, stop here before any request is
        // made.
        if(mListViews == null || mListViews.get(moduleCode) == null)
            return;

        switch (moduleCode){
            case 18://发帖
                // Posted threads are read from inf.threadlist. On page 1 the adapter is cleared
                // here, and dataAppendToAdapter clears it again for the same page.
                mMineBusiness.getMemberPostedList(mUid, "thread", requestPage, isNetWorkFirst, new TabListDataResponseCallBack(mListViews.get(moduleCode)) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            Log.i(TAG, "showContent onSuccess");
                            refreshComplete(mListViews.get(moduleCode));
                            PullToRefreshListView lv = mListViews.get(moduleCode);
                            TextView tipTv = (TextView) lv.getTag(R.id.tag_item);
                            JSONArray array = json.getJSONObject("inf").getJSONArray("threadlist");
                            if(requestPage == 1){
                                if(mAdapters != null)
                                    mAdapters.get(moduleCode).clear();
                            }

                            // The page is recorded before the rows are appended, so the next
                            // pull-up asks for the page after this one.
                            mListViews.get(moduleCode).setTag(requestPage);
                            dataAppendToAdapter(moduleCode, array, tipTv, requestPage);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("childedu.DataResponseCallBack", "");
                        }
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        // super first stops the refresh animation through
                        // TabListDataResponseCallBack, then the toast is shown.
                        super.onNetworkError(context);
                        Utilities.showShortToast(mContext, R.string.network_error);
                    }
                });
                break;
            case 19://回复
                // Replies come in the same thread-list shape as posts, but formatPostJson flattens
                // each thread's posts into separate rows.
                mMineBusiness.getMemberPostedList(mUid, "reply", requestPage, isNetWorkFirst, new TabListDataResponseCallBack(mListViews.get(moduleCode)) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        refreshComplete(mListViews.get(moduleCode));
                        if(requestPage == 1){
                            if(mAdapters != null)
                                mAdapters.get(moduleCode).clear();
                        }
                        mListViews.get(moduleCode).setTag(requestPage);
                        formatPostJson(json, requestPage, moduleCode);
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        Utilities.showShortToast(DoubleTabListActivity.this.mContext, R.string.network_error);
                    }
                });
                break;
            case 20://关注
                // Following and follower lists share one request, told apart only by the type
                // string; the second-to-last argument is passed as null.
                mMineBusiness.getFollowList(mUid, "following", requestPage, null, new TabListDataResponseCallBack(mListViews.get(moduleCode)) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        PullToRefreshListView lv = mListViews.get(moduleCode);
                        TextView tipTv = (TextView) lv.getTag(R.id.tag_item);
                        updateListViewByData(moduleCode, json, requestPage, tipTv);
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        Utilities.showShortToast(DoubleTabListActivity.this.mContext, R.string.network_error);
                    }
                });
                break;
            case 21://粉丝
                mMineBusiness.getFollowList(mUid, "follower", requestPage, null, new TabListDataResponseCallBack(mListViews.get(moduleCode)) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        PullToRefreshListView lv = mListViews.get(moduleCode);
                        TextView tipTv = (TextView) lv.getTag(R.id.tag_item);
                        updateListViewByData(moduleCode, json, requestPage, tipTv);
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        Utilities.showShortToast(DoubleTabListActivity.this.mContext, R.string.network_error);
                    }
                });
                break;
            case 47://点赞单页
                // The like and favourite requests take only the page, without uid or the
                // network-first flag.
                mMineBusiness.getLikeList(requestPage, new TabListDataResponseCallBack(mListViews.get(moduleCode)) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        PullToRefreshListView lv = mListViews.get(moduleCode);
                        TextView tipTv = (TextView) lv.getTag(R.id.tag_item);
                        updateListViewByData(moduleCode, json, requestPage, tipTv);
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        Utilities.showShortToast(DoubleTabListActivity.this.mContext, R.string.network_error);
                    }
                });
                break;
            case 48://收藏
                mMineBusiness.getFavList(requestPage, new TabListDataResponseCallBack(mListViews.get(moduleCode)) {
                    @Override
                    public void onSuccess(JSONObject json) {
                        PullToRefreshListView lv = mListViews.get(moduleCode);
                        TextView tipTv = (TextView) lv.getTag(R.id.tag_item);
                        updateListViewByData(moduleCode, json, requestPage, tipTv);
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        Utilities.showShortToast(DoubleTabListActivity.this.mContext, R.string.network_error);
                    }
                });
                break;
        }

    }

    /**
     * Base callback for every tab request. Network, server and API failures all end the
     * pull-to-refresh animation on the list view given to the constructor; only onSuccess is left
     * to each request.
     */
    public abstract class TabListDataResponseCallBack extends DataResponseCallBack {
        PullToRefreshListView listView;

        public TabListDataResponseCallBack(PullToRefreshListView pull) {
            listView = pull;
        }
        @Override
        public void onNetworkError(Context context) {
            super.onNetworkError(context);
            Log.i(TAG, "onNetworkError");
            // Without this the list would stay in its refreshing state after a failed request.
            refreshComplete(listView);
        }

        @Override
        public void onServerError(Context context, JSONObject json) {
            super.onServerError(context, json);
            Log.i(TAG, "onServerError");
            refreshComplete(listView);
        }

        @Override
        public void onApiFailure(Context context, String msg) {
            super.onApiFailure(context, msg);
            Log.i(TAG, "onApiFailure");
            refreshComplete(listView);
        }
    }

    /**
     * 将得到的数据追加到adapter数据集里
     * @param moduleCode
     * @param jsonArray
     * @param tipTv 提示为空的控件
     * @param requestPage
     */
    final void dataAppendToAdapter(int moduleCode, JSONArray jsonArray, TextView tipTv, int requestPage){
        // Appends one page of rows to a module's adapter and manages the empty-tip view and
        // toasts. On page 1 the adapter is cleared first. An empty page 1 shows the module's empty
        // message. An empty later page only shows a no-more-data toast.
        try {
            CommonListAdapter adapter = mAdapters.get(moduleCode);
            // A code with no adapter is only logged, so unrecognised codes never touch a list.
            if(adapter == null){
                Log.i(TAG, "dataAppendToAdapter %s", moduleCode);
                return;
            }
            if(requestPage == 1){
                adapter.clear();
            }

            int len = jsonArray.length();
            // The tip text is picked by module code; codes not listed keep the generic text.
            String tips = "暂无数据";
            if(moduleCode == 48)
                tips = "暂无收藏信息";
            else if(moduleCode == 47)
                tips = "暂无点赞信息";
            else if(moduleCode == 18)
                tips = "暂无帖子信息";
            else if(moduleCode == 19)
                tips = "暂无回复信息";
            else if(moduleCode == 21)
                tips = "暂无粉丝信息";
            else if(moduleCode == 20)
                tips = "暂无关注信息";
			tipTv.setText(tips);
            // For example, a favourites request (48) on page 1 with zero items toasts the
            // favourites empty text and shows the tip view; nothing is appended.
            if(len == 0 && requestPage == 1){
                Utilities.showShortToast(this, tips);
                if(tipTv != null)
                    tipTv.setVisibility(View.VISIBLE);
                return;
            }else if(len == 0 && requestPage != 1){
                Utilities.showShortToast(mContext, R.string.no_more_msg);
            }else{
                if(tipTv != null)
                    tipTv.setVisibility(View.GONE);
                // Rows are appended in response order to the adapter's own jsonArray, which is
                // created on first use; the adapter is notified once after the loop.
                for (int i = 0; i < len; i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    if(adapter.jsonArray == null)
                        adapter.jsonArray = new JSONArray();
                    adapter.jsonArray.put(json);
                }
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "ex in dataAppendToAdapter %s", e.getMessage());
        }
    }

    /**
     * Ends the pull-to-refresh animation 200 ms later, posted on the list view's queue so it runs
     * on the UI thread; a null list view is ignored.
     */
    final void refreshComplete(final PullToRefreshListView listView) {
        if(listView != null)
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);

    }

    /**
     * 格式化http请求返回的回帖json
     * @param json
     * @param page 1起
     */
    public JSONArray formatPostJson(JSONObject json, int page, int moduleCode) {
        // Turns the reply response into one adapter row per post. Each row combines thread fields
        // (nickname as username, tid, subject, name) with the post's message, pid, fid and
        // dateline, and is appended to the adapter for moduleCode.
        Log.i(TAG, "formatPostJson page=%s, moduleCode=%s", page, moduleCode);
        CommonListAdapter adapter = mAdapters.get(moduleCode);
        JSONArray replyArray = new JSONArray();
        try {
            JSONArray threadList = json.getJSONObject("inf").getJSONArray("threadlist");
            PullToRefreshListView lv = mListViews.get(moduleCode);
            TextView tipTv = (TextView) lv.getTag(R.id.tag_item);
            String tips = "暂无数据";
            if(moduleCode == 48)
                tips = "暂无收藏信息";
            else if(moduleCode == 47)
                tips = "暂无点赞信息";
            else if(moduleCode == 18)
                tips = "暂无帖子信息";
            else if(moduleCode == 19)
                tips = "暂无回复信息";
            else if(moduleCode == 21)
                tips = "暂无粉丝信息";
            else if(moduleCode == 20)
                tips = "暂无关注信息";
            tipTv.setText(tips);
            // The tip is shown or hidden from this page alone. With zero threads the tip is shown
            // even on later pages, and no no-more-data toast is given.
            if(threadList.length() == 0){
                if(tipTv != null)
                    tipTv.setVisibility(View.VISIBLE);
            }else{
                if(tipTv != null)
                    tipTv.setVisibility(View.GONE);
            }
            // For example, two threads with 2 and 3 posts give 5 rows; the first two share the
            // first thread's tid and subject.
            for (int i = 0; i < threadList.length(); i++) {
                JSONObject thread = threadList.getJSONObject(i);
                // getJSONArray throws when a thread has no posts array; the catch below then skips
                // all remaining threads, and the adapter is not notified.
                JSONArray posts = thread.getJSONArray("posts");
                if (posts != null) {
                    for (int j = 0; j < posts.length(); j++) {
                        JSONObject post = posts.getJSONObject(j);
                        JSONObject reply = new JSONObject();
                        reply.put("username", thread.getString("nickname"));
                        reply.put("tid", thread.getString("tid"));
                        reply.put("subject", thread.getString("subject"));
                        reply.put("message", post.getString("message"));
                        reply.put("pid", post.getString("pid"));
                        reply.put("fid", post.getString("fid"));
                        reply.put("dateline", post.getString("dateline"));
                        reply.put("name", thread.getString("name"));
                        if (adapter.jsonArray == null)
                            adapter.jsonArray = new JSONArray();
                        adapter.jsonArray.put(reply);
                    }
                }
            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "ex in formatPostJson %s", e.getMessage());
        }
        Log.e(TAG, replyArray.toString() + "");
        return replyArray;
    }

    /**
     * Handles the list responses whose inf value is itself the array of rows. It stops the refresh
     * animation, clears the adapter on page 1, records the page in the list view's tag, and passes
     * the rows to dataAppendToAdapter.
     */
    final void updateListViewByData(int moduleCode, JSONObject json, final int requestPage, TextView tipTv){
        JSONArray array = null;
        try {
            Log.i(TAG, "showContent onSuccess");
            refreshComplete(mListViews.get(moduleCode));
            // If inf is missing or not an array, this throws before the adapter is cleared or the
            // page tag changes, so the existing rows and page count are kept.
            array = json.getJSONArray("inf");
            if(requestPage == 1) {
                if (mAdapters != null)
                    mAdapters.get(moduleCode).clear();
            }
            mListViews.get(moduleCode).setTag(requestPage);
            dataAppendToAdapter(moduleCode, array, tipTv, requestPage);
        } catch (JSONException e) {
            Log.v(TAG, "ex in updateListViewByData %s", e.getMessage());
            // array is still null only when reading inf failed; then the module's empty text is
            // set, and it is made visible only for a page-1 request.
            if(array == null){
                String tips = "暂无数据";
                if(moduleCode == 48)
                    tips = "暂无收藏信息";
                else if(moduleCode == 47)
                    tips = "暂无点赞信息";
                else if(moduleCode == 18)
                    tips = "暂无帖子信息";
                else if(moduleCode == 19)
                    tips = "暂无回复信息";
                else if(moduleCode == 21)
                    tips = "暂无粉丝信息";
                else if(moduleCode == 20)
                    tips = "暂无关注信息";
                tipTv.setText(tips);
                if (requestPage == 1)
                    tipTv.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "ex in updateListViewByData %s", e.getMessage());
        }
    }
}

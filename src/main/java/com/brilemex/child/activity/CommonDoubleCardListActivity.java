/*
 * Shows two swipeable tabs, each a pull-to-refresh list whose adapter is chosen by a module code
 * from the launching intent. onCreate reads the user id, titles and the two codes, and builds the
 * business helpers. initView then inflates one list page per code, attaches an adapter and refresh
 * listener, and requests the first page through showContent. Only after that page list is filled
 * does onCreate wrap it in a PagerAdapter and give the pager to the tab indicator. showContent
 * sends a request only for code 18, and its error callbacks end that list's refresh state.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.DisHotListAdapter;
import com.brilemex.child.adapter.DisPicListAdapter;
import com.brilemex.child.adapter.DisRecomListAdapter;
import com.brilemex.child.adapter.MineFavListAdapter;
import com.brilemex.child.adapter.MineLikeListAdapter;
import com.brilemex.child.adapter.MinePostedListAdapter;
import com.brilemex.child.adapter.MineReplyListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 双行列表
 */
public class CommonDoubleCardListActivity extends Activity {
    private static final String TAG = "childedu.CommonDoubleCardListActivity";

    public static final String INTENT_KEY_TITLE1 = "intent_key_title1";
    public static final String INTENT_KEY_TITLE2 = "intent_key_title2";
    public static final String KEY_MODULE_CODE1 = "intent_key_module_code1";
    public static final String KEY_MODULE_CODE2 = "intent_key_module_code2";
    private CommonDoubleCardListActivity tvControlActivity = this;

    /**
     * Keyed by module code; initView replaces this map on every loop pass, so after onCreate it
     * holds only the second tab's adapter, if that code has one.
     */
    private Map<Integer, CommonListAdapter> adapters;
    private ViewPager viewPager;
    private ArrayList<View> views;// Tab页面列表
    private View view1, view2;// 各个页卡
    private PullToRefreshListView lv1, lv2;
    private ForumBusiness forumBusiness;
    private MineBusiness mineBusiness;
    private TabPageIndicator indicator;

    private String mTitle1;
    private String mTitle2;
    private int mModuleCode1;
    private int mModuleCode2;
    private String mUid;
    /**
     * Lists keyed by module code; if both codes are equal the second list replaces the first here,
     * while both pages stay in views.
     */
    private Map<Integer, PullToRefreshListView> listViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_double_tab_list);
        // The uid extra is passed unchanged to the posted-list request for code 18 and is null if
        // the caller omits it.
        mUid = getIntent().getStringExtra("uid");
        mTitle1= Util.nullAsNil(getIntent().getStringExtra(INTENT_KEY_TITLE1));
        mTitle2 = Util.nullAsNil(getIntent().getStringExtra(INTENT_KEY_TITLE2));
        // A missing code defaults to 0, which matches no adapter branch in initView, so that tab
        // gets a list with no adapter.
        mModuleCode1 = getIntent().getIntExtra(KEY_MODULE_CODE1, 0);
        mModuleCode2 = getIntent().getIntExtra(KEY_MODULE_CODE2, 0);

        // Both helpers must exist before initView runs, because initView calls showContent, which
        // uses mineBusiness for code 18.
        forumBusiness = new ForumBusiness(this);
        mineBusiness = new MineBusiness(this);
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setOnPageChangeListener(null);


        // initView must run before the adapter is set, because getCount and instantiateItem read
        // views, which initView fills.
        initView();
        PagerAdapter paAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                Log.i(TAG, "destroyItem");
                container.removeView(views.get(position));
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Log.i(TAG, "instantiateItem");
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "title--1";

            }

        };
        viewPager.setAdapter(paAdapter);
        // The indicator is bound after setAdapter because it reads the page count and titles from
        // that adapter.
        indicator.setViewPager(viewPager);
        indicator.setSmoothScrollingEnabled(true);

    }

    private void initView() {
        getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        view1 = inflater.inflate(R.layout.pull2refreshview, null);
        view2 = inflater.inflate(R.layout.pull2refreshview, null);


        views = new ArrayList<View>();
        listViews = new HashMap<Integer, PullToRefreshListView>();
        // Tab order follows this array: index 0 becomes the first page and index 1 the second.
        int[] moduleCodes = {mModuleCode1, mModuleCode2};

        for (int i = 0; i < moduleCodes.length; i++)
        {
            final int tab = moduleCodes[i];
            View view = inflater.inflate(R.layout.pull2refreshview, null);
            final PullToRefreshListView listView = (PullToRefreshListView)view.findViewById(R.id.list_forum_list);
            listView.setTag(0);//当前页数
            listView.getRefreshableView().setDivider(getResources().getDrawable(R.color.light_gray));
            listView.getRefreshableView().setDividerHeight(1);
            // BOTH enables pull-down and pull-up, but only pull-down reloads data.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            adapters = new HashMap<Integer, CommonListAdapter>();
            // Each known code picks an adapter class, created with null data; e.g. a code of 30
            // gives DisHotListAdapter and 47 gives MineLikeListAdapter, while any other code
            // leaves the list without an adapter.
            if (tab == 18)
            {
                CommonListAdapter adapter = new MinePostedListAdapter(this, null);
                adapters.put(tab, adapter);
                listView.setAdapter(adapter);
            }
            else if (tab == 19)
            {
                CommonListAdapter adapter = new MineReplyListAdapter(this, null);
                adapters.put(tab, adapter);
                listView.setAdapter(adapter);
            }
            else if (tab== 30)
            {
                CommonListAdapter adapter = new DisHotListAdapter(this, null);
                adapters.put(tab, adapter);
                listView.setAdapter(adapter);
            }
            else if (tab == 31)
            {
                CommonListAdapter adapter = new DisPicListAdapter(this, null);
                adapters.put(tab, adapter);
                listView.setAdapter(adapter);
            }
            else if (tab == 32)
            {
                CommonListAdapter adapter = new DisRecomListAdapter(this, null);
                adapters.put(tab, adapter);
                listView.setAdapter(adapter);
            }
            else if (tab == 47)
            {
                CommonListAdapter adapter = new MineLikeListAdapter(this, null);
                adapters.put(tab, adapter);
                listView.setAdapter(adapter);
            }
            else if (tab == 48)
            {
                CommonListAdapter adapter = new MineFavListAdapter(this, null);
                adapters.put(tab, adapter);
                listView.setAdapter(adapter);
            }


            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
            {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    Log.i(TAG, "onPullDownToRefresh");

                    // Reloads page 1 without forcing the network first, the same request made when
                    // the tab is built.
                    showContent(listView, tab, false, 1);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    Log.i(TAG, "onPullUpToRefresh");

                }

            });
            listViews.put(tab, listView);
            views.add(view);
            // Starts the first load for each tab while it is built, before the pager exists.
            showContent(listView, tab, false, 1);
        }
    }


    /**
     * Dispatches one page request by module code; isNetWorkFirst and requestPage are passed
     * straight to the business call.
     */
    private void showContent(final PullToRefreshListView lv, final int moduleCode, final boolean isNetWorkFirst, int requestPage) {

        switch (moduleCode)
        {
            case 18:
                // Requests the member's posted threads for the given page; the callback holds lv
                // so it can end that list's refresh.
                mineBusiness.getMemberPostedList(mUid, "thread", requestPage, isNetWorkFirst, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {

                    }

                    @Override
                    public void onNetworkError(Context context) {
                        // Each failure path runs the base handling first, then calls
                        // onRefreshComplete so the pull-down indicator stops.
                        super.onNetworkError(context);
                        lv.onRefreshComplete();
                    }

                    @Override
                    public void onServerError(Context context, JSONObject response) {
                        super.onServerError(context, response);
                        lv.onRefreshComplete();
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        lv.onRefreshComplete();
                    }
                });
                break;
            // Codes other than 18 make no request and do not call onRefreshComplete.
            default:
                break;
        }
    }

}

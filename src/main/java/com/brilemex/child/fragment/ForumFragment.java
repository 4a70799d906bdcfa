/*
 * Builds a four-tab forum screen: a ViewPager driven by a TabPageIndicator, where tabs 0, 1 and 3
 * are pull-to-refresh post lists and tab 2 is a TopicListView. Each list loads pages through
 * loadTabData, which picks module codes and calls getForumData. getForumData either replays a
 * cached first page or calls the API, and its callbacks clear the adapter on page 1, append rows,
 * record the page number and cache the result. The listViews and adapters maps, keyed by tab
 * index, are shared by init, the callbacks and getAd, so init fills them before getAd reads tab 0.
 * Tab 0 also carries a rotating ad header that is paused while the list scrolls or the fragment is
 * hidden.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.R;
import com.brilemex.child.activity.forum.ForumExpandListActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.adapter2.HomeListAdapter;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.adapter2.PostListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ResultHotForum;
import com.brilemex.child.entity.ResultLanmu;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.builder.ForumScrollAdBuilder;
import com.brilemex.child.widget.TopicListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版块列表
 * 
 */
public class ForumFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "childedu.ForumFragment";

    /**
     * Prefix of the cache key, which is built as prefix + mid + "_" + page; for example, the hot
     * tab's first page gives "forum_list_data_00070_1".
     */
    private final String RESULT_CACHE_KEY = "forum_list_data_";
    /**
     * Lifetime handed to the cache put call, 60 * 40 = 2400.
     */
    private final int RESULT_CACHE_EXPIRE = 60 * 40;

    private ViewPager pager;
    private ImageView search, add;
    private MyViewPagerAdapter adapter;
    private TabPageIndicator indicator;
    /**
     * Tab positions matter: index 2 is the topic view and index 3 is the column tab, which is
     * handled differently throughout.
     */
    private String[] titles = { "热贴", "新贴", "话题", "栏目" };
    /**
     * Keyed by tab index and filled only for tabs 0, 1 and 3; tab 2 has no entry in this map or in
     * adapters.
     */
    private Map<Integer, PullToRefreshListView> listViews;
    private Map<Integer, OneDataSourceAdapter> adapters;

    private TopicListView topicListView;

    @Override
    public int getLayoutID() {

        return R.layout.fragment_forum_new;
    }

    @Override
    protected String getPageName() {

        return null;
    }

    @Override
    public void init() {
        Log.i(TAG, "init");

        pager = (ViewPager) mFragmentView.findViewById(R.id.pager);
        indicator = (TabPageIndicator) mFragmentView.findViewById(R.id.indicator);
        search = (ImageView) mFragmentView.findViewById(R.id.search);
        add = (ImageView) mFragmentView.findViewById(R.id.add);

        search.setOnClickListener(this);
        add.setOnClickListener(this);

        listViews = new HashMap<Integer, PullToRefreshListView>();
        adapters = new HashMap<Integer, OneDataSourceAdapter>();
        List<View> views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        // Tab 2 gets its own view and is inserted into views after the loop, so it is not added
        // inside the loop.
        for (int i = 0; i < titles.length; i++) {

            if (i == 2) {
                topicListView = new TopicListView(mActivity);
            } else {

                // A final copy of the index, so the refresh listener can capture it.
                final int tab = i;

                View view = inflater.inflate(R.layout.pull2refreshview, null);
                PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.list_forum_list);

                // The tag holds the last successfully loaded page, starting at 0; pull-up reads it
                // and adds one.
                listView.setTag(0); // current page

                // Starts with a non-clickable spinner; end() later treats non-clickability as
                // meaning the first load has not finished yet.
                setEmptyView(tab, listView, true);

                listView.getRefreshableView()
                        .setDivider(getResources().getDrawable(R.color.light_gray));
                listView.getRefreshableView().setDividerHeight(1);

                // adapter
                OneDataSourceAdapter adapter;
                // The column tab only refreshes from the top and gets a clickable footer; clicks
                // reach onClick, which reacts only when the view's id is R.id.footer.
                if (i == 3) {

                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                    footerLayout = (LinearLayout) (LayoutInflater.from(getActivity()).inflate(
                            R.layout.view_fragment_forum_list_footer, null));

                    listView.getRefreshableView().addFooterView(footerLayout);
                    footerLayout.setOnClickListener(this);

                    adapter = new HomeListAdapter(mActivity);
                } else {

                    // Pull-down reloads page 1 and pull-up loads the next page.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);

                    adapter = new PostListAdapter(mActivity);
                }

                adapters.put(tab, adapter);

                listView.setAdapter(adapter);

                // listener
                listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        Log.i(TAG, "onPullDownToRefresh");
                        // isReload is true, so a pull-down always skips the cache and goes to the
                        // network.
                        loadTabData(tab, 1, true);

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                        Log.i(TAG, "onPullUpToRefresh");
                        // The next page comes from the tag: with tag 2, page 3 is requested. The
                        // tag only changes on success, so a failed load retries the same page.
                        loadTabData(tab, (Integer) listViews.get(tab).getTag() + 1, true);

                    }

                });

                listViews.put(tab, listView);
                views.add(view);

                // The first load passes isReload false, so page 1 may be served from the cache.
                loadTabData(tab, 1, false);

            }

        }

        // After the loop, views holds tabs 0, 1 and 3; inserting at index 2 restores title order:
        // hot, new, topic, column.
        views.add(2, topicListView);

        // This assigns the field adapter; the loop's local adapter of the same name only lives
        // inside the loop.
        adapter = new MyViewPagerAdapter(titles, views);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setSmoothScrollingEnabled(true);
        // Must run after the loop, since getAd adds its header to listViews.get(0).
        getAd();
    }

    /**
     * Swaps a list's empty view between a loading spinner and a tap-to-reload image, using the
     * view's clickability as the state flag. Tab 3 is skipped entirely.
     */
    private void setEmptyView(final int tab, PullToRefreshListView listView, boolean isLoading) {

        // 栏目不设置emptyView
        if (tab != 3) {
            if (isLoading) { // progressbar

                ProgressBar progressBar = new ProgressBar(mActivity);
                progressBar.setIndeterminateDrawable(mActivity.getResources().getDrawable(
                        R.drawable.progressbar_large));
                progressBar.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                listView.setEmptyView(progressBar);

                // disable click
                listView.getRefreshableView().getEmptyView().setClickable(false);

            } else { // image

                // Hides the current spinner before it is replaced by the image.
                listView.getRefreshableView().getEmptyView().setVisibility(View.GONE);

                ImageView empty = new ImageView(mActivity);
                empty.setImageResource(R.drawable.base_empty_view);
                empty.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                empty.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tapping the empty image reloads page 1 from the network.
                        loadTabData(tab, 1, true);
                    }
                });
                listView.setEmptyView(empty);

                // enable click
                listView.getRefreshableView().getEmptyView().setClickable(true);

            }
        }

    }

    /**
     * Maps a tab to its module code mid and forum id fid, then fetches the given page; catalogID
     * is the page number. Only tab 3 uses fid "0". Tab 2 has a code, but the calls shown here only
     * pass tabs 0, 1 and 3.
     */
    private void loadTabData(int tab, int catalogID, boolean isReload) {

        String mid = null;
        String fid = "1";
        switch (tab) {
            case 0: // 热贴
                mid = "00070";
                break;
            case 1: // 新贴
                mid = "00071";
                break;
            case 2: // 话题
                mid = "00074";
                break;
            case 3: // 栏目
                mid = "00008";
                fid = "0";
                break;
            default:
                break;
        }

        getForumData(fid, tab, catalogID, mid, isReload);

    }

    /**
     * Builds two callbacks and hands only one of them to the cache path or the network: the
     * ResultLanmu one for tab 3 and the ResultHotForum one for every other tab.
     */
    private void getForumData(String fid, final int tab, final int catalogID, final String mid,
                              boolean isReload) {

        final CallBack<ResultHotForum> forumDataCallback = new CallBack<ResultHotForum>() {

            @Override
            public void success(ResultHotForum t) {

                // The first page replaces the list, while later pages append to it.
                if (catalogID == 1) { // 第一页, 清空adapter
                    adapters.get(tab).clear();
                }

                listViews.get(tab).setTag(catalogID); // 记录当前页

                // An empty first page shows no toast, so the list falls back to its empty view.
                if (t.getInf().getThreads().size() > 0) { // 有结果
                    adapters.get(tab).addData(t.getInf().getThreads());

                    // 缓存结果
                    if (getShouldCacheResult()
                            && ApplicationHolder.getInstance().getACache() != null) {
                        // The key matches the one read in the cache lookup below, so the next
                        // non-reload load of this page can hit it.
                        final String cacheKey = RESULT_CACHE_KEY + mid + "_" + catalogID;
                        ApplicationHolder.getInstance().getACache()
                                .put(cacheKey, getResult(), RESULT_CACHE_EXPIRE);
                    }

                } else { // 没有更多的数据了
                    if (catalogID != 1) {
                        Utilities.showShortToast(getActivity(), "没有更多的数据了");
                    }
                }

            }

            @Override
            public void prepare(String url, AjaxParams params) {

                // Shows the pull-to-refresh spinner while the request is in flight.
                listViews.get(tab).setRefreshing();

            }

            @Override
            public void failure(int retCode, AppException e) {

                Utilities.showShortToast(getActivity(), e.getErrorMessage());
            }

            @Override
            public void end() {

                listViews.get(tab).onRefreshComplete();

                // This only fires while the spinner is still installed. Once it is replaced, the
                // image is clickable, so the swap happens once per list.
                if (!listViews.get(tab).getRefreshableView().getEmptyView().isClickable()) { // 首次加载结束, 换成空数据图片

                    setEmptyView(tab, listViews.get(tab), false);
                }

            }
        };

        // The column tab's callback mirrors the forum one but reads posts instead of threads. Its
        // end() reveals the footer instead of swapping the empty view.
        final CallBack<ResultLanmu> lanmuDataCallback = new CallBack<ResultLanmu>() {

            @Override
            public void success(ResultLanmu t) {

                if (catalogID == 1) { // 第一页, 清空adapter
                    adapters.get(tab).clear();
                }

                listViews.get(tab).setTag(catalogID); // 记录当前页

                if (t.getInf().getPosts().size() > 0) { // 有结果
                    adapters.get(tab).addData(t.getInf().getPosts());

                    // 缓存结果
                    if (getShouldCacheResult()
                            && ApplicationHolder.getInstance().getACache() != null) {
                        final String cacheKey = RESULT_CACHE_KEY + mid + "_" + catalogID;
                        ApplicationHolder.getInstance().getACache()
                                .put(cacheKey, getResult(), RESULT_CACHE_EXPIRE);
                    }

                } else { // 没有更多的数据了
                    if (catalogID != 1) {
                        Utilities.showShortToast(getActivity(), "没有更多的数据了");
                    }
                }

            }

            @Override
            public void prepare(String url, AjaxParams params) {
                listViews.get(tab).setRefreshing();
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(getActivity(), e.getErrorMessage());
            }

            @Override
            public void end() {

                listViews.get(tab).onRefreshComplete();
                footerLayout.setVisibility(View.VISIBLE);
            }

        };

        // The cache is consulted only for non-reload loads, and only page 1 is ever served from
        // it.
        if (!isReload && ApplicationHolder.getInstance().getACache() != null) {
            String cacheKey = RESULT_CACHE_KEY + mid + "_" + catalogID;
            String cacheData = ApplicationHolder.getInstance().getACache().getAsString(cacheKey);
            Log.i(TAG, "cacheKey = %s, has cacheData = %s", cacheKey, cacheData != null);

            if (cacheData != null && catalogID == 1) { // 目前缓存只针对第一页
                if (tab != 3) {

                    // If parsing gives null, the code falls through to the network request below.
                    ResultHotForum data = forumDataCallback.parseResult(cacheData);
                    Log.i(TAG, "forum data hit cache %b", data != null);
                    if (data != null) {
                        // This stops the replayed result from being written back to the cache.
                        forumDataCallback.setShouldCacheResult(false);
                        // success is invoked directly and synchronously; prepare and end are not
                        // called on this path.
                        forumDataCallback.success(data);
                        return;
                    }

                } else {

                    ResultLanmu data = lanmuDataCallback.parseResult(cacheData);
                    Log.i(TAG, "forum data hit cache %b", data != null);
                    if (data != null) {
                        lanmuDataCallback.setShouldCacheResult(false);
                        lanmuDataCallback.success(data);
                        return;
                    }
                }
            }
        }

        Log.i(TAG, "get forum data by network");

        if (tab != 3) {
            API.getForumPageData(fid, mid, catalogID, forumDataCallback);
        } else {
            API.getLanmuData(fid, mid, catalogID, lanmuDataCallback);
        }

    }

    // 获取头部版块广告
    ForumScrollAdBuilder forumScrollAdBuilder;

    /**
     * The builder is created before the request so the async callback can load the ad array into
     * it. The request reads inf.ads from the response, prints JSON errors, and ignores server and
     * network errors.
     */
    private void getAd() {

        forumScrollAdBuilder = new ForumScrollAdBuilder(getActivity());

        ForumBusiness forumBusiness = new ForumBusiness(mActivity);
        forumBusiness.getForumAd(new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    Log.d("DataResponseCallBack", "getForumAd : %s", jsonObject.toString());
                    JSONObject inf = jsonObject.getJSONObject("inf");
                    forumScrollAdBuilder.loadData(inf.getJSONArray("ads"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServerError(Context context, JSONObject jsonObject) {}

            @Override
            public void onNetworkError(Context context) {}
        });

        forumScrollAdBuilder.setNavBarVisible(View.VISIBLE);
        // The ad header goes only on the hot-post tab.
        listViews.get(0).getRefreshableView().addHeaderView(forumScrollAdBuilder.getView());

        listViews.get(0).getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView's idle scroll state, so the ads rotate only while the list is
                // at rest.
                if (scrollState == 0) {
                    forumScrollAdBuilder.startChange();
                } else {
                    forumScrollAdBuilder.stopChange();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
    }

    /**
     * Set in init for tab 3 and made visible by the column callback's end().
     */
    LinearLayout footerLayout;

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.search) {
            Intent i = new Intent(getActivity(), ForumSearchActivity.class);
            startActivity(i);
        }else if(v.getId() == R.id.add){
            //发帖
            Intent postIntent = new Intent(getActivity(),ForumNewPostActivity.class);
			startActivity(postIntent);
        } else if (v.getId() == R.id.footer) {
            // Users who are not logged in get a broadcast instead of the column list.
            if (!Utilities.getLoginStatus(getActivity())) {

                getActivity().sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));

            } else {
                if (!Utilities.getLoginStatus(getActivity())) {
                    // 跳转到登录页面
                    ApplicationHolder.getInstance().getIApp()
                            .goToSignActivity(getActivity(), new Intent());
                    Utilities.showLongToast(getActivity(), getString(R.string.need_login_first));
                } else {
                    // Opens the expanded column list for module "00007" with request code 75.
                    Intent i = new Intent(getActivity(), ForumExpandListActivity.class);
                    i.putExtra("module_code", "00007");
                    startActivityForResult(i, 75);
                }

            }
        }
    }

    /**
     * Reloads the column tab's first page from the network, bypassing the cache.
     */
    public void refreshLanmu() {
        loadTabData(3, 1, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // The null checks cover the case where getAd has not yet created the builder.
        if (hidden) {
            if (forumScrollAdBuilder != null) {
                forumScrollAdBuilder.stopChange();
            }
        } else {
            if (forumScrollAdBuilder != null) {
                forumScrollAdBuilder.startChange();
            }
        }

        super.onHiddenChanged(hidden);
    }

}

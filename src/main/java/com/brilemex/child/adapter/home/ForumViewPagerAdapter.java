/*
 * Drives a four-page forum ViewPager in which each page is a pull-to-refresh list that is wired up
 * and filled when the pager instantiates it. Pages 0, 1 and 2 load post lists through
 * ForumBusiness.getNewOrHotPost under keys 00070, 00071 and 00074. The JSON is parsed with
 * fastjson in an AsyncTask and bound to a NewPostListAdapter, and pulling up fetches further pages
 * that are appended to that same adapter. Page 3 loads forum-page data into a HomeListAdapter and
 * adds a footer that leads to the add-forum screen. Per-page isOk flags, page counters and one
 * shared pull-down timestamp carry state between callbacks, and notifyDataSetChanged forces every
 * page to be rebuilt.
 */
package com.brilemex.child.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.forum.ForumExpandListActivity;
import com.brilemex.child.adapter.DisRecomListAdapter;
import com.brilemex.child.adapter.NewPostListAdapter;
import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ForumList;
import com.brilemex.child.entity.HotForum;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ApiSubForum;
import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.builder.ForumScrollAdBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registers itself as the pager's OnPageChangeListener, but its three page callbacks only
 * log.
 */
public class ForumViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private static final String TAG = "childedu.ForumViewPagerAdapter";

    private PullToRefreshListView listView_retie, listView_newtie, listView_huati, listView_lanmu;
    private ProgressBar progressBar_retie, progressBar_newtie, progressBar_huati;
    private ImageView reLoadImageView_retie, reLoadImageView_newtie, reLoadImageView_huati;
    private Activity currentActivity;
    private List<View> listViews;
    private ApiSubForum apiSubForum;
    private int currentIndex = 0;

    private ForumBusiness forumBusiness;

    /**
     * Next page number that pull-up requests for key 00070. It starts at 2 because page 1 comes
     * from switchDataOption, and applyForum resets it to 2 after every full reload; showContent
     * also increments it.
     */
    private int indexPage = 2;
    private boolean isFirstLoading = true;

    private String currentFilter = "lastpost";

    /**
     * Next pull-up page numbers for keys 00071 and 00074, kept and reset in the same way as
     * indexPage.
     */
    private int new_indexPage = 2;
    private int hua_indexPage = 2;

    /**
     * Time of the last accepted pull-down, shared by all four lists, so a pull on one page also
     * throttles the others.
     */
    private long lastRefreshTime = 0;
    private LinearLayout footerLayout;
    private TextView tvFooter;
    private Context mContext;
    private DisRecomListAdapter adapter2;
    private ForumScrollAdBuilder forumScrollAdBuilder;
    private DiscoverBusiness discoverBusiness;
    private PageAutoChangeListener pageAutoChangeListener;
    private PullToRefreshListView listView;
    public JSONArray jsonArray;
    private boolean isFirstInit = true;

    /**
     * adapter holds the most recently built list adapter; the other three keep the adapter that
     * pull-up appends to for each key.
     */
    private NewPostListAdapter adapter, re_adapter, new_adapter, hua_adapter;
    private ViewPager viewPager;

    /**
     * Countdown set by notifyDataSetChanged and consumed by getItemPosition, so that a notify
     * rebuilds every page instead of keeping them.
     */
    private int mChildCount = 0;
    /**
     * Each flag becomes true after its page's first successful load. initList then skips the
     * automatic fetch when the page is instantiated again, and network errors stop showing the
     * reload icon.
     */
    private boolean isOk0 = false;
    private boolean isOk1 = false;
    private boolean isOk2 = false;
    private boolean isOk3 = false;

    /**
     * The context is cast to Activity, so passing any other Context fails with ClassCastException.
     * setOnPageChangeListener replaces any listener already set on the pager.
     */
    public ForumViewPagerAdapter(Context context, ViewPager viewPager, List<View> listViews) {
        this.mContext = context;
        this.currentActivity = (Activity) context;
        this.listViews = listViews;
        this.discoverBusiness = new DiscoverBusiness(currentActivity);
        this.viewPager = viewPager;
        this.viewPager.setOnPageChangeListener(this);
        this.forumBusiness = new ForumBusiness(currentActivity);
    }

    @Override
    public void notifyDataSetChanged() {
        // Arms the countdown with the current page count before the pager asks getItemPosition
        // about each page.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // For the next getCount() calls after a notify, it answers POSITION_NONE so the pager
        // destroys and re-instantiates that page. With 4 views, calls 1 to 4 return NONE and the
        // count reaches 0; from call 5 on, the default answer is returned again.
        if (mChildCount > 0) {
            mChildCount--;
            return PagerAdapter.POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page View itself as the key object, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Log.e(TAG, "___________destroyItem__________________:" + position);
        ((ViewPager) container).removeView(listViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Runs on every instantiation, including after a notify-forced rebuild. Listeners are
        // therefore reattached each time, while data is fetched only while the page's isOk flag is
        // still false.
        currentIndex = position;
        ((ViewPager) container).addView(listViews.get(position), 0);
        Log.e(TAG, "_________初始化position位置的界面:" + position);
        View currentView = listViews.get(position);
        initList(currentView, position);
        return currentView;
    }

    /**
     * Enables both pull directions on one of the three post lists. Pull-down reloads page 1 from
     * the network, and pull-up fetches the next page for the key and appends it.
     */
    private void setOnRefreshListenerBy(final View currentView, final PullToRefreshListView pull_listView, final String key) {
        pull_listView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "——————————下拉————————" + key);
                long currentRefreshTime = System.currentTimeMillis();
                Log.e(TAG, "触发下拉，lastRefreshTime：" + lastRefreshTime);
                Log.e(TAG, "触发下拉，currentRefreshTime：" + currentRefreshTime);
                // The 1500 ms throttle uses the shared timestamp. For example, with the last pull
                // at 10000 ms, a pull at 11000 gives 1000, so only the spinner is dismissed; a
                // pull at 11600 gives 1600, which is accepted and reloads page 1.
                if ((currentRefreshTime - lastRefreshTime) > 1500) {
                    lastRefreshTime = currentRefreshTime;
                    Log.e(TAG, "下拉成功，加载");
                    switchDataOption(currentView, key, pull_listView, true, 1);
                } else {
                    Log.e(TAG, "下拉失败，下拉消失");
                    onRefreshComplete(pull_listView);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Chooses the per-key page counter; a key other than the three known ones always
                // requests page 2.
                int page = 2;
                if (key.equals("00070")) {
                    page = indexPage;
                } else if (key.equals("00071")) {
                    page = new_indexPage;
                } else if (key.equals("00074")) {
                    page = hua_indexPage;
                }
                forumBusiness.getNewOrHotPost(key, "" + page, true, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Log.e("childedu.DataResponseCallBack", "——————————————上啦效果——————————————");
                        // The counter below is advanced on every successful response, before the
                        // threads are appended, so an empty page also moves it forward.
                        onRefreshComplete(pull_listView);
                        NewPostListAdapter pull_newPostListAdapter = null;
                        if (key.equals("00070")) {
                            pull_newPostListAdapter = re_adapter;
                            indexPage = indexPage + 1;
                        } else if (key.equals("00071")) {
                            pull_newPostListAdapter = new_adapter;
                            new_indexPage = new_indexPage + 1;
                        } else if (key.equals("00074")) {
                            pull_newPostListAdapter = hua_adapter;
                            hua_indexPage = hua_indexPage + 1;
                        }
                        // A null adapter means page 1 for this key never finished loading, so
                        // there is nothing to append to.
                        if (pull_newPostListAdapter != null) {
                            dataAppendToAdapter(pull_newPostListAdapter, json);
                        } else {
                            Log.e("childedu.DataResponseCallBack", "—————————适配器都木有，怎么办——————————");
                        }
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        onRefreshComplete(pull_listView);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        onRefreshComplete(pull_listView);
                    }
                });
            }
        });
        Log.e(TAG, "______开始刷新_______" + key);
    }

    private void initList(final View currentView, int position) {
        // A missing page view makes the pager rebuild all pages instead of wiring listeners.
        if (currentView == null) {
            notifyDataSetChanged();
            Log.e(TAG, "_____currentView==null______");
        } else {
            // Each branch looks up the same view ids inside its own page view, then stores the
            // widgets in the fields for that position; later callbacks depend on these fields
            // being set first.
            if (position == 0) {
                listView_retie = (PullToRefreshListView) currentView.findViewById(R.id.list_forum_list);
                listView_retie.setMode(PullToRefreshBase.Mode.BOTH);
                progressBar_retie = (ProgressBar) currentView.findViewById(R.id.blogContentPro);
                reLoadImageView_retie = (ImageView) currentView.findViewById(R.id.reLoadImage);

                // The reload icon replaces itself with the progress bar and refetches page 1 from
                // the network.
                reLoadImageView_retie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reLoadImageView_retie.setVisibility(View.INVISIBLE);
                        progressBar_retie.setVisibility(View.VISIBLE);
                        switchDataOption(currentView, "00070", listView_retie, true, 1);
                    }
                });
                Log.e(TAG, "listView_retie==listView_retie:" + listView_retie);
                // The ad carousel header is created and attached only once, so a rebuilt page 0
                // does not get a second header. The ads are requested asynchronously and filled in
                // when they arrive.
                if (forumScrollAdBuilder == null) {
                    forumScrollAdBuilder = new ForumScrollAdBuilder(currentActivity);
                    initViewpagerWithDotBuilder();
                    pageAutoChangeListener = forumScrollAdBuilder;
                    ListView refreshableView = listView_retie.getRefreshableView();
                    refreshableView.addHeaderView(forumScrollAdBuilder.getView());
                }
                setOnRefreshListenerBy(currentView, listView_retie, "00070");
                // Auto-load only until the first success; after that, the list keeps the adapter
                // it already has.
                if (!isOk0) {
                    Log.e(TAG, "______开始刷新_______listView_retie");
                    switchDataOption(currentView, "00070", listView_retie, true, 1);
                }

            } else if (position == 1) {
                Log.e(TAG, "新帖 ——————————————————————————————");
                Log.e(TAG, "currentView==:" + currentView);
                listView_newtie = (PullToRefreshListView) currentView.findViewById(R.id.list_forum_list);
                setOnRefreshListenerBy(currentView, listView_newtie, "00071");
                progressBar_newtie = (ProgressBar) currentView.findViewById(R.id.blogContentPro);
                reLoadImageView_newtie = (ImageView) currentView.findViewById(R.id.reLoadImage);
                reLoadImageView_newtie.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reLoadImageView_newtie.setVisibility(View.INVISIBLE);
                        progressBar_newtie.setVisibility(View.VISIBLE);
                        switchDataOption(currentView, "00071", listView_newtie, true, 1);
                    }
                });
                if (!isOk1) {
                    switchDataOption(currentView, "00071", listView_newtie, true, 1);
                }
            } else if (position == 2) {
                listView_huati = (PullToRefreshListView) currentView.findViewById(R.id.list_forum_list);
                setOnRefreshListenerBy(currentView, listView_huati, "00074");
                progressBar_huati = (ProgressBar) currentView.findViewById(R.id.blogContentPro);
                reLoadImageView_huati = (ImageView) currentView.findViewById(R.id.reLoadImage);

                reLoadImageView_huati.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reLoadImageView_huati.setVisibility(View.INVISIBLE);
                        progressBar_huati.setVisibility(View.VISIBLE);
                        switchDataOption(currentView, "00074", listView_huati, true, 1);
                    }
                });
                Log.e(TAG, "______开始刷新_______  listView_huati," + forumBusiness);
                if (!isOk2) {
                    switchDataOption(currentView, "00074", listView_huati, true, 1);
                }

            } else if (position == 3) {
                listView_lanmu = (PullToRefreshListView) currentView.findViewById(R.id.list_forum_list);
                // The footer is inflated again on each instantiation of page 3. initForumData
                // attaches it only when the list has no footer yet.
                footerLayout = (LinearLayout) LayoutInflater.from(currentActivity).
                        inflate(R.layout.view_fragment_forum_list_footer, null);
                tvFooter = (TextView) footerLayout.findViewById(R.id.tv_fragment_forum_list_footer);


                tvFooter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Users who are not logged in trigger the
                        // "show_linshiRegBroadcastReceiver" broadcast; logged-in users go on to
                        // goAddForum.
                        if (!Utilities.getLoginStatus(currentActivity)) {
                            currentActivity.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                        } else {
                            if (!Utilities.getLoginStatus(currentActivity)) {//没有登陆
                                ApplicationHolder.getInstance().getIApp().goToSignActivity(currentActivity, new Intent());
                                Utilities.showLongToast(currentActivity, currentActivity.getString(R.string.need_login_first));
                            } else {
                                goAddForum();
                            }

                        }
                    }
                });
                // Page 3 is set up and loaded only until initForumData has succeeded once.
                if (!isOk3) {
                    initListView(3);
                }
            }
        }
    }


    /**
     * Loads a digest list page through DiscoverBusiness into the listView field. On every outcome,
     * the pull-to-refresh spinner of that field is dismissed.
     */
    private void showContent(Intent intent, boolean isNetWorkFirst, final int requestPage) {
        this.discoverBusiness.getDigestList(requestPage, isNetWorkFirst, new DataResponseCallBack() {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    indexPage ++;

                    refreshComplete();
                    isOk2 = true;
                    JSONArray inf = json.getJSONArray("inf");

                    // Page 1, or the first response, builds a fresh DisRecomListAdapter; any later
                    // page is appended to the existing one.
                    if (adapter2 == null || requestPage == 1) {
                        Log.e("childedu.DataResponseCallBack", "第一次生成adapter======================");
                        adapter2 = new DisRecomListAdapter(mContext, inf);
                        adapter2.setOpenDisget(false);
                        listView.setAdapter(adapter2);
                    } else {
                        Log.e("childedu.DataResponseCallBack", "往后添加adapter======================");
                        dataAppendToAdapter2(inf);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                refreshComplete();
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                super.onServerError(context, json);
                refreshComplete();
            }

            @Override
            public void onApiFailure(Context context, String msg) {
                super.onApiFailure(context, msg);
                refreshComplete();
            }
        });
    }

    private void refreshComplete() {
        // Like onRefreshComplete, but for the listView field; it does nothing while that field is
        // null.
        if (listView != null) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }

    /**
     * The chosen result comes back to the hosting activity's onActivityResult with request code
     * 75.
     */
    public void goAddForum() {
        Intent intent = new Intent(currentActivity, ForumExpandListActivity.class);
        Log.e(TAG, "跳转到添加论坛页面:" + TAG);
        intent.putExtra("module_code", "00007");
        currentActivity.startActivityForResult(intent, 75);
    }

    /**
     * Fetches one page of posts for a key and binds it as a whole new list. The progress bar and
     * reload icon fields for that key must already be set by initList, because the error paths use
     * them.
     */
    private void switchDataOption(final View currentView, final String key, final PullToRefreshListView listView, final boolean isNetworkFirst, final int page) {

        forumBusiness.getNewOrHotPost(key, "" + page, isNetworkFirst, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                // On success, the isOk flag for the key is set before parsing starts, so a later
                // re-instantiation will not refetch even if parsing then fails.
                onRefreshComplete(listView);
                Log.e("childedu.DataResponseCallBack", "首页回调成功" + json);
                if (key.equals("00070")) isOk0 = true;
                if (key.equals("00071")) isOk1 = true;
                if (key.equals("00074")) isOk2 = true;
                loadData(key, listView, json);
                isFirstLoading = false;
            }

            @Override
            public void onNetworkError(Context context) {
                onRefreshComplete(listView);
                Utilities.showLongToast(mContext, "网络不给力，请检查网络配置");
                // After a network error, the reload icon appears only if this tab has never
                // loaded, so a list already on screen stays visible.
                if (key.equals("00070")) {
                    progressBar_retie.setVisibility(View.INVISIBLE);
                    if (!isOk0)
                        reLoadImageView_retie.setVisibility(View.VISIBLE);
                } else if (key.equals("00071")) {
                    progressBar_newtie.setVisibility(View.INVISIBLE);
                    if (!isOk1)
                        reLoadImageView_newtie.setVisibility(View.VISIBLE);
                } else if (key.equals("00074")) {
                    progressBar_huati.setVisibility(View.INVISIBLE);
                    if (!isOk2)
                        reLoadImageView_huati.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                onRefreshComplete(listView);
                Utilities.showLongToast(mContext, "网络不给力，请检查网络配置");
                // After a server error, the reload icon is shown whether or not the tab loaded
                // before.
                if (key.equals("00070")) {
                    progressBar_retie.setVisibility(View.INVISIBLE);
                    reLoadImageView_retie.setVisibility(View.VISIBLE);
                } else if (key.equals("00071")) {
                    progressBar_newtie.setVisibility(View.INVISIBLE);
                    reLoadImageView_newtie.setVisibility(View.VISIBLE);
                } else if (key.equals("00074")) {
                    progressBar_huati.setVisibility(View.INVISIBLE);
                    reLoadImageView_huati.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Rebinds a post list from a response: {"inf": {...}} is parsed into a HotForum off the UI
     * thread, then a new NewPostListAdapter replaces the list's adapter on the UI thread.
     */
    public void loadData(final String key, final PullToRefreshListView listView, JSONObject json) {
        listView.onRefreshComplete();
        try {
            JSONObject inf = json.getJSONObject("inf");
            // The result is discarded; the call only makes sure "threads" exists as an array, and
            // otherwise throws JSONException into the catch, leaving the list as it was.
            inf.getJSONArray("threads");
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return parseForum((JSONObject[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    applyForum((HotForum) result);
                }

                protected HotForum parseForum(JSONObject... params) {
                    HotForum threadlist = JSON.parseObject(params[0].toString(),
                            HotForum.class);
                    // Every thread is passed through NewPostListAdapter.reSetData before any
                    // adapter sees it.
                    for (int i = 0; i < threadlist.getThreads().size(); i++) {
                        NewPostListAdapter.reSetData(threadlist.getThreads()
                                .get(i));
                    }
                    return threadlist;
                }

                protected void applyForum(HotForum result) {
                    super.onPostExecute(result);
                    // A full reload replaces the adapter and resets the key's pull-up counter to
                    // 2, so the next pull-up continues from the second page of the fresh data.
                    adapter = new NewPostListAdapter(
                            currentActivity, result);
                    listView.setAdapter(adapter);
                    if (key.equals("00070")) {
                        re_adapter = adapter;
                        indexPage = 2;
                        progressBar_retie.setVisibility(View.INVISIBLE);
                        reLoadImageView_retie.setVisibility(View.INVISIBLE);
                    } else if (key.equals("00071")) {
                        new_adapter = adapter;
                        new_indexPage = 2;
                        progressBar_newtie.setVisibility(View.INVISIBLE);
                        reLoadImageView_newtie.setVisibility(View.INVISIBLE);
                    } else if (key.equals("00074")) {
                        hua_adapter = adapter;
                        hua_indexPage = 2;
                        progressBar_huati.setVisibility(View.INVISIBLE);
                        reLoadImageView_huati.setVisibility(View.INVISIBLE);
                    }
                }
            };
            asyncTask.execute(new JSONObject[]{inf});

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "————————————json错误——————————" + e.getLocalizedMessage());
        }
    }

    private void initListView(final int viewPageNum) {

        // Setting the timestamp to now means a pull-down within 2000 ms of this setup is treated
        // as too soon.
        lastRefreshTime = System.currentTimeMillis();
        // The refreshing indicator is shown after a 200 ms delay, once the list has been posted;
        // initForumData then loads with isNetWorkFirst set to false.
        listView_lanmu.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView_lanmu.setRefreshing(false);
            }
        }, 200);

        initForumData(false);
        listView_lanmu.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "触发下拉");
                long currentRefreshTime = System.currentTimeMillis();
                // The page-3 throttle is 2000 ms against the shared timestamp; only viewPageNum 3
                // has a reload action.
                if ((currentRefreshTime - lastRefreshTime) > 2000) {

                    Log.e(TAG, "大于两秒，加载网络版本");
                    switch (viewPageNum) {
                        case 3:
                            initForumData(true);
                            break;
                    }

                    lastRefreshTime = currentRefreshTime;
                } else {
                    Log.e(TAG, "不足两秒，取消加载框");
                    onRefreshComplete(listView_lanmu);
                }
            }

            // Pull-up has no effect on page 3; the gesture is still accepted because listeners are
            // set for both directions.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        Log.e(TAG, "setRefreshing");
    }

    /**
     * Loads the forum page data for page 3, with "0" as the request argument, and binds it to
     * listView_lanmu through a HomeListAdapter parsed off the UI thread.
     */
    public void initForumData(boolean isNetWorkFirst) {
        this.forumBusiness.getForumPageData("0", isNetWorkFirst, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                onRefreshComplete(listView_lanmu);
                Log.e("childedu.DataResponseCallBack", "childedu.DataResponseCallBack:json:" + json);
                isOk3 = true;
                try {
                    JSONObject inf = json.getJSONObject("inf");
                    // Both reads only check that "guide" and "posts" exist as arrays; if either is
                    // missing, the JSONException skips the footer and the binding.
                    inf.getJSONArray("guide");
                    inf.getJSONArray("posts");
                    if (isFirstInit) {
                        isFirstInit = false;
                        DisplayMetrics dm = new DisplayMetrics();
                        currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int width = dm.widthPixels;
                        // Converts 45 dp to pixels, rounded to the nearest pixel: at density 1.5,
                        // 45 × 1.5 + 0.5 = 68.0, which gives 68.
                        int height = (int) (45 * dm.density + 0.5f);
                    }
                    // On a repeat success the footer is already attached, so it is only made
                    // visible, and no duplicate footer is added.
                    if (listView_lanmu.getRefreshableView().getFooterViewsCount() == 0)
                        listView_lanmu.getRefreshableView().addFooterView(footerLayout);
                    else
                        footerLayout.setVisibility(View.VISIBLE);
                    Log.e("childedu.DataResponseCallBack", "----------listView.getRefreshableView().getFooterViewsCount()----------" + listView_lanmu.getRefreshableView().getFooterViewsCount());
                    AsyncTask asyncTask = new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            return parseForumList((JSONObject[]) params);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            applyForumList((ForumList) result);
                        }

                        protected ForumList parseForumList(JSONObject... params) {
                            return JSON.parseObject(params[0].toString(),
                                    ForumList.class);
                        }

                        protected void applyForumList(ForumList result) {
                            super.onPostExecute(result);
                            PullToRefreshListView refreshableView = listView_lanmu;
                            // Each successful load replaces the list's adapter with a new one
                            // built from the parsed ForumList.
                            HomeListAdapter homeListAdapter = new HomeListAdapter(currentActivity, result);
                            refreshableView.setAdapter(homeListAdapter);
                        }
                    };

                    asyncTask.execute(new JSONObject[]{inf});


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                onRefreshComplete(listView_lanmu);
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                super.onServerError(context, json);
                onRefreshComplete(listView_lanmu);
            }
        });
    }

    /**
     * Posted with a 200 ms delay rather than called directly. It therefore runs after the current
     * call returns, including when it is called from inside a refresh listener for a throttled
     * pull.
     */
    private void onRefreshComplete(final PullToRefreshListView listView) {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 200);
    }

    /**
     * Fills the ad carousel on page 0 from inf.ads. Network and server errors leave the carousel
     * as it was.
     */
    private void initViewpagerWithDotBuilder() {
        this.forumBusiness.getForumAd(new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    Log.d("childedu.DataResponseCallBack", "getForumAd : %s", json.toString());
                    JSONObject inf = json.getJSONObject("inf");
                    forumScrollAdBuilder.loadData(inf.getJSONArray("ads"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(Context context) {
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
            }
        });
    }

    /**
     * Appends one pull-up page to an existing adapter. Each element of inf.threads is parsed and
     * passed through reSetData in the background, then added on the UI thread.
     */
    private void dataAppendToAdapter(final NewPostListAdapter newPostListAdapter, JSONObject json) {
        try {
            JSONObject inf = json.getJSONObject("inf");
            JSONArray threads = inf.getJSONArray("threads");
            final int length = threads.length();
            // An empty threads array adds nothing and tells the user that everything has been
            // loaded.
            if (length != 0) {
                final List<ThreadData> parsed = new ArrayList<ThreadData>();
                AsyncTask asyncTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        return parseThreads((JSONArray[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        applyThreads((HotForum) result);
                    }

                    protected HotForum parseThreads(JSONArray... params) {
                        // A malformed element is skipped and the remaining ones are still added.
                        // Threads are collected here, and applyThreads adds them to the adapter's
                        // own list and notifies.
                        for (int i = 0; i < length; i++) {
                            JSONObject currJsonObject = null;//每一个元素
                            try {
                                currJsonObject = params[0].getJSONObject(i);
                                ThreadData threads2 = JSON.parseObject(currJsonObject.toString(),
                                        ThreadData.class);
                                NewPostListAdapter.reSetData(threads2);
                                parsed.add(threads2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.i("", "" + e.getLocalizedMessage());
                            }
                        }
                        // The result is always null; applyThreads reads the collected list
                        // instead, which AsyncTask makes visible because onPostExecute runs only
                        // after doInBackground has finished.
                        return null;
                    }

                    protected void applyThreads(HotForum result) {
                        super.onPostExecute(result);
                        // New threads go after the ones already shown, so the list grows downward,
                        // in the server's order.
                        newPostListAdapter.threadlist.getThreads().addAll(parsed);
                        newPostListAdapter.notifyDataSetChanged();
                    }
                };

                asyncTask.execute(new JSONArray[]{threads});

            } else {
                Utilities.showShortToast(currentActivity, currentActivity.getString(R.string.all_load_done));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "上啦加载异常：" + e.getLocalizedMessage());
        }
    }

    /**
     * Appends digest entries to adapter2's own JSONArray one at a time. A malformed element throws
     * into the catch, and neither it nor any later element is added, while earlier elements stay
     * appended.
     */
    private void dataAppendToAdapter2(JSONArray Jsonarray) {
        try {
            final int length = Jsonarray.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {

                    JSONObject currJsonObject = Jsonarray.getJSONObject(i);
                    adapter2.jsonArray.put(currJsonObject);
                }
                Log.e(TAG, "==================notifyDataSetChanged======================");
                adapter2.notifyDataSetChanged();

            } else {
                Utilities.showShortToast(mContext, mContext.getString(R.string.all_load_done));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a list into its refreshing state after a 200 ms delay. A null list makes the pager
     * rebuild all pages instead.
     */
    private void setRefreshing(final PullToRefreshListView listView) {
        if (listView == null) {
            notifyDataSetChanged();
            Log.e(TAG, "————————空值——————————" + listView);
        } else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing();
                }
            }, 200);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The page-change callbacks only log; the page loading above happens in instantiateItem.
        Log.e(TAG, "__________onPageScrolled:" + position + "," + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        Log.e(TAG, "__________onPageScrolled:" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.e(TAG, "__________onPageScrolled:" + state);
    }

    /**
     * Forces every page to be destroyed and re-instantiated through the getItemPosition countdown.
     */
    public void pageChange(int position) {
        notifyDataSetChanged();
        if (listView_newtie == null) {
        }
    }


}

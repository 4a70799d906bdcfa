/*
 * Builds a home screen: a pull-to-refresh list whose header is an ad carousel with function items,
 * and whose rows come from the home page API grouped into one-, two- or three-item rows. getData
 * loads the carousel first through getAd, then fills the rows from the server and caches the
 * response; both paths fall back to a single placeholder carousel entry when ads are missing or
 * fail. Static fields are shared between the fragment, its static adapter and its click listener.
 * A row click can store a one-item media list, and after a purchase broadcast onResume replays it
 * in the player. Broadcast receivers registered in init reload the data and are unregistered in
 * onDestroy.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.Child;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultFirstScreenAd;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.util.Util;
import com.brilemex.child.view.builder.ForumScrollAdBuilder;
import com.brilemex.child.view.dialog.FullScreenAdvDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.GoldAnchorInfoActivity;
import com.zennotra.kindergarten.GoldAnchorListActiviy;
import com.zennotra.kindergarten.LinkListTabActivity;
import com.zennotra.kindergarten.LinksActivity;
import com.zennotra.kindergarten.MediaTypeActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageNewFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "childedu.HomepageNewFragment";

    /**
     * Half the pixel size of a 90dp circle, computed in init and passed to getCircleOptions for
     * show type 50 images. It is static, so AppDataAdapter.setmRadius or another instance's init
     * changes it for every adapter.
     */
    private static int mRadius;

    /**
     * These flags are static so the static adapter setters can write them and the static
     * AppDataClickListener can read them when it reports a click or starts the player.
     */
    private static boolean mIsLearnResource = false;
    private static boolean mIsFromChildeduLatest = false;
    /**
     * Holds the one-item list built by a link type 5 click, so afterPayContinuePlay can replay it
     * after a purchase; afterPayContinuePlay sets it back to null.
     */
    private static List<ResultSchoolMediaInfo.Data> mMediaList = null;

    private PullToRefreshListView listView;

    /**
     * Created lazily by getAd or getAdvData; once it is non-null its view is already a list
     * header, so it is never added twice. onResume also uses it to tell whether data has been
     * loaded.
     */
    ForumScrollAdBuilder scrollAdBuilder;
    private AppDataAdapter adapter;

    private TextView mTitleTv;

    /**
     * The two cache keys are distinct, so ads and page rows expire on their own lifetimes (14400
     * and 3600 passed to put).
     */
    private static final String CACHE_KEY_AD = "homepage_cache_key_ad";
    private static final String CACHE_KEY_HOME_PAGE_DATA = "homepage_cache_key_page_data";

    /**
     * Both receivers are registered in init and unregistered in onDestroy; a null check there
     * covers a fragment destroyed before init ran.
     */
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    //是否是购买成功后返回
    private boolean isPayAfter = false;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_homepage;
    }

    /**
     * Sets up the list and the refresh handlers, posts the first data load, schedules the
     * first-screen ad prefetch, starts the child profile prefetch on a worker, and registers the
     * two broadcast receivers.
     */
    @Override
    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        b.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // The cast applies to the rounded sum, then integer division halves it: density 2.0 gives
        // (int)(180.5) = 180, then 90; density 1.5 gives (int)(135.5) = 135, then 67.
        mRadius = (int)((90 * density) + 0.5) / 2;

        mTitleTv = (TextView) c.findViewById(R.id.head_title);
        mTitleTv.setText(R.string.child_edu_app_name);

        // showTitle is true so row titles may show; isThreadDetailBackToForum is false, so thread
        // rows opened from here pass false to ForumDetailActivity.
        adapter = new HomepageNewFragment.AppDataAdapter(b, true, false);

        listView = (PullToRefreshListView) c.findViewById(R.id.homepage_list_lv);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull forces a server reload and skips the cached page data; the collection
                // lists are requested with isRefresh true.
                getData(true, false);
                judgeAndGetMediaCollectionList(true);
            }

            // Pull-up does nothing; the list ends with the no-more footer added below.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // Footer shown after the last row; it is added once here, so later setData calls do not
        // duplicate it.
        View bottomV = View.inflate(b, R.layout.homepage_data_no_more, null);
        listView.getRefreshableView().addFooterView(bottomV);

        // Posted rather than run inline so the first load happens after init returns; it forces a
        // reload and shows the loading dialog.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(true, true);
                judgeAndGetMediaCollectionList(false);
            }
        });

        // Runs 3000 ms later, so the first-screen ad request does not compete with the first page
        // load.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                API.getFirstScreenAd(new CallBack<ResultFirstScreenAd>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultFirstScreenAd t) {
                        // A response with at least one ad is cached under
                        // cache_key_first_screen_ad with lifetime 2592000, and each image is
                        // requested from ImageLoader ahead of time.
                        if (t != null && t.getData() != null && t.getData().size() > 0) {
                            Log.i(TAG, "getFirstScreenAd success");
                            ApplicationHolder.getInstance().getACache().put("cache_key_first_screen_ad", t, 2592000);
                            for (int i = 0; i < t.getData().size(); i++) {
                                ImageLoader.getInstance().loadImage(t.getData().get(i).getImg(), null);
                            }
                        } else {
                            Log.i(TAG, "getFirstScreenAd success, no ad");
                            // An empty or missing ad list removes the cached entry, so a stale ad
                            // is not reused.
                            ApplicationHolder.getInstance().getACache().remove("cache_key_first_screen_ad");
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.i(TAG, "getFirstScreenAd failure");
                    }

                    @Override
                    public void end() {

                    }
                });
            }
        }, 3000);

        // Runs on a worker thread because the profile request and the apk scan it starts need not
        // block the UI.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                preGetChildInfo();
            }
        });

        // The search button is looked up through b and the post button through c; both route to
        // this fragment's onClick.
        b.findViewById(R.id.header_search_btn).setOnClickListener(this);
        c.findViewById(R.id.header_post_tv).setOnClickListener(this);

        // Each receiver gets its own action filter; both reload the page, and the purchase one
        // also arms isPayAfter.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        b.registerReceiver(mBroadcastReceiver, filter);

        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        b.registerReceiver(mVipOrMediaStateReceiver, filter1);
    }

    /**
     * Three cases in priority order: coming back from the VIP tip refreshes and clears that mark;
     * a finished purchase replays the stored media through afterPayContinuePlay; otherwise, once
     * the carousel exists, the host activity is asked to refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scrollAdBuilder != null && scrollAdBuilder.getFromVipTip()) {
            ((HomepageActivity) getActivity()).doRefresh();
            scrollAdBuilder.setFromVipTip(false);
        } else if (isPayAfter) {
            afterPayContinuePlay();
        } else if(scrollAdBuilder != null){
            ((HomepageActivity) getActivity()).doRefresh();
        }
    }

    /**
     * Requests three collection lists, two of media type with arguments 1 and 2 and one of picture
     * type with 0, passing isRefresh to each.
     */
    private void judgeAndGetMediaCollectionList(boolean isRefresh) {
        UIUtil.judgeAndGetMediaCollectionList(c.getContext(), MediaCollectionInfo.DATA_TYPE_MEDIA, 1, isRefresh);
        UIUtil.judgeAndGetMediaCollectionList(c.getContext(), MediaCollectionInfo.DATA_TYPE_MEDIA, 2, isRefresh);
        UIUtil.judgeAndGetMediaCollectionList(c.getContext(), MediaCollectionInfo.DATA_TYPE_PIC, 0, isRefresh);
    }

    /**
     * Loads the carousel, shows cached rows when a refresh is not forced, then always asks the
     * server for fresh rows. showLoadingDlg only adds a dialog while the request is in flight.
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg) {
        // Called first so the carousel header is attached before any rows are bound.
        getAd(forceRefresh);

        ResultHomePageData cacheData = null;
        try {
            // A failed cache read is logged and leaves cacheData null, which just skips the cached
            // display.
            cacheData = (ResultHomePageData) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY_HOME_PAGE_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // show cached data first, then always reload from the server
            if (!forceRefresh && cacheData != null && cacheData.getData() != null) {
                Log.i(TAG, "HomePageData hit cache");
                updateUIByHomepageData(cacheData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "exception in getAd %s", e.getMessage());
        }

        // Shows the pull indicator even for non-pull loads; the callback's end() completes it.
        listView.setRefreshing();

        API.schoolGetHomePageData(new CallBack<ResultHomePageData>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                // The dialog is opt-in, but end() dismisses it in every case, so a load without
                // the dialog still calls dismissLoadingDialog.
                if (showLoadingDlg)
                    showLoadingDialog("");
            }

            @Override
            public void success(ResultHomePageData t) {
                Log.i(TAG, "schoolGetHomePageData success");
                // Only a response with non-null data is cached and shown; a data-less response
                // leaves the current rows untouched.
                if (t != null && t.getData() != null) {
                    Log.i(TAG, "save cache " + CACHE_KEY_HOME_PAGE_DATA);
                    // Replaces the cached page under the same key with lifetime 3600, so the next
                    // non-forced load shows this response first.
                    ApplicationHolder.getInstance().getACache().put(CACHE_KEY_HOME_PAGE_DATA, t, 3600);
                    updateUIByHomepageData(t);
                } else {
                    Log.e(TAG, "data error");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.i(TAG, "schoolGetHomePageData failure, %s", e.getMessage());
            }

            @Override
            public void end() {
                // Clears the loading dialog and the pull-to-refresh indicator.
                dismissLoadingDialog();
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Requests two ad positions in one call: the first result fills the carousel and the first
     * entry of the second result is shown in the full-screen dialog. The carousel header is built
     * here the same way as in getAd.
     */
    private void getAdvData(final boolean isRefresh) {
        // Same lazy construction as getAd: builder, function items, list header and scroll
        // listener are set up only on the first call.
        if (scrollAdBuilder == null) {
            scrollAdBuilder = new ForumScrollAdBuilder(getActivity());
            scrollAdBuilder.setNavBarVisible(View.GONE);

            getHomeFunctionPagerInfo(scrollAdBuilder);

            listView.getRefreshableView().addHeaderView(scrollAdBuilder.getView());
            // Pauses the carousel while the list is moving and restarts it only when scrolling
            // goes idle.
            listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        scrollAdBuilder.startChange();
                    } else {
                        scrollAdBuilder.stopChange();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        // Each AdvBean names one ad position; their order fixes which entry of t.getData() the
        // success handler reads at index 0 and 1.
        AdvBean bean38 = new AdvBean("image", "38", 6);
        AdvBean bean48 = new AdvBean("image", "48", 1);

        ArrayList<AdvBean> advBeans = new ArrayList<>();

        advBeans.add(bean38);
        advBeans.add(bean48);

        String data = Util.getAdvRequestData(advBeans);
        API.getAD("-1", "-1", "-1", data ,new CallBack<ResultAD>() {
            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultAD t) {
                // No carousel ads gives the single placeholder entry instead of an empty carousel.
                if (t.getData().get(0).getResult().size() == 0) {
                    putAImageInEmptyArray();
                } else {
                    // Rebuilds the result as the same image/url JSON array that getAd feeds to
                    // loadData, so both paths share one carousel format.
                    JSONArray ads = new JSONArray();
                    for (ResultAD.ContentAD.SingleAD ad : t.getData().get(0).getResult()) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("image", ad.getSource());
                            // putOpt leaves out the url key when the link is null, while put
                            // requires the image value.
                            obj.putOpt("url", ad.getLink());
                        } catch (JSONException e) {
                            Log.e(TAG, "get the MotherFucker JsonError");
                        }
                        ads.put(obj);
                    }
                    // The default image is removed before the real ads are loaded, so it does not
                    // stay among them.
                    scrollAdBuilder.removeDefaultImage();
                    scrollAdBuilder.loadData(ads);
                    //show ad dialog
                    ResultAD.ContentAD.SingleAD singleAD = t.getData().get(1).getResult().get(0);
                    // The full-screen ad is handed to showFullScreenAdv, which shows it at most
                    // once per calendar day.
                    showFullScreenAdv(singleAD.getSource(), singleAD.getLink());
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG,"" + retCode);
                // A failed request falls back to the placeholder entry, so the header is never
                // left without data.
                putAImageInEmptyArray();
            }

            @Override
            public void end() {

            }
        });
    }

    /**
     * Ensures the carousel header exists, then fills it from cache unless forceRefresh is set,
     * else from the forum ad request. Each failure path loads the placeholder entry.
     */
    private void getAd(boolean forceRefresh) {
        if (scrollAdBuilder == null) {
            scrollAdBuilder = new ForumScrollAdBuilder(getActivity());
            scrollAdBuilder.setNavBarVisible(View.GONE);

            getHomeFunctionPagerInfo(scrollAdBuilder);

            listView.getRefreshableView().addHeaderView(scrollAdBuilder.getView());
            listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        scrollAdBuilder.startChange();
                    } else {
                        scrollAdBuilder.stopChange();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }

        JSONObject cacheData = null;

        try {
             cacheData = ApplicationHolder.getInstance().getACache().getAsJSONObject(CACHE_KEY_AD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is used only when a refresh is not forced; a cached object without inf.ads
        // throws and falls through to the network request.
        if (!forceRefresh && cacheData != null) {
            try {
                Log.i(TAG, "getForumAd hit cache");

                // The cached object keeps the server shape, {"inf": {"ads": [...]}}, because the
                // whole response is stored below.
                JSONObject inf = cacheData.getJSONObject("inf");

                scrollAdBuilder.removeDefaultImage();
                scrollAdBuilder.loadData(inf.getJSONArray("ads"));
                // Returning here skips the network request while cached ads are still valid.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "exception in getAd %s", e.getMessage());
            }
        }

        // Reached when a refresh is forced, the cache is empty, or the cached shape could not be
        // read.
        ForumBusiness forumBusiness = new ForumBusiness(b);
        forumBusiness.getForumAd(new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null response does nothing, leaving whatever the carousel shows now.
                if (json != null) {
                    try {
                        JSONObject inf = json.getJSONObject("inf");
                        // An empty list shows the placeholder and is not cached, so the next call
                        // asks the server again.
                        if (inf.getJSONArray("ads").length() == 0) {
                            putAImageInEmptyArray();
                        } else {
                            scrollAdBuilder.removeDefaultImage();
                            scrollAdBuilder.loadData(inf.getJSONArray("ads"));

                            Log.i("childedu.DataResponseCallBack", "save cache " + CACHE_KEY_AD);
                            // The full response is cached with lifetime 14400 and only after a
                            // non-empty load, which keeps the cache-hit path above readable.
                            ApplicationHolder.getInstance().getACache().put(CACHE_KEY_AD, json, 14400);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("childedu.DataResponseCallBack", "ex in getForumAd, %s", e.getMessage());
                    }
                }
            }

            @Override
            public void onNetworkError(Context context) {
                Log.e("childedu.DataResponseCallBack", "getForumAd onNetworkError ");
                putAImageInEmptyArray();
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
                Log.e("childedu.DataResponseCallBack", "getForumAd onServerError ");
                putAImageInEmptyArray();
            }
        });
    }

    /**
     * Fetches the function items for this client version and hands them to the carousel builder;
     * failures are only logged, so the builder keeps whatever items it had.
     */
    private void getHomeFunctionPagerInfo(final ForumScrollAdBuilder forumScrollAdBuilder) {
        API.schoolGetHomePagerShowFunctionItemData(com.brilemex.child.sdk.Util.getClientVersion(), new CallBack<ResultSchoolLinksType>() {
            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultSchoolLinksType t) {
                if (t != null && t.getData() != null) {
                    Log.i("mdzz", "getTypeInfo success");
                    forumScrollAdBuilder.setListData(t.getData());
                } else {
                    Log.e(TAG, "getTypeInfo resp error");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getTypeInfo failure");
                e.printStackTrace();
            }

            @Override
            public void end() {

            }
        });
    }

    /**
     * Loads a one-entry array whose image and url are both empty, so the carousel always has one
     * item to show when no ads arrive.
     */
    private void putAImageInEmptyArray() {
        JSONObject json = new JSONObject();
        try {
            json.put("image", "");
            json.putOpt("url", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray array = new JSONArray();
        array.put(json);
        scrollAdBuilder.loadData(array);
    }

    /**
     * Registers the page cache key with MediaCacheManager, then rebuilds every row from t and
     * redraws the list; null input only logs.
     */
    private void updateUIByHomepageData(ResultHomePageData t) {
        if (t != null && t.getData() != null) {
            MediaCacheManager.getInstance().addMediaCache(CACHE_KEY_HOME_PAGE_DATA);

            // Rows are built by the static grouping method, so this and any other caller with a
            // ResultHomePageData get the same layout.
            List<AppDataAdapterData> haDataList = AppDataAdapter.getAppDataAdapterDataList(t);
            adapter.setData(haDataList);
            adapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "data error");
        }
    }

    /**
     * Starts the player on the list stored by the last link type 5 click, at position 0, with the
     * learn-resource flag.
     */
    private void afterPayContinuePlay() {
        if (isPayAfter && mMediaList != null) {
            MediaApplication.getInstance(b).setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mMediaList, 0);
            Intent intent = new Intent(b, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", 0);
            intent.putExtra("key_is_play_new", true);
            intent.putExtra("school_links_type_ids", mMediaList.get(0).getResource_type());
            intent.putExtra("is_from_learn_resource", mIsLearnResource);
            b.startActivity(intent);
        }
        // The flag and list are cleared even when nothing played, so one purchase broadcast
        // triggers at most one replay.
        isPayAfter = false;
        mMediaList = null;
    }

    /**
     * One list row: firstItem is always set for a valid row, secondItem is filled for two- and
     * three-item rows, thirdItem only for three-item rows.
     */
    public static class AppDataAdapterData {
        ResultSchoolLinksType.Data firstItem;
        ResultSchoolLinksType.Data secondItem;
        ResultSchoolLinksType.Data thirdItem;

        public AppDataAdapterData() {
        }

        public AppDataAdapterData(ResultSchoolLinksType.Data firstItem, ResultSchoolLinksType.Data secondItem, ResultSchoolLinksType.Data thirdItem) {
            this.firstItem = firstItem;
            this.secondItem = secondItem;
            this.thirdItem = thirdItem;
        }

        public void setData(ResultSchoolLinksType.Data firstItem, ResultSchoolLinksType.Data secondItem, ResultSchoolLinksType.Data thirdItem) {
            this.firstItem = firstItem;
            this.secondItem = secondItem;
            this.thirdItem = thirdItem;
        }
    }

    /**
     * Binds AppDataAdapterData rows to seven layouts chosen from the first item's link type and
     * show type. Every clickable view carries its item as tag and shares one AppDataClickListener.
     */
    public static class AppDataAdapter extends BaseAdapter {

        private List<AppDataAdapterData> mData;
        private Context mContext;
        private boolean mShowTitle = false;
        /**
         * A single listener serves every row; it finds the item through the clicked view's tag.
         */
        private View.OnClickListener onClickListener;

        /**
         * These setters write the outer class's static fields, so they affect every adapter and
         * listener, not just this instance.
         */
        public void setmIsLearnResource(boolean mIsLearnResource) {
            HomepageNewFragment.mIsLearnResource = mIsLearnResource;
        }

        public void setmRadius(int mRadius) {
            HomepageNewFragment.mRadius = mRadius;
        }

        public void setmIsFromChildeduLatest(boolean mIsFromChildeduLatest) {
            HomepageNewFragment.mIsFromChildeduLatest = mIsFromChildeduLatest;
        }

        public AppDataAdapter(Context context, boolean showTitle) {
            this(context, showTitle, false);
        }

        /**
         * Chains to showTitle true and then isThreadDetailBackToForum false.
         */
        public AppDataAdapter(Context context) {
            this(context, true);
        }

        /**
         * Builds the shared click listener once with the same showTitle and thread-detail flags.
         */
        public AppDataAdapter(Context context, boolean showTitle, boolean isThreadDetailBackToForum) {
            mShowTitle = showTitle;
            mContext = context;
            onClickListener = new AppDataClickListener(mContext, mShowTitle, isThreadDetailBackToForum);
        }

        /**
         * Replaces the list without notifying; the caller must call notifyDataSetChanged, as
         * updateUIByHomepageData does.
         */
        public void setData(List<AppDataAdapterData> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows, which covers the time before the first load.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Seven types because showTypeToItemViewType returns values 0 to 6; a higher value
            // would break ListView view recycling.
            return 7;
        }

        /**
         * Null rows or rows without a first item report type 0; getView returns null for them.
         */
        @Override
        public int getItemViewType(int position) {
            // Link type 10 rows always use the small banner layout, the same as show type 20.
            if (mData != null && mData.get(position) != null && mData.get(position).firstItem != null
                    && mData.get(position).firstItem.getLink_type() == 10)
                return 1;
            // Example: a row whose first item has show type 30 and link type 5 maps to 3; link
            // type 10 with show type 30 maps to 1 because link type is checked first.
            return mData != null && mData.get(position) != null && mData.get(position).firstItem != null ?
                    showTypeToItemViewType(mData.get(position).firstItem.getShow_type()) : 0;

        }

        /**
         * The result must stay below getViewTypeCount, which is 7. Show types not listed here map
         * to 2, because getView gives them the same full banner layout as show type 10.
         */
        private int showTypeToItemViewType(int showType) {
            int ret = 2;

            if (showType == -88)
                ret = 0;
            else if (showType == 20)
                ret = 1;
            else if (showType == 10)
                ret = 2;
            else if (showType == 30)
                ret = 3;
            else if (showType == 40)
                ret = 4;
            else if (showType == 50)
                ret = 5;
            else if (showType == 60) {
                ret = 6;
            }

            return ret;
        }

        @Override
        public AppDataAdapterData getItem(int position) {
            // Returns null when no list is set; getView treats that as a row to skip.
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a layout and fills a ViewHolder only for new views, then binds images, badges,
         * titles, prices and click tags. Holder fields a layout lacks stay null, hence the null
         * checks when binding.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppDataAdapterData data = getItem(position);
            ViewHolder holder;

            // A row without a first item cannot pick a layout, so no view is built.
            if (data == null || data.firstItem == null)
                return null;

            // The branch order here matches getItemViewType: link type 10 first, then show types.
            // A recycled view always has the layout of its view type, so its holder fields fit.
            if (convertView == null) {
                holder = new ViewHolder();

                // Link type 10 rows use the small banner layout whatever their show type, and fill
                // thumb and title here.
                if (data.firstItem.getLink_type() == 10) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_homepage_full_banner_small, null);

                    holder.thumbIv = (ImageView) convertView.findViewById(R.id.homepage_links_iv);
                    holder.titleTv = (TextView) convertView.findViewById(R.id.homepage_title_tv);
                } else if (data.firstItem.getShow_type() == 20) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_homepage_full_banner_small, null);
                } else if (data.firstItem.getShow_type() == 10) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_homepage_full_banner, null);
                } else if (data.firstItem.getShow_type() == 30) {
                    // The two-grid layout needs image, title, lock, VIP, flag and price views for
                    // both cells.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_homepage_2_grid, null);

                    holder.links2Iv = (ImageView) convertView.findViewById(R.id.homepage_links2_iv);
                    holder.title2Tv = (TextView) convertView.findViewById(R.id.homepage_title2_tv);
                    holder.linksLockIv = (ImageView) convertView.findViewById(R.id.homepage_links_lock_iv);
                    holder.links2LockIv = (ImageView) convertView.findViewById(R.id.homepage_links2_lock_iv);
                    holder.linksVipIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_iv);
                    holder.links2VipIv = (ImageView) convertView.findViewById(R.id.homepage_links2_vip_iv);
                    holder.linksVipFlagIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_flag_iv);
                    holder.links2VipFlagIv = (ImageView) convertView.findViewById(R.id.homepage_links2_vip_flag_iv);
                    holder.price1Layout = (RelativeLayout) convertView.findViewById(R.id.homepage_2_grid_price_part_1_rl);
                    holder.price1Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_price_1_tv);
                    holder.oldPrice1Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_old_price_1_tv);
                    holder.discount1Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_discount_1_tv);
                    holder.price2Layout = (RelativeLayout) convertView.findViewById(R.id.homepage_2_grid_price_part_2_rl);
                    holder.price2Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_price_2_tv);
                    holder.oldPrice2Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_old_price_2_tv);
                    holder.discount2Tv = (TextView) convertView.findViewById(R.id.homepage_2_grid_discount_2_tv);
                } else if (data.firstItem.getShow_type() == 50) {
                    // The three-grid layout adds views for the second and third cells; the first
                    // cell uses the generic ids.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_homepage_3_grid, null);

                    holder.links2Iv = (ImageView) convertView.findViewById(R.id.homepage_links2_iv);
                    holder.title2Tv = (TextView) convertView.findViewById(R.id.homepage_title2_tv);
                    holder.links3Iv = (ImageView) convertView.findViewById(R.id.homepage_links3_iv);
                    holder.title3Tv = (TextView) convertView.findViewById(R.id.homepage_title3_tv);
                } else if (data.firstItem.getShow_type() == 40) {
                    // Thread rows add the description view, which is also their click target.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_homepage_thread, null);

                    holder.descTv = (TextView) convertView.findViewById(R.id.homepage_desc_tv);
                } else if (data.firstItem.getShow_type() == -88) {
                    // The top bar row also binds its whole layout, which is its click target.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_homepage_top_bar, null);

                    holder.itemLayout = convertView.findViewById(R.id.homepage_item_layout);
                } else if (data.firstItem.getShow_type() == 60) {
                    // Show type 60 uses its own ids for image and title, so the generic lookup
                    // below is skipped for it.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.media_info_list_item_pic_and_text_course, null);
                    holder.itemLayout = convertView.findViewById(R.id.media_info_ll);
                    holder.thumbIv = (ImageView) convertView.findViewById(R.id.media_info_thumb_iv);
                    holder.titleTv = (TextView) convertView.findViewById(R.id.media_info_name);
                    holder.playCountTv = (TextView) convertView.findViewById(R.id.media_info_play_count);
                    holder.durationTv = (TextView) convertView.findViewById(R.id.media_info_dulation);
                    holder.linksLockIv = (ImageView) convertView.findViewById(R.id.homepage_links_lock_iv);
                    holder.linksVipIv = (ImageView) convertView.findViewById(R.id.homepage_links_vip_iv);
                    holder.conerVipSymbolTv = (TextView) convertView.findViewById(R.id.media_info_conner_vip_symbol_tv);
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_homepage_full_banner, null);
                }

                // Every layout except show type 60 uses homepage_links_iv and homepage_title_tv
                // for its first cell.
                if (data.firstItem.getShow_type() != 60) {
                    holder.thumbIv = (ImageView) convertView.findViewById(R.id.homepage_links_iv);
                    holder.titleTv = (TextView) convertView.findViewById(R.id.homepage_title_tv);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Top bar rows show the icon image; other rows show the banner, except show type 50,
            // whose circular images are bound further down.
            if (data.firstItem.getShow_type() == -88) {
                if (!com.brilemex.child.sdk.Util.isNullOrNil(data.firstItem.getIcon_img()))
                    ImageLoader.getInstance().displayImage(data.firstItem.getIcon_img(),
                            holder.thumbIv, Utilities.getAppDataListOptions());
            } else if (!com.brilemex.child.sdk.Util.isNullOrNil(data.firstItem.getBanner_img()) && data.firstItem.getShow_type() != 50) {
                ImageLoader.getInstance().displayImage(data.firstItem.getBanner_img(),
                        holder.thumbIv, Utilities.getAppDataListOptions());

                // Lock and VIP badges apply only to link types 5 and 6; the other link types hide
                // every badge a reused view may still show.
                if (data.firstItem.getLink_type() == 6 || data.firstItem.getLink_type() == 5) {
                    if (holder.linksLockIv != null) {
                        // Either lock condition shows the lock badge.
                        if (data.firstItem.isShareLocked() || data.firstItem.isPayLocked()) {
                            holder.linksLockIv.setVisibility(View.VISIBLE);
                        } else {
                            holder.linksLockIv.setVisibility(View.GONE);
                        }
                    }

                    if (data.firstItem.getShow_type() == 60) {
                        // 优先单购, 后vip;
                        if (data.firstItem.getIs_need_pay_extra() == 1) {
                            holder.conerVipSymbolTv.setVisibility(View.VISIBLE);
                            holder.conerVipSymbolTv.setText("单购");
                            holder.conerVipSymbolTv.setBackgroundResource(R.drawable.shape_round_moorange);
                        } else if (data.firstItem.getIs_vip_res() == 1) {
                            // 角标显式 vip
                            holder.conerVipSymbolTv.setVisibility(View.VISIBLE);
                            holder.conerVipSymbolTv.setText(" VIP ");
                            holder.conerVipSymbolTv.setBackgroundResource(R.drawable.shape_round_moorange);
                        } else {
                            if (holder.linksVipIv != null) {
                                holder.linksVipIv.setVisibility(View.GONE);
                            }
                            if (holder.conerVipSymbolTv != null) {
                                holder.conerVipSymbolTv.setVisibility(View.GONE);
                            }
                        }
                    } else if (data.firstItem.getShow_type() == 30) {
                        // Same priority for the two-grid first cell, using badge images instead of
                        // a text label.
                        if (data.firstItem.getIs_need_pay_extra() == 1) {
                            holder.linksVipIv.setVisibility(View.VISIBLE);
                            holder.linksVipIv.setImageResource(R.drawable.ic_single_buy);
                        } else if (data.firstItem.getIs_vip_res() == 1) {
                            holder.linksVipIv.setVisibility(View.VISIBLE);
                            holder.linksVipIv.setImageResource(R.drawable.ic_vip_symbol_1);
                        } else {
                            holder.linksVipIv.setVisibility(View.GONE);
                        }
                        // Flag 1 and 2 pick different badge backgrounds; flag 0 hides the badge.
                        if (data.firstItem.getFlag() != 0) {
                            holder.linksVipFlagIv.setVisibility(View.VISIBLE);
                            if (data.firstItem.getFlag() == 1) {
                                holder.linksVipFlagIv.setBackgroundResource(R.drawable.ic_original);
                            } else if (data.firstItem.getFlag() == 2) {
                                holder.linksVipFlagIv.setBackgroundResource(R.drawable.ic_exclusive);
                            }
                        } else {
                            holder.linksVipFlagIv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Null checks are needed here because layouts without badge views leave these
                    // holder fields null.
                    if (holder.linksLockIv != null)
                        holder.linksLockIv.setVisibility(View.GONE);

                    if (holder.linksVipIv != null)
                        holder.linksVipIv.setVisibility(View.GONE);

                    if (holder.conerVipSymbolTv != null) {
                        holder.conerVipSymbolTv.setVisibility(View.GONE);
                    }

                    if (holder.linksVipFlagIv != null)
                        holder.linksVipFlagIv.setVisibility(View.GONE);
                }
            }

            // The title shows only when titles are enabled and the type name has a non-blank
            // character; otherwise it is hidden, which also clears state from a reused view.
            if (mShowTitle && data.firstItem.getType_name() != null && data.firstItem.getType_name().trim().length() > 0) {
                holder.titleTv.setText(data.firstItem.getType_name());
                holder.titleTv.setVisibility(View.VISIBLE);
            } else {
                holder.titleTv.setVisibility(View.GONE);
            }

            // Only the thread layout sets descTv, so this binding runs for thread rows alone.
            if (holder.descTv != null) {
                holder.descTv.setText(com.brilemex.child.sdk.Util.nullAsNil(data.firstItem.getShort_desc()));
                holder.descTv.setTag(data.firstItem);
                holder.descTv.setOnClickListener(onClickListener);
            }

            // The second cell is bound here only for two-grid items; three-grid second cells are
            // bound in the show type 50 block.
            if (data.secondItem != null && data.secondItem.getShow_type() == 30) {
                if (!com.brilemex.child.sdk.Util.isNullOrNil(data.secondItem.getBanner_img()))
                    ImageLoader.getInstance().displayImage(data.secondItem.getBanner_img(),
                            holder.links2Iv, Utilities.getAppDataListOptions());
                holder.title2Tv.setText(data.secondItem.getType_name());

                holder.links2Iv.setTag(data.secondItem);
                holder.links2Iv.setOnClickListener(onClickListener);
                holder.title2Tv.setTag(data.secondItem);
                holder.title2Tv.setOnClickListener(onClickListener);
                if (mShowTitle) {
                    holder.title2Tv.setVisibility(View.VISIBLE);
                } else {
                    holder.title2Tv.setVisibility(View.GONE);
                }

                // The second cell follows the same badge rules as the first, with single purchase
                // ahead of VIP.
                if (data.secondItem.getLink_type() == 6 ||  data.secondItem.getLink_type() == 5) {
                    if (data.secondItem.isShareLocked() || data.secondItem.isPayLocked()) {
                        holder.links2LockIv.setVisibility(View.VISIBLE);
                    } else {
                        holder.links2LockIv.setVisibility(View.GONE);
                    }

                    if (data.secondItem.getIs_need_pay_extra() == 1) {
                        holder.links2VipIv.setVisibility(View.VISIBLE);
                        holder.links2VipIv.setImageResource(R.drawable.ic_single_buy);
                    } else if (data.secondItem.getIs_vip_res() == 1) {
                        holder.links2VipIv.setVisibility(View.VISIBLE);
                        holder.links2VipIv.setImageResource(R.drawable.ic_vip_symbol_1);
                    } else {
                        holder.links2VipIv.setVisibility(View.GONE);
                    }
                    if (data.secondItem.getFlag() != 0) {
                        holder.links2VipFlagIv.setVisibility(View.VISIBLE);
                        if (data.secondItem.getFlag() == 1) {
                            holder.links2VipFlagIv.setBackgroundResource(R.drawable.ic_original);
                        } else if (data.secondItem.getFlag() == 2) {
                            holder.links2VipFlagIv.setBackgroundResource(R.drawable.ic_exclusive);
                        }
                    } else {
                        holder.links2VipFlagIv.setVisibility(View.GONE);
                    }
                } else {
                    if (holder.links2LockIv != null)
                        holder.links2LockIv.setVisibility(View.GONE);

                    if (holder.links2VipIv != null)
                        holder.links2VipIv.setVisibility(View.GONE);

                    if (holder.links2VipFlagIv != null)
                        holder.links2VipFlagIv.setVisibility(View.GONE);
                }

                // Price parts exist only in the two-grid holder and show only for link type 9
                // items.
                if (holder.price1Layout != null) {
                    if (data.firstItem.getLink_type() == 9) {
                        holder.price1Layout.setVisibility(View.VISIBLE);
                        holder.price1Tv.setText("￥" + data.firstItem.getExt1());
                        holder.oldPrice1Tv.setText("￥" + data.firstItem.getExt2());
                        holder.oldPrice1Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        if (!com.brilemex.child.sdk.Util.isNullOrNil(data.firstItem.getExt1()) &&
                                !com.brilemex.child.sdk.Util.isNullOrNil(data.firstItem.getExt2())) {
                            // The discount is ext1 * 10 / ext2 in "#.0" form: ext1 "8" and ext2
                            // "10" give 8.0, shown as "8.0折".
                            DecimalFormat fnum  = new DecimalFormat("#.0");
                            String strDiscount = fnum.format(Float.parseFloat(data.firstItem.getExt1()) *
                                    10 / Float.parseFloat(data.firstItem.getExt2())) + "折";
                            holder.discount1Tv.setText(strDiscount);
                        }
                    } else {
                        holder.price1Layout.setVisibility(View.GONE);
                    }
                }

                // Same price and discount binding for the second cell.
                if (holder.price2Layout != null) {
                    if (data.secondItem.getLink_type() == 9) {
                        holder.price2Layout.setVisibility(View.VISIBLE);
                        holder.price2Tv.setText("￥" + data.secondItem.getExt1());
                        holder.oldPrice2Tv.setText("￥" + data.secondItem.getExt2());
                        holder.oldPrice2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        if (!com.brilemex.child.sdk.Util.isNullOrNil(data.secondItem.getExt1()) &&
                                !com.brilemex.child.sdk.Util.isNullOrNil(data.secondItem.getExt2())) {
                            DecimalFormat fnum  = new DecimalFormat("#.0");
                            String strDiscount = fnum.format(Float.parseFloat(data.secondItem.getExt1()) *
                                    10 / Float.parseFloat(data.secondItem.getExt2())) + "折";

                            holder.discount2Tv.setText(strDiscount);
                        }
                    } else {
                        holder.price2Layout.setVisibility(View.GONE);
                    }
                }
            }

            // The three-grid cells use circular images sized by mRadius; each cell's image and
            // title carry that cell's item.
            if (data.firstItem != null && data.firstItem.getShow_type() == 50) {
                holder.titleTv.setText(com.brilemex.child.sdk.Util.nullAsNil(data.firstItem.getType_name()));
                if (!com.brilemex.child.sdk.Util.isNullOrNil(data.firstItem.getBanner_img()))
                    ImageLoader.getInstance().displayImage(data.firstItem.getBanner_img(),
                            holder.thumbIv, Utilities.getCircleOptions(mRadius));
                holder.thumbIv.setTag(data.firstItem);
                holder.thumbIv.setOnClickListener(onClickListener);
                holder.titleTv.setTag(data.firstItem);
                holder.titleTv.setOnClickListener(onClickListener);
            }

            if (data.secondItem != null && data.secondItem.getShow_type() == 50) {
                holder.title2Tv.setText(com.brilemex.child.sdk.Util.nullAsNil(data.secondItem.getType_name()));
                if (!com.brilemex.child.sdk.Util.isNullOrNil(data.secondItem.getBanner_img()))
                    ImageLoader.getInstance().displayImage(data.secondItem.getBanner_img(),
                            holder.links2Iv, Utilities.getCircleOptions(mRadius));
                holder.links2Iv.setTag(data.secondItem);
                holder.links2Iv.setOnClickListener(onClickListener);
                holder.title2Tv.setTag(data.secondItem);
                holder.title2Tv.setOnClickListener(onClickListener);
            }

            // The third cell is bound only when the grouping put a third show type 50 item in the
            // row.
            if (data.thirdItem != null && data.thirdItem.getShow_type() == 50) {
                holder.title3Tv.setText(com.brilemex.child.sdk.Util.nullAsNil(data.thirdItem.getType_name()));
                if (!com.brilemex.child.sdk.Util.isNullOrNil(data.thirdItem.getBanner_img()))
                    ImageLoader.getInstance().displayImage(data.thirdItem.getBanner_img(),
                            holder.links3Iv, Utilities.getCircleOptions(mRadius));
                holder.links3Iv.setTag(data.thirdItem);
                holder.links3Iv.setOnClickListener(onClickListener);
                holder.title3Tv.setTag(data.thirdItem);
                holder.title3Tv.setOnClickListener(onClickListener);
            }
            // 不满一万显示一万, 满一万按此规则显示
            if (data.firstItem.getShow_type() == 60) {
                // Counts under 10000 still show "1万".
                if (data.firstItem.getPlay_count() < 10000) {
                    holder.playCountTv.setText("1万");
                } else {
                    // Integer division plus one: 25000 gives 25000 / 10000 + 1 = 3, shown as "3万".
                    int playCountW = data.firstItem.getPlay_count() / 10000 + 1;
                    holder.playCountTv.setText(playCountW + "万");
                }

                // Seconds are scaled to milliseconds for StrTime.getTime.
                holder.durationTv.setText(StrTime.getTime(data.firstItem.getSeconds() * 1000));
            }

            // Most rows click through the first image and title; the top bar and show type 60 rows
            // click through the whole item layout.
            if ((data.firstItem.getShow_type() != -88) && (data.firstItem.getShow_type() != 60)) {
                holder.thumbIv.setTag(data.firstItem);
                holder.thumbIv.setOnClickListener(onClickListener);
                holder.titleTv.setTag(data.firstItem);
                holder.titleTv.setOnClickListener(onClickListener);
            } else {
                if (holder.itemLayout != null) {
                    holder.itemLayout.setTag(data.firstItem);
                    holder.itemLayout.setOnClickListener(onClickListener);
                }
            }

            //for open url
            if (data.firstItem.getLink_type() == 10) {
                // Link type 10 rows hide the title even when the title check above showed it.
                holder.titleTv.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Fields are filled only for the views the inflated layout has; the rest stay null for the
         * life of the view.
         */
        public static class ViewHolder {
            ImageView thumbIv;
            TextView titleTv;

            TextView playCountTv;
            TextView durationTv;

            ImageView links2Iv;
            TextView title2Tv;

            ImageView links3Iv;
            TextView title3Tv;

            TextView descTv;

            View itemLayout;

            ImageView linksLockIv;
            ImageView links2LockIv;
            ImageView linksVipIv;
            ImageView links2VipIv;
            ImageView linksVipFlagIv;
            ImageView links2VipFlagIv;
            TextView conerVipSymbolTv;
            RelativeLayout price1Layout;
            RelativeLayout price2Layout;
            TextView price1Tv;
            TextView oldPrice1Tv;
            TextView discount1Tv;
            TextView price2Tv;
            TextView oldPrice2Tv;
            TextView discount2Tv;
        }

        /**
         * Flattens the page data, then groups it into rows. Each item with sub_types adds a
         * header, followed by its sub types unless its link type is 10. Three consecutive show
         * type 50 items form one row and two consecutive show type 30 items form one row; anything
         * else is a row alone. Null input returns null.
         */
        public static List<AppDataAdapterData> getAppDataAdapterDataList(ResultHomePageData t) {
            List<AppDataAdapterData> haDataList;
            if (t != null && t.getData() != null) {
                List<ResultHomePageData.Data> data = t.getData();
                List<ResultSchoolLinksType.Data> dataList = new LinkedList<>();
                for (int i = 0; i < data.size(); i++) {
                    ResultHomePageData.Data d = data.get(i);
                    // Items without sub_types are dropped entirely, header included.
                    if (d.getSub_types() != null) {
                        // The header is copied field by field into a links-type item so it can
                        // share the row type and click handling of the sub types.
                        ResultSchoolLinksType.Data newD = new ResultSchoolLinksType.Data();

                        newD.setBanner_img(d.getBanner_img());
                        newD.setIcon_img(d.getIcon_img());
                        newD.setShort_desc(d.getShort_desc());
                        newD.setLink_type(d.getLink_type());
                        newD.setLink(d.getLink());
                        newD.setMedia_types(d.getMedia_types());
                        newD.setType_id(d.getType_id());
                        newD.setType_name(d.getType_name());
                        // A link type 10 header keeps its link type and its show type is left
                        // unset; other headers get show type -88, the top bar.
                        if (d.getLink_type() == 10) {
                            newD.setLink_type(d.getLink_type());
                        } else {
                            newD.setShow_type(-88);
                        }
                        newD.setResource_type(d.getResource_type());
                        dataList.add(newD);
                        // Link type 10 headers stand alone, so their sub types are not added.
                        if (d.getLink_type() != 10) {
                            for (int j = 0; j < d.getSub_types().size(); j++) {
                                dataList.add(d.getSub_types().get(j));
                            }
                        }
                    }
                }

                //适配Adapter数据
                haDataList = new LinkedList<>();
                // The loop index is advanced inside the body to skip the items just grouped.
                for (int i = 0; i < dataList.size(); i++) {
                    AppDataAdapterData haData = new AppDataAdapterData();
                    // Example: show types [-88, 50, 50, 50, 50, 30, 30, 30] give rows [-88], [50,
                    // 50, 50], [50], [30, 30], [30].
                    if (dataList.get(i).getShow_type() == 50 && (i + 1) < dataList.size() &&
                            dataList.get(i + 1).getShow_type() == 50 && (i + 2) < dataList.size() &&
                            dataList.get(i + 2).getShow_type() == 50) {
                        haData.setData(dataList.get(i), dataList.get(i + 1), dataList.get(i + 2));
                        i = i + 2;
                    } else if (dataList.get(i).getShow_type() == 30 && (i + 1) < dataList.size() &&
                            dataList.get(i + 1).getShow_type() == 30) {
                        haData.setData(dataList.get(i), dataList.get(i + 1), null);
                        i = i + 1;
                    } else {
                        haData.setData(dataList.get(i), null, null);
                    }

                    haDataList.add(haData);
                }
            } else {
                Log.e(TAG, "data error");
                // A null result reaches setData, and getCount then reports zero rows.
                haDataList = null;
            }

            return haDataList;
        }
    }

    /**
     * Opens the screen for a clicked item according to its link type and sends usage reports. The
     * item comes from the view's tag, as set by getView.
     */
    public static class AppDataClickListener implements View.OnClickListener {
        Context context;
        boolean showTitle;
        boolean isThreadDetailBackToForum;
        /**
         * Report category, set from outside; when non-empty every click first sends the category
         * report.
         */
        private String mCategoryType;

        public AppDataClickListener(Context context, boolean showTitle, boolean isThreadDetailBackToForum) {
            this.context = context;
            this.showTitle = showTitle;
            this.isThreadDetailBackToForum = isThreadDetailBackToForum;
        }
        public void setmCategoryType(String mCategoryType) {
            this.mCategoryType = mCategoryType;
        }

        /**
         * Maps category "6" to op 1, "4" to 2 and "5" to 3; any other value keeps the default 2,
         * then sends the report.
         */
        private void reportOperate() {
            int mOp = 2;

            if (mCategoryType.equals("6")) {
                mOp = 1;
            } else if (mCategoryType.equals("4")) {
                mOp = 2;
            } else if (mCategoryType.equals("5")) {
                mOp = 3;
            }

            ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(
                    10004, mOp, 0);
            ApplicationHolder.getInstance().getIApp().reportToServer(0);
        }

        /**
         * Records the report with the given function type, op and type, then sends it with the
         * time cost.
         */
        private void reportOperate(int functionType, int op, int timeCost, int type) {
            ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(
                    functionType, op, type);
            ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
        }

        @Override
        public void onClick(View v) {
            // Views without a tag do nothing, which covers cells whose binding was skipped.
            if (v == null || v.getTag() == null)
                return;
            else {
                // Every tag set by getView is a ResultSchoolLinksType.Data.
                ResultSchoolLinksType.Data tag = (ResultSchoolLinksType.Data) v.getTag();

                if(!com.brilemex.child.sdk.Util.isNullOrNil(mCategoryType)){
                    reportOperate();
                }

                // Link type 1 opens the link in a web view; top bar items and other items report
                // different ops.
                if (tag.getLink_type() == 1) {
                    if (!com.brilemex.child.sdk.Util.isNullOrNil(tag.getLink())) {
                        if (tag.getShow_type() == -88)
                            reportOperate(10004, 20, 0, 0);
                        else
                            reportOperate(10004, 21, 0, 0);
                        UIUtil.openWebView(context, "", tag.getLink());
                    }
                } else if (tag.getLink_type() == 0) {
                    // Link type 0 opens the media type list only when media types are present; the
                    // report type comes from the item's resource type.
                    if (!com.brilemex.child.sdk.Util.isNullOrNil(tag.getMedia_types())) {
                        if (mIsFromChildeduLatest)
                            reportOperate(10004, 23, 0, tag.getResource_type());
                        else
                            reportOperate(10004, 21, 0, tag.getResource_type());
                        Intent intent = new Intent(context, MediaTypeActivity.class);
                        intent.putExtra("is_from_kindergarten", false);
                        intent.putExtra("school_media_type_id", tag.getMedia_types());
                        intent.putExtra("school_show_type_banner", tag.getShow_type());
                        intent.putExtra("school_links_type_ids", tag.getResource_type());

                        // Only banner show types 20 and 10 pass their banner image on.
                        if (tag.getShow_type() == 20 || tag.getShow_type() == 10)
                            intent.putExtra("school_media_type_banner", com.brilemex.child.sdk.Util.nullAsNil(tag.getBanner_img()));

                        intent.putExtra("school_media_type_title", com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));

                        context.startActivity(intent);
                    }
                } else if (tag.getLink_type() == 2) {
                    // Link type 2 opens the links list for this type id and passes the title and
                    // whether titles are shown.
                    Intent intent = new Intent(context, LinksActivity.class);
                    intent.putExtra("school_links_type_ids", tag.getType_id());
                    intent.putExtra("school_links_title", com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
                    intent.putExtra("school_links_is_show_title", showTitle);

                    context.startActivity(intent);
                } else if (tag.getLink_type() == 3) {
                    // Link type 3 treats the link as a thread id and opens its detail with fid
                    // "1".
                    if (!com.brilemex.child.sdk.Util.isNullOrNil(tag.getLink())) {
                        reportOperate(10004, 20, 0, 0);

                        Intent i = new Intent(context, ForumDetailActivity.class);
                        i.putExtra("tid", tag.getLink());
                        i.putExtra("fid", "1");
                        i.putExtra("key_thread_detail_back_to_forum", isThreadDetailBackToForum);
                        context.startActivity(i);
                    }
                } else if (tag.getLink_type() == 4) {
                    // Link type 4 opens the forum screen.
                    reportOperate(10004, 21, 0, 0);
                    context.startActivity(new Intent(context, ForumActivity.class));
                } else if (tag.getLink_type() == 5) {
                    // Link type 5 turns the item itself into an audio media entry; the link holds
                    // the media id.
                    if (mIsFromChildeduLatest)
                        reportOperate(10004, 22, 0, com.brilemex.child.sdk.Util.getInt(tag.getLink()));
                    else
                        reportOperate(10004, 20, 0, tag.getResource_type());

                    // The item is changed in place, so the same object in the adapter now carries
                    // these media fields too.
                    ArrayList<ResultSchoolMediaInfo.Data> mediaList = new ArrayList<>();
                    tag.setIs_favorite(0);
                    tag.setMedia_id(com.brilemex.child.sdk.Util.getInt(tag.getLink()));
                    tag.setName(com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
                    tag.setIs_audio(1);
                    tag.setThumb_img(com.brilemex.child.sdk.Util.nullAsNil(tag.getBanner_img()));
                    mediaList.add(tag);
                    // Stored so a purchase broadcast followed by onResume can replay this item.
                    mMediaList = mediaList;
                    // 0 means the item can play; 1 asks for a single purchase and any other value
                    // asks for VIP. Both non-zero cases open the purchase alert with the item.
                    int canPlayOrNot = Utilities.judgeMediaCanPlay(tag);
                    if (canPlayOrNot != 0) {
                        if (canPlayOrNot == 1) {
                            Utilities.showShortToast(context, R.string.single_buy_to_watch_tip);
                        } else {
                            // 该课程需为VIP用户才可观看
                            Utilities.showShortToast(context, R.string.open_vip_to_watch_tip);
                        }
                        Intent intent = new Intent(context, AlertButtonActivity.class);
                        intent.putExtra("module_code", 85);
                        intent.putExtra("item", tag);
                        context.startActivity(intent);
                    } else if (tag.isShareLocked()) {
                        // A share-locked item that is otherwise playable opens the lock screen
                        // with the one-item list instead of the player.
                        Intent intent = new Intent(context, ShowLockActivity.class);
                        intent.putExtra("is_from_kindergarten", com.brilemex.child.sdk.Util.isKindergarten(context));
                        intent.putExtra("key_is_play_pos", 0);
                        intent.putExtra("key_is_play_new", true);
                        intent.putExtra("item", mediaList);
                        intent.putExtra("school_links_type_ids", tag.getResource_type());
                        context.startActivity(intent);
                    } else {
                        // The one-item list is handed to the media application at position 0
                        // before the player starts.
                        MediaApplication.getInstance(context).setMediaListAndPlayPos(mediaList, 0);
                        Intent intent = new Intent(context, MediaPlayerActivity.class);
                        intent.putExtra("key_is_play_pos", 0);
                        intent.putExtra("key_is_play_new", true);
                        intent.putExtra("school_links_type_ids", tag.getResource_type());
                        intent.putExtra("is_from_learn_resource", mIsLearnResource);
                        context.startActivity(intent);
                    }
                } else if (tag.getLink_type() == 6) {
                    // Link type 6 follows the same steps as type 5 with is_audio 2; this branch
                    // does not store the list in mMediaList.
                    if (mIsFromChildeduLatest)
                        reportOperate(10004, 22, 0, com.brilemex.child.sdk.Util.getInt(tag.getLink()));
                    else
                        reportOperate(10004, 20, 0, tag.getResource_type());

                    ArrayList<ResultSchoolMediaInfo.Data> mediaList = new ArrayList<>();
                    tag.setIs_favorite(0);
                    tag.setMedia_id(com.brilemex.child.sdk.Util.getInt(tag.getLink()));
                    tag.setName(com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
                    tag.setIs_audio(2);
                    tag.setThumb_img(com.brilemex.child.sdk.Util.nullAsNil(tag.getBanner_img()));
                    mediaList.add(tag);
                    int canPlayOrNot = Utilities.judgeMediaCanPlay(tag);
                    if (canPlayOrNot != 0) {
                        if (canPlayOrNot == 1) {
                            Utilities.showShortToast(context, R.string.single_buy_to_watch_tip);
                        } else {
                            // 该课程需为VIP用户才可观看
                            Utilities.showShortToast(context, R.string.open_vip_to_watch_tip);
                        }
                        Intent intent = new Intent(context, AlertButtonActivity.class);
                        intent.putExtra("module_code", 85);
                        intent.putExtra("item", tag);
                        context.startActivity(intent);
                    } else if (tag.isShareLocked()) {
                        Intent intent = new Intent(context, ShowLockActivity.class);
                        intent.putExtra("is_from_kindergarten", com.brilemex.child.sdk.Util.isKindergarten(context));
                        intent.putExtra("key_is_play_pos", 0);
                        intent.putExtra("key_is_play_new", true);
                        intent.putExtra("item", mediaList);
                        intent.putExtra("school_links_type_ids", tag.getResource_type());
                        context.startActivity(intent);
                    } else {
                        MediaApplication.getInstance(context).setMediaListAndPlayPos(mediaList, 0);
                        Intent intent = new Intent(context, MediaPlayerActivity.class);
                        intent.putExtra("key_is_play_pos", 0);
                        intent.putExtra("key_is_play_new", true);
                        intent.putExtra("school_links_type_ids", tag.getResource_type());
                        intent.putExtra("is_from_learn_resource", mIsLearnResource);
                        context.startActivity(intent);
                    }

                } else if (tag.getLink_type() == 7) {
                    // Link type 7 reads the link as a type id for the tab list screen.
                    reportOperate(10004, 21, 0, com.brilemex.child.sdk.Util.getInt(tag.getLink()));
                    Intent intent = new Intent(context, LinkListTabActivity.class);
                    intent.putExtra("title", tag.getType_name());
                    intent.putExtra("school_links_type_ids", com.brilemex.child.sdk.Util.getInt(tag.getLink()));
                    intent.putExtra("is_from_kindergarten", false);
                    intent.putExtra("key_show_title_back_btn", true);
                    context.startActivity(intent);
                } else if (tag.getLink_type() == 8) {
                    // Link type 8 without a link opens the anchor list; with a link it opens that
                    // anchor, whose id is the link parsed as an integer.
                    if (com.brilemex.child.sdk.Util.isNullOrNil(tag.getLink())) {
                        reportOperate(10004, 21, 0, 0);
                        Intent intent = new Intent(context, GoldAnchorListActiviy.class);
                        context.startActivity(intent);
                    } else {
                        reportOperate(10004, 20, 0, 0);
                        ResultGoldAnchorInfo.GoldAnchorInfo info = new ResultGoldAnchorInfo.GoldAnchorInfo();
                        info.setAnchor_id(Integer.parseInt(tag.getLink()));
                        info.setAnchor_name(com.brilemex.child.sdk.Util.nullAsNil(tag.getType_name()));
                        Intent intent = new Intent(context, GoldAnchorInfoActivity.class);
                        intent.putExtra("item", info);
                        context.startActivity(intent);
                    }
                } else if (tag.getLink_type() == 10) {
                    // Link type 10 opens the link in a web view with no report.
                    UIUtil.openWebView(context, "", tag.getLink());
                } else if (tag.getLink_type() == 11) {
                    // Link type 11 passes the whole item to the series detail screen.
                    Intent intent = new Intent(context, MediaSeriesDetailActivity.class);
                    intent.putExtra("item", tag);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Reloads the page after a VIP or purchase state change and arms isPayAfter, so the next
     * onResume replays the stored media if no VIP tip return comes first.
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")) {
                getData(true, false);
                isPayAfter = true;
            }
        }
    }

    /**
     * Reloads the page after a media unlock so lock badges reflect the new state.
     */
    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                getData(true, false);

            }
        }
    }

    /**
     * Same reporting as the listener's overload, used for the header buttons.
     */
    private void reportOperate(int functionType, int op, int timeCost, int type) {
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
        ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
    }

    @Override
    public void onClick(View v) {
        // Both header buttons report first; logged-out users get the
        // show_linshiRegBroadcastReceiver broadcast instead of the target screen.
        if (v.getId() == R.id.header_search_btn) {
            reportOperate(10002, 12, 0, 0);

            if (!Utilities.getLoginStatus(b)) {
                b.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
            } else {
                Intent i = new Intent(b, ForumSearchActivity.class);
                b.startActivity(i);
            }
        } else if (v.getId() == R.id.header_post_tv) {
            reportOperate(10002, 13, 0, 0);

            if (!Utilities.getLoginStatus(b)) {
                b.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
            } else {
                Intent postIntent = new Intent(getActivity(), ForumNewPostActivity.class);
                startActivity(postIntent);
            }
        }
    }

    /**
     * Reads the stored member info, requests the profile, and caches the first child that has a
     * birthday under preferences_child_info; then queues the apk scan on a worker.
     */
    private void preGetChildInfo() {
        RegInfo mRegInfo = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        MineBusiness mMineBusiness = new MineBusiness(b);

        mMineBusiness.getMemberProfile(mRegInfo.uid, mRegInfo.uid, true, true, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                Child mChild = new Child();
                try {
                    JSONArray childJson = json.getJSONObject("inf").getJSONArray("child");
                    // With no children, nothing is written, so an older cached child stays.
                    if (childJson.length() == 0)
                        return;
                    ArrayList<Child> mChildList = (ArrayList<Child>)JSON.parseArray(childJson.toString(), Child.class);
                    // The first child with a non-empty birthday wins; if none has one, an empty
                    // Child is cached.
                    for (Child child : mChildList) {
                        if (!com.brilemex.child.sdk.Util.isNullOrNil(child.getBirthday())) {
                            mChild = child;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also runs after a JSON error, caching whatever mChild holds at that point.
                ApplicationHolder.getInstance().getACache().put("preferences_child_info", mChild);
            }

            @Override
            public void onAllError(Context context) {
                Log.e("childedu.DataResponseCallBack", "getMineInfo error");
            }
        });

        // Queued as its own worker task, so it does not wait for the profile response.
        MyHandlerThread.postToWorker(new Runnable() {
            @Override
            public void run() {
                Util.getAllApk();
            }
        });

    }

    /**
     * Shows the full-screen ad at most once per calendar day, keyed by the formatted day stored
     * under ad_start_time. The negative button dismisses the dialog and opens the ad link.
     */
    private void showFullScreenAdv(String source, final String link) {
        String time = ApplicationHolder.getInstance().getACache().getAsString("ad_start_time");
        // Shows when no day is stored or the stored day differs from today's formatted day.
        if (time == null || !Utilities.formatTimeStampUtilDay(new Date()).equals(time)) {
            FullScreenAdvDialog.Builder builder = new FullScreenAdvDialog.Builder(b, source, link);
            builder.setNegativeButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UIUtil.openWebView(b, link);
                }
            });
            FullScreenAdvDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        }
        // The day is stored even when the dialog was skipped, which keeps the once-per-day rule.
        ApplicationHolder.getInstance().getACache().put("ad_start_time", Utilities.formatTimeStampUtilDay(new Date()));
    }

    /**
     * A single doRefresh callback for whatever the page should reload.
     */
    public interface RefreshData {
        public void doRefresh();
    }

    @Override
    public void onDestroy() {
        // Unregisters the receivers before the parent teardown; both were registered in init.
        if (mBroadcastReceiver != null)
            b.unregisterReceiver(mBroadcastReceiver);
        if (mVipOrMediaStateReceiver != null)
            b.unregisterReceiver(mVipOrMediaStateReceiver);
        super.onDestroy();
    }
}

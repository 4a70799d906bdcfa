/*
 * Shows a paged, pull-to-refresh list of picture-book story entries, with an optional header that
 * holds a banner image, a search box and shortcut buttons. Every load goes through getData, which
 * serves a page from the app cache unless it is forced, or else calls the API and passes the
 * result to updateUIByData, which either replaces the list (page 1) or appends to it. The dubbing
 * shortcut reopens this same activity with the "is_hide_header_part" extra, which gives a
 * header-less list under a separate cache key. A broadcast receiver is registered in initView and
 * removed in onDestroy, and it forwards dubbing updates to the adapter.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.DrawBooksAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

/**
 * @ClassName: DrawBooksStoryShowActivity
 * @Description: 讲故事首页
 */
public class DrawBooksStoryShowActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.DrawBooksStoryShowActivity";
    /**
     * Prefix for cached page results; the page number is appended to it, so page 1 is stored under
     * this prefix followed by "1".
     */
    private static final String CACHE_KEY = "cache_key_draw_books_story_show_";
    /**
     * Used instead of CACHE_KEY when the header is hidden; the page number is appended in the same
     * way, so the two list modes never share cached pages.
     */
    private static final String CACHE_KEY_BY_TIME = "cache_key_draw_books_story_show_by_time";
    private String mCacheKey = CACHE_KEY;
    private PullToRefreshListView mListView;
    private DrawBooksAdapter mAdapter;
    private Context mContext;
    private ImageView mBannerIv;
    private EditText mSearchEt;
    private TextView mTipTv;
    /**
     * Last page number from a non-empty server response; a pull-up asks for mCurrentPage + 1.
     */
    private int mCurrentPage = 1;
    /**
     * Set from is_continue in updateUIByData; when it is false, a pull-up only ends the refresh
     * and shows a last-page toast.
     */
    private boolean mHasNextPage = true;
    private boolean mIsHideHeader = false;
    /**
     * Set true on pull-down and false on pull-up, and read in success to decide on the
     * no-new-messages toast.
     */
    private boolean mIsPullDownRefresh;
    private int mLatestId;
    private DubbingBroadcastReceiver mReceiver;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_story_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.draw_books_story_show);
        getIntentValues();
        initView();
        addListener();
    }

    private void getIntentValues() {
        // getIntentValues must run before initView and addListener, because both read
        // mIsHideHeader.
        mIsHideHeader = getIntent().getBooleanExtra("is_hide_header_part", false);
        if (mIsHideHeader) {
            mCacheKey = CACHE_KEY_BY_TIME;
        }
    }

    private void initView() {
        mTipTv = (TextView) findViewById(R.id.draw_books_story_show_tip_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.draw_books_story_show_listview);
        // BOTH mode enables pull-down, which reloads page 1 and bypasses the cache, and pull-up,
        // which loads the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The header is inflated even when it is not added, so mBannerIv and mSearchEt always
        // exist and updateUIByData can load a banner into a detached view.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_draw_books_story_show_headerview, null);
        mBannerIv = (ImageView) headerView.findViewById(R.id.draw_books_story_show_banner_iv);
        mSearchEt = (EditText) headerView.findViewById(R.id.draw_books_story_show_search_et);
        if (!mIsHideHeader) {
            mListView.getRefreshableView().addHeaderView(headerView);
        }
        mAdapter = new DrawBooksAdapter(mContext, true, true, 0);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                // forceRefresh true skips the cache; no loading dialog is shown because the
                // pull-to-refresh indicator is already visible.
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                // When there is no next page no request is made, so onRefreshComplete is called
                // here; otherwise no end() callback would release the pull-up indicator.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                        } else {
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });
        // The first load is posted so it runs after onCreate returns; it is the only caller that
        // may use the cache, and it shows the cancelable loading dialog if it goes to the network.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false, true, 1);
            }
        });

        mReceiver = new DubbingBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_DUBBING_UPDATE");
        registerReceiver(mReceiver, filter);
    }

    /**
     * @param @param forceRefresh 是否忽略缓存
     * @param @param showLoadingDlg 是否显示loading
     * @param @param dataPage 请求页
     * @return void
     * @Title: getData
     * @Description: 获取数据
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {
        ResultDrawBooksIndex cacheData = null;
        try {
            // Any failure while reading the cache leaves cacheData null, so the request falls
            // through to the network.
            cacheData = (ResultDrawBooksIndex) ApplicationHolder.getInstance().getACache().getAsObject(mCacheKey + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cached object is used only if both picbook info and list are present and the load is
        // not forced; both refresh paths pass forceRefresh true, so only the initial load can hit
        // the cache.
        if (cacheData != null && cacheData.getData() != null && cacheData.getData().getPicbook_info() != null && cacheData.getData().getList() != null && !forceRefresh) {
            updateUIByData(cacheData, dataPage);
            Log.v(TAG, "get data hit cache");
        } else {
            Log.v(TAG, "get data from net");
            API.getDrawBooksIndexData(Utilities.getUtypeInSchool(mContext), 0, dataPage, mIsHideHeader, new CallBack<ResultDrawBooksIndex>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                    if (showLoadingDlg) {
                        showCancelableLoadingProgress();
                    }
                }

                @Override
                public void success(ResultDrawBooksIndex t) {
                    if (t != null && t.getData() != null && t.getData().getPicbook_info() != null && t.getData().getList() != null) {
                        Log.i(TAG, "getDrawBooksIndexData success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());

                        // An empty page leaves mCurrentPage unchanged. Example: after page 3, a
                        // pull-up for page 4 that returns nothing keeps mCurrentPage at 3, so the
                        // next pull-up asks for page 4 again.
                        if (t.getData().getList().size() > 0) {
                            mCurrentPage = t.getPage();
                        }
                        updateUIByData(t, dataPage);

                        if (dataPage == 1) {
                            if (t.getData().getList().size() > 0) {
                                // Only a non-empty first page is cached, for 7200 seconds (2
                                // hours); an empty page 1 removes the old entry so a later cache
                                // hit cannot show stale items.
                                ApplicationHolder.getInstance().getACache().put(mCacheKey + dataPage, t, 60 * 60 * 2);

                                // mLatestId starts at 0 and holds the first msg_id of the last
                                // page-1 result. The toast fires when mIsPullDownRefresh is set and
                                // that first id has not changed.
                                if (mIsPullDownRefresh && mLatestId == (t.getData().getList().get(0).getMsg_id())) {
                                    Utilities.showShortToast(mContext, R.string.no_latest_message);
                                }
                                // This is updated on every non-empty page-1 load, including the
                                // first one, so the first pull-down already has an id to compare
                                // against.
                                mLatestId = t.getData().getList().get(0).getMsg_id();
                            } else {
                                ApplicationHolder.getInstance().getACache().remove(mCacheKey + dataPage);
                            }
                        }
                    } else {
                        Log.v(TAG, "getDrawBooksIndexData success, but data null");
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.e(TAG, "getDrawBooksIndexData failure, code = " + e.getCode() + "; " + "errormsg = " + e.getErrorMessage());
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    // Clears both the loading dialog and the pull-to-refresh indicator once the
                    // request finishes.
                    dismissLoadingProgress();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * @param @param t
     * @return void
     * @Title: updateUIByData
     * @Description: 根据数据更新UI
     */
    private void updateUIByData(ResultDrawBooksIndex t, int dataPage) {
        // Uses the same completeness check as the callers, so a partial response never changes the
        // list.
        if (t != null && t.getData() != null && t.getData().getPicbook_info() != null && t.getData().getList() != null) {
            ResultDrawBooksIndex.DrawBooksData.Type type = t.getData().getPicbook_info();
            // The banner is loaded only when the URL is not empty; otherwise the previous image
            // stays.
            if (!Util.isNullOrNil(type.getBanner_img())) {
                ImageLoader.getInstance().displayImage(type.getBanner_img(), mBannerIv, Utilities.getOptions());
            }
            // A page is appended only when both the server page and the requested page differ from
            // 1; otherwise the list is cleared and replaced. Example: a request for page 2 that
            // returns page 2 appends, and a request for page 1 clears. On the append path
            // mHasNextPage can only turn false.
            if (t.getPage() != 1 && dataPage != 1) {
                if (t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            } else {
                // The tip view shows when the first page is empty.
                if (t.getData().getList().size() == 0) {
                    mTipTv.setVisibility(View.VISIBLE);
                } else {
                    mTipTv.setVisibility(View.GONE);
                }
                mAdapter.clear();

                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            }
            // Runs on both paths: after a clear it fills page 1, otherwise it adds the next page
            // to the end.
            mAdapter.addData(t.getData().getList());
        }
    }

    private void addListener() {
        // Header buttons are wired only when the header is shown, because in header-less mode the
        // header is never added to the list.
        if (!mIsHideHeader) {
            findViewById(R.id.draw_books_story_show_headerview_dub_ll).setOnClickListener(this);
            findViewById(R.id.draw_books_story_show_add_draw_btn).setOnClickListener(this);
            findViewById(R.id.draw_books_story_show_search_btn).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.draw_books_story_show_headerview_dub_ll) {// 我的配音
            // Opens a second instance of this screen in header-less mode, which uses
            // CACHE_KEY_BY_TIME.
            Intent intent = new Intent(mContext, DrawBooksStoryShowActivity.class);
            intent.putExtra("is_hide_header_part", true);
            startActivity(intent);
        } else if (v.getId() == R.id.draw_books_story_show_search_btn) {// 搜索
            // Blank or whitespace-only input shows a prompt instead of the search list; the
            // trimmed text is passed on as "item".
            if (Util.isNullOrNil(mSearchEt.getText().toString().trim())) {
                Utilities.showShortToast(mContext, "请输入搜索内容");

            } else {
                Intent intent = new Intent(mContext, DrawBooksListActivity.class);
                intent.putExtra("get_personal", "flag_search");
                intent.putExtra("item",mSearchEt.getText().toString().trim());
                startActivity(intent);
            }
        } else if (v.getId() == R.id.draw_books_story_show_add_draw_btn) {// 上传绘本
        }
    }

    private class DubbingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The msg_id extra defaults to 0 when it is absent.
            if (intent.getAction().equals("childedu.action.ACTION_DUBBING_UPDATE")) {
                int msgId = intent.getIntExtra("msg_id", 0);
                mAdapter.setmUpdateMsgId(msgId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in initView, so this check covers a destroy that happens
        // before initView has run.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}

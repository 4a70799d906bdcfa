/*
 * Shows a pull-to-refresh list of hot articles loaded one page at a time from API.getDailyMsg, and
 * keeps page-1 responses in ACache for an hour. updateUIByData clears or extends the adapter and
 * tracks whether more pages exist. The two refresh listeners and the network callback share
 * mCurrentPage, mHasNextPage, mLatestMsgId and mIsPullUpRefresh. Pulling down asks for the page
 * after the last one loaded. Pulling up reloads page 1 and compares the first message id to tell
 * whether anything is new.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * <p>
 * 幼教课的最新消息（精华文章）
 * </p>
 */
public class HotArticleActivity extends NewBaseActivity {
    private PullToRefreshListView mListView;
    private HotArticleAdapter mAdapter;
    private static final String CACHE_KEY = "hot_article_cache";
    private View mHeaderView;
    private Context mContext;
    private TextView mTipTv;
    private static final String TAG = "childedu.HotArticleActivity";
    /**
     * The last page number the server returned with a non-empty list. Pulling down asks for this
     * value plus one.
     */
    private int mCurrentPage = 1;
    private boolean mHasNextPage = true;
    /**
     * The msg_id of the first item in the most recent non-empty page-1 response. A later pull-up
     * compares against it.
     */
    private int mLatestMsgId;
    private boolean mIsPullUpRefresh;

    /**
     * Sent with every request. It switches to "1" for good once a request is made with
     * is_from_kindergarten set to false.
     */
    private String mFromChildedu;
    private int mAtype;

    private boolean mIsFromNotification;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_hot_article;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(getIntent().getStringExtra("title"));
        initView();
    }

    private void initView() {
        mContext = this;
        mIsPullUpRefresh = false;
        mLatestMsgId = 0;
        // 默认是全部
        mFromChildedu = "";
        mAtype = 4;

        mTipTv = (TextView) findViewById(R.id.hot_article_tips);
        mListView = (PullToRefreshListView) findViewById(R.id.hot_article_listview);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new HotArticleAdapter(mContext);
        mListView.setAdapter(mAdapter);

        mIsFromNotification = getIntent().getBooleanExtra("is_from_notification", false);

        // The first load runs 100 ms later on the main thread, for page 1 with a progress dialog.
        // A cached copy is shown first only when the activity was not opened from a notification,
        // because getData applies the cache only when its flag is false.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                getData(mIsFromNotification, 1, true);
            }
        }, 100);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullUpRefresh = false;

                // With no next page, the refresh is finished, the list jumps to the top, a "no
                // more" header is added and pull-down is turned off. The request below is still
                // sent.
                if (!mHasNextPage) {
                    Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                    MyHandlerThread.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                            mListView.getRefreshableView().setSelection(0);

                            mHeaderView = View
                                    .inflate(mContext, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addHeaderView(mHeaderView);
                            mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                        }
                    });
                }

                // For example, with mCurrentPage at 2 this asks for page 3. Passing true means no
                // cached copy is shown first.
                getData(true, mCurrentPage + 1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullUpRefresh = true;
                // Reloads page 1 without the cached copy. The flag lets the success callback check
                // whether the first message changed.
                getData(true, 1, false);
            }
        });
    }

    /**
     * Applies a cached page if allowed, optionally shows progress, restores both pull directions,
     * picks the user type and then requests the page. The callback's end() always finishes the
     * refresh animation and closes the dialog.
     */
    private void getData(final boolean isUseCache, final int dataPage, boolean isShowLoadingProgress) {

        ResultDailyMsg cacheSDKBaseEntity = null;
        try {
            cacheSDKBaseEntity = (ResultDailyMsg) ApplicationHolder.getInstance()
                    .getACache().getAsObject(CACHE_KEY + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cached page is shown only when isUseCache is false and the cached list is not empty.
        // The key is built per page, for example "hot_article_cache_1".
        if (!isUseCache && cacheSDKBaseEntity != null && cacheSDKBaseEntity.getData() != null
                && cacheSDKBaseEntity.getData().getLast_msg_list() != null
                && cacheSDKBaseEntity.getData().getLast_msg_list().size() != 0) {
            updateUIByData(cacheSDKBaseEntity, dataPage);
        }

        if (isShowLoadingProgress) {
            this.showCancelableLoadingProgress();
        }

        // Undoes the "no more" state before each request, removing the header and allowing
        // pull-down again, so another page can still be requested later.
        if (mListView.getMode() == PullToRefreshBase.Mode.PULL_UP_TO_REFRESH) {
            if (mHeaderView != null) {
                mListView.getRefreshableView().removeHeaderView(mHeaderView);
            }
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

        final boolean isFromKindergarten = getIntent().getBooleanExtra("is_from_kindergarten", true);

        int uType = Utilities.getUtypeInSchool(mContext);
        // is_from_kindergarten defaults to true, which keeps the user type from the school. False
        // forces the user type to 1.
        if (!isFromKindergarten) {
            uType = 1;
            mFromChildedu = "1";
        }

        API.getDailyMsg(mAtype, uType, mFromChildedu, dataPage, new CallBack<ResultDailyMsg>() {

            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(final ResultDailyMsg t) {
                if (t != null && t.getData() != null) {

                    // 列表里有数据的话，做翻页
                    if (t.getData().getLast_msg_list() != null && t.getData().getLast_msg_list().size() > 0) {
                        // The page counter moves only when the list is non-empty, so an empty
                        // reply does not skip a page.
                        mCurrentPage = t.getPage();
                    }

                    updateUIByData(t, dataPage);

                    if (t.getData().getLast_msg_list() != null && t.getData().getLast_msg_list().size() > 0 && dataPage == 1) {
                        // On a page-1 pull-up, the same first msg_id as last time means nothing
                        // new came in, and the user is told so.
                        if (mIsPullUpRefresh && mLatestMsgId == t.getData().getLast_msg_list().get(0).getMsg_id()) {
                            Utilities.showShortToast(mContext, "没有更新的信息了");
                        }

                        // 缓存一个小时
                        ApplicationHolder.getInstance().getACache()
                                .put(CACHE_KEY + "_" + dataPage, t, 60 * 60);

                        mLatestMsgId = t.getData().getLast_msg_list().get(0).getMsg_id();
                    }
                } else {
                    Log.i(TAG, "getHotArticleMsg success, but data null");
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, "getHotActicleMsg failure; retCode = " + retCode + " " + e.getErrorMessage() + " " + e.getMessage());
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                mListView.onRefreshComplete();
                dismissLoadingProgress();
            }
        });
    }

    private void updateUIByData(ResultDailyMsg t, final int dataPage) {
        if (t != null && t.getData() != null && t.getData().getLast_msg_list() != null) {

            // A response or request for page 1 replaces the list and sets mHasNextPage straight
            // from is_continue (1 means true). Later pages can only turn it off, when is_continue
            // is 0.
            if (t.getPage() == 1 || dataPage == 1) {
                mAdapter.clear();
                if(t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                if(t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }

            List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> childList = UIUtil.formatMediaInfoData(t
                    .getData().getLast_msg_list());
            for (int i = 0; i < childList.size(); i++) {
                mAdapter.addData(0, childList.get(i));
            }



            // After a page-1 load the list is scrolled past its last row. This runs 100 ms after
            // the adapter change.
            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dataPage == 1) {
                        mListView.getRefreshableView().setSelection(mAdapter.getCount() + 1);
                    }
                }
            }, 100);
        } else {
            // Reached when the data or its list is null, including a successful reply whose list
            // is null.
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }

}

/*
 * Shows a paged, pull-to-refresh list of media items for the collection passed in the launching
 * intent, and plays or gates an item when it is tapped. getData shows a cached page first when
 * allowed, always asks the server, and hands the result to updateUIByData, which replaces the list
 * on page 1 or appends later pages. updateUIByData also records from is_continue whether another
 * page exists. The pull listeners and getData switch the list between Mode.BOTH and
 * PULL_FROM_START and add or remove a "no more" footer. Two broadcast receivers reload page 1
 * after an unlock or purchase, and the purchase case makes onResume replay the last tapped item.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.DailyIntroduceListAdapter;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class GoldAnchorAlbumInfoActivity extends NewBaseActivity {
    private static final String TAG = "childedu.GoldAnchorAlbumInfoActivity";
    /**
     * Base cache key; each page's key appends the collection id and page number, e.g. collection
     * 12, page 1 gives "cache_key_gold_anchor_album_info_12_1". Only page 1 is ever written.
     */
    private static final String CACHE_KEY = "cache_key_gold_anchor_album_info";

    private Context mContext;

    private ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo info;

    private PullToRefreshListView mListView;
    private DailyIntroduceListAdapter mAdapter;
    private View mBottomV;
    /**
     * Last page the server returned with items; a pull-up requests this plus one.
     */
    private int mCurrentPage = 1;
    private boolean mHasNextPage = true;
    /**
     * Media id of the first item of the last non-empty page-1 response, 0 until then; a pull-down
     * that returns the same first id shows a "no latest" toast.
     */
    private int mLatestMediaId;
    private boolean mIsPullDownRefresh;
    //监听解锁
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private TextView mTipTv;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    private boolean isPayAfter = false;
    /**
     * Adapter index of the last tapped item, -1 until a tap; read by afterPayContinuePlay to
     * resume after a purchase.
     */
    private int mClickPosition = -1;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_gold_anchor_album_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        info = (ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo) getIntent().getSerializableExtra("item");

        // Without the collection extra no views are bound, nothing loads and no receivers are
        // registered; onDestroy's null checks cover that case.
        if (info != null) {
            setHeaderTitle(Util.nullAsNil(info.getCollection_name()));
            initView();
            addListener();
        }
    }

    private void initView() {
        mTipTv = (TextView) findViewById(R.id.gold_anchor_album_info_tip_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.gold_anchor_album_info_listview);
        mListView.setMode(Mode.BOTH);
        mAdapter = new DailyIntroduceListAdapter(mContext);
        mAdapter.setmDescVisible(true);
        mListView.setAdapter(mAdapter);
        mTipTv.setText(R.string.no_audio);
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the load as a pull-down so success can compare the first media id; pull-up
                // clears it.
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no further page, the pull indicator is stopped, a footer is added
                        // and the mode drops to PULL_FROM_START so pull-up is disabled. The next
                        // getData removes the footer and restores BOTH.
                        if (!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                            mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addFooterView(mBottomV);
                            mListView.setMode(Mode.PULL_FROM_START);
                        } else {
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);

            }
        });
        // First load: cache allowed, loading dialog shown, page 1.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false, true, 1);
            }
        });

        // Both receivers are registered here and unregistered in onDestroy.
        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        registerReceiver(mBroadcastReceiver, filter);
        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter vipOrMediaFilter = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, vipOrMediaFilter);
    }

    /**
     * forceRefresh false lets a cached page render at once; the network request is sent either way
     * and its result overwrites the cached view. showLoadingDlg only controls the progress dialog.
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg,
                         final int dataPage) {
        ResultSchoolMediaInfo cacheData = null;
        try {
            cacheData = (ResultSchoolMediaInfo) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + "_" + info.getCollection_id() + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cache hit does not return early, so the same page is rendered twice: cached, then
        // fresh.
        if (!forceRefresh && cacheData != null && cacheData.getData() != null) {
            Log.i(TAG, "getData hit cache");
            updateUIByData(cacheData, dataPage);
        }

        // Every load re-enables pull-up and drops the "no more" footer; updateUIByData may switch
        // back to PULL_FROM_START if page 1 comes back empty.
        if(mListView.getMode() == Mode.PULL_FROM_START){
            if(mBottomV != null) {
                mListView.getRefreshableView().removeFooterView(mBottomV);
            }
            mListView.setMode(Mode.BOTH);
        }

        API.getGoldAnchorAlbumInfo(info.getCollection_id(), dataPage, new CallBack<ResultSchoolMediaInfo>() {
            @Override
            public void prepare(String url, AjaxParams callBackParams) {
                if (showLoadingDlg) {
                    showCancelableLoadingProgress();
                }
            }

            @Override
            public void success(ResultSchoolMediaInfo t) {
                if (t == null || t.getData() == null) {
                    Log.v(TAG, "getGoldAnchorAlbumInfo data error");
                } else {
                    Log.i(TAG, "getGoldAnchorAlbumInfo success, page=%s, is_continue=%s",
                            t.getPage(), t.getIs_continue());
                    // The page counter advances only on a non-empty page, so an empty later page
                    // leaves the next pull-up requesting the same page number again.
                    if (t.getData().size() > 0) {
                        mCurrentPage = t.getPage();
                    }
                    updateUIByData(t, dataPage);

                    // Only a non-empty page 1 is cached, kept for 24 * 3600 = 86400 units, with
                    // the same key getData reads.
                    if (t.getData().size() > 0 && dataPage == 1) {
                        Log.i(TAG, "save cache cache_key_gold_anchor_info");
                        ApplicationHolder.getInstance().getACache()
                                .put(CACHE_KEY + "_" + info.getCollection_id() + "_" + dataPage, t, 24 * 3600);
                        // On a pull-down, an unchanged first media id means nothing new arrived.
                        if (mIsPullDownRefresh) {
                            if (mLatestMediaId == t.getData().get(0).getMedia_id()) {
                                Utilities.showShortToast(mContext, R.string.no_latest_message);
                            }
                        }
                        mLatestMediaId = t.getData().get(0).getMedia_id();
                    }
                }
            }

            @Override
            public void failure(int errorNo, AppException e) {
                Log.v(TAG, "getGoldAnchorAlbumInfo failure, code = " + e.getCode()
                        + ", errormsg = " + e.getErrorMessage());
                Utilities.showShortToast(mContext, e.getErrorMessage());
            }

            @Override
            public void end() {
                // Closes the dialog and the pull indicator for this request, whatever its outcome.
                dismissLoadingProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * A response counts as a first page if either the server's page or the requested page is 1.
     * Then the list is cleared and mHasNextPage is set from is_continue. For later pages
     * mHasNextPage can only be turned off, never back on.
     */
    private void updateUIByData(ResultSchoolMediaInfo t, int dataPage) {
        if (t == null || t.getData() == null) {
            Utilities.showShortToast(mContext, R.string.no_message);
        } else {
            if(dataPage == 1) {
                // Registers the page-1 cache key with MediaCacheManager.
                MediaCacheManager.getInstance().addMediaCache(CACHE_KEY + "_" + info.getCollection_id() + "_" + dataPage);
            }
            if (t.getPage() == 1 || dataPage == 1) {
                // An empty first page shows the "no audio" tip and disables pull-up; a non-empty
                // one hides it and allows both directions.
                if(t.getData().size() == 0) {
                    mTipTv.setVisibility(View.VISIBLE);
                    mListView.setMode(Mode.PULL_FROM_START);
                } else {
                    mTipTv.setVisibility(View.GONE);
                    mListView.setMode(Mode.BOTH);
                }
                mAdapter.clear();
                if (t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                if (t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            // Appends after the clear above, so page 1 replaces the list and later pages extend
            // it.
            mAdapter.addData(t.getData());
        }
    }

    private void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions are one ahead of adapter indexes: the first item arrives as
                // position 1, index 0. Out-of-range taps are ignored.
                int index = position - 1;
                if (index >= 0 && index < mAdapter.getDataSource().size()) {
                    ResultSchoolMediaInfo.Data item = mAdapter.getDataSource().get(index);
                    if(item != null){
                        mClickPosition = index;
                        // A result of 0 means playable. 1 gives the single-purchase toast, and any
                        // other nonzero value gives the VIP toast. Both nonzero cases open
                        // AlertButtonActivity with module code 85 and the item.
                        int isPlayable = Utilities.judgeMediaCanPlay(item);
                        if(isPlayable != 0) {
                            if(isPlayable == 1) {
                                Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
                            } else {
                                Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
                            }
                            Intent intent = new Intent(mContext, AlertButtonActivity.class);
                            intent.putExtra("module_code", 85);
                            intent.putExtra("item", item);
                            startActivity(intent);
                        } else if (item.isShareLocked()) {
                            Intent intent = new Intent(mContext, ShowLockActivity.class);
                            intent.putExtra("key_is_play_pos", index);
                            intent.putExtra("key_is_play_new", true);
                            intent.putExtra("item", (ArrayList<ResultSchoolMediaInfo.Data>) mAdapter.getDataSource());
                            startActivity(intent);
                        } else {
                            // The player reads its queue from MediaApplication, so list and
                            // position are set before MediaPlayerActivity starts.
                            MediaApplication app = MediaApplication.getInstance(mContext);

                            app.setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mAdapter
                                    .getDataSource(), index);

                            Intent intent = new Intent(mContext,
                                    MediaPlayerActivity.class);
                            intent.putExtra("key_is_play_pos", index);
                            intent.putExtra("key_is_play_new", true);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after a purchase flow;
        // afterPayContinuePlay acts only if a purchase broadcast arrived.
        afterPayContinuePlay();
    }

    @Override
    public void onDestroy() {
        if(mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if(mVipOrMediaStateReceiver != null) {
            unregisterReceiver(mVipOrMediaStateReceiver);
        }

        super.onDestroy();
    }

    //解锁广播
    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")){
                // After an unlock, page 1 is reloaded past the cache with a loading dialog so lock
                // states refresh.
                getData(true, true, 1);
            }
        }
    }

    //支付成功继续播放
    private class VipOrMediaStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")){
                // Reloads page 1 in the background and flags the next onResume to replay the last
                // tapped item.
                getData(true, false, 1);
                isPayAfter = true;
            }
        }
    }

    private void afterPayContinuePlay() {
        // mClickPosition is checked against whatever list the adapter holds now. The asynchronous
        // reload above may not have finished, so this can be the old list.
        if(isPayAfter && mClickPosition != -1 && mClickPosition < mAdapter.getDataSource().size()) {
            MediaApplication app = MediaApplication.getInstance(mContext);
            app.setMediaListAndPlayPos((ArrayList<ResultSchoolMediaInfo.Data>) mAdapter
                    .getDataSource(), mClickPosition);
            Intent intent = new Intent(mContext,
                    MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        // Cleared on every resume, so one purchase broadcast triggers at most one replay.
        isPayAfter = false;
    }
}

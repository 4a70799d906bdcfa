/*
 * Shows a pull-to-refresh list of recommended media from API.getDailyIntroduceData, backed by a
 * cached copy stored under CACHE_KEY. getData reads the cache and then always asks the network;
 * both paths end in updateUIByData, which refills the adapter and keeps the same list in
 * mMediaList for item taps. A tap leads to a purchase alert, a lock screen or the media player,
 * depending on Utilities.judgeMediaCanPlay and the share lock. Two broadcast receivers, registered
 * in initView and released in onDestroy, trigger a forced reload. The purchase-state receiver also
 * sets isPayAfter, so the next onResume reopens the player at the last tapped index.
 */
package com.brilemex.child.activity;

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
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDailyIntroduce;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class DailyIntroduceListActivity extends NewBaseActivity {

    private static final String TAG = "childedu.DailyIntroduceListActivity";

    /**
     * Used both as the ACache key and as the key registered with MediaCacheManager.
     */
    private static final String CACHE_KEY = "cache_key_daily_introduce_list";

    private Context mContext;
    private TextView mTipTv;
    private PullToRefreshListView mListView;
    private DailyIntroduceListAdapter mAdapter;

    /**
     * The same list instance the adapter shows, so tap indices match rows; it stays null until the
     * first successful load.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
    private UnlockBroadcastReceiver mBroadcastReceiver;
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;
    /**
     * Set by VipOrMediaStateReceiver and cleared by afterPayContinuePlay on every resume, so it
     * triggers at most one playback.
     */
    private boolean isPayAfter = false;
    /**
     * Index into mMediaList, already shifted past the pull header; -1 means nothing has been
     * tapped yet.
     */
    private int mClickPosition = -1;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_daily_introduce_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        setHeaderTitle(R.string.daily_introduce);

        initView();
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs when the user comes back from a purchase screen, which is where a pending
        // post-payment playback starts.
        afterPayContinuePlay();
    }

    private void initView(){
        mTipTv = (TextView) findViewById(R.id.daily_introduce_list_tip_tv);
        mListView = (PullToRefreshListView) findViewById(R.id.daily_introduce_list_listview);
        // Only pulling down is enabled, which is why the pull-up callback below is empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mAdapter = new DailyIntroduceListAdapter(mContext);
        mAdapter.setmDescVisible(false);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A manual pull skips the cache and shows no dialog, because the pull header
                // already shows progress.
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // The first load may use the cache and shows the loading dialog.
                getData(false, true);
            }
        });

        mBroadcastReceiver = new UnlockBroadcastReceiver();
        IntentFilter filter = new IntentFilter("childedu.action.ACTION_UNLOCK_MEDIA");
        registerReceiver(mBroadcastReceiver, filter);
        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        registerReceiver(mVipOrMediaStateReceiver, filter1);
    }

    /**
     * When force is false and a cached result exists, it renders at once, and the network request
     * still follows to refresh it. When force is true, the cache is ignored. showLoadingDlg only
     * decides whether prepare opens the dialog.
     */
    private void getData(boolean force, boolean showLoadingDlg) {
        ResultDailyIntroduce dailyIntroduceListData = null;
        // Any exception while reading the cache leaves dailyIntroduceListData null, so loading
        // falls through to the network.
        try {
            dailyIntroduceListData = (ResultDailyIntroduce) ApplicationHolder.getInstance()
                    .getACache().getAsObject(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(force == false && dailyIntroduceListData != null && dailyIntroduceListData.getData() != null){
            Log.i(TAG, "dailyIntroduceListData hit cache");
            updateUIByData(dailyIntroduceListData);
        }

        Log.i(TAG, "dailyIntroduceListData from net");
        API.getDailyIntroduceData("get_recommend_media", 0,
                new CallBack<ResultDailyIntroduce>(){

                    @Override
                    public void prepare(String url, AjaxParams params) {
                        if (showLoadingDlg) {
                            showCancelableLoadingProgress();
                        }
                    }

                    @Override
                    public void success(ResultDailyIntroduce t) {
                        if(t == null || t.getData().getMedias() == null) {
                           Log.v(TAG, "getDailyIntroduceListData error");
                        }else {
                            Log.v(TAG, "getDailyIntroduceListData success");
                            ApplicationHolder.getInstance()
                                    .getACache().put(CACHE_KEY, t, 1*60*60);
                            updateUIByData(t);
                        }
                    }

                    @Override
                    public void failure(int code, AppException e) {
                        Log.v(TAG, "getDailyIntroduceListData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                        // On failure the list already on screen, cached or earlier, stays as it
                        // is.
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        // Both the dialog and the pull header are closed here in end rather than
                        // in success or failure.
                        dismissLoadingProgress();
                        mListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Because of the checks at each level, a response missing its data or media list leaves the
     * current rows untouched.
     */
    private void updateUIByData(ResultDailyIntroduce dailyIntroduceListData) {
        if(dailyIntroduceListData == null || dailyIntroduceListData.getData() == null
                || dailyIntroduceListData.getData().getMedias() == null){
            return ;
        }
        MediaCacheManager.getInstance().addMediaCache(CACHE_KEY);
        // Clearing first makes a reload replace the rows instead of appending to them.
        mAdapter.clear();
        mAdapter.addData(dailyIntroduceListData.getData().getMedias());

        // The cast expects getMedias to return an ArrayList; mMediaList then shares that list with
        // the adapter.
        generateMediaList((ArrayList<ResultSchoolMediaInfo.Data>)
                dailyIntroduceListData.getData().getMedias());
    }

    private void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header takes the first list position
                int mPosition = position - 1;
                mClickPosition = mPosition;
                // Taps that arrive before any data has loaded are ignored.
                if (mMediaList == null || mMediaList.size() == 0) {
                    return;
                }

                ResultSchoolMediaInfo.Data clickItem = mMediaList.get(mPosition);
                if(clickItem == null) {
                    return;
                }

                // A result of 0 means playable. A result of 1 gets the single-purchase toast and
                // any other non-zero value gets the VIP toast; both cases then open
                // AlertButtonActivity with the tapped item.
                int mCanPlayRet = Utilities.judgeMediaCanPlay(clickItem);
                if (mCanPlayRet != 0) {
                    if (mCanPlayRet == 1) {
                        Utilities.showShortToast(mContext, R.string.single_buy_to_watch_tip);
                    } else {
                        Utilities.showShortToast(mContext, R.string.open_vip_to_watch_tip);
                    }
                    Intent mIntent = new Intent(mContext, AlertButtonActivity.class);
                    mIntent.putExtra("module_code", 85);
                    mIntent.putExtra("item", clickItem);
                    startActivity(mIntent);
                } else {
                    // The item is playable but share-locked, so ShowLockActivity gets the whole
                    // list plus the tapped index.
                    if (clickItem.isShareLocked()) {
                        Intent mIntent = new Intent(mContext, ShowLockActivity.class);
                        mIntent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
                        mIntent.putExtra("key_is_play_pos", mPosition);
                        mIntent.putExtra("key_is_play_new", true);
                        mIntent.putExtra("item", mMediaList);
                        startActivity(mIntent);
                    } else {
                        // The player reads its list and position from MediaApplication, so they
                        // must be set before the activity starts.
                        MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList, mPosition);
                        Intent mIntent = new Intent(mContext, MediaPlayerActivity.class);
                        mIntent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
                        mIntent.putExtra("key_is_play_pos", mPosition);
                        mIntent.putExtra("key_is_play_new", true);
                        startActivity(mIntent);
                    }
                }
            }
        });
    }


    private void generateMediaList(ArrayList<ResultSchoolMediaInfo.Data> medias) {
        if (medias != null) {
            // A null argument keeps the previous list.
            mMediaList = medias;
        }
    }


    private class UnlockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("childedu.action.ACTION_UNLOCK_MEDIA")) {
                // An unlock triggers a forced reload with the dialog, so the lock icons refresh.
                getData(true, true);
            }
        }
    }

    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")){
               // This does a forced reload without the dialog and marks that playback should
               // resume on the next onResume.
               getData(true, false);
                isPayAfter = true;
            }
        }
    }

    /**
     * Example: the user taps the third row (list position 3, index 2), is sent to buy, and
     * returns. The receiver has set isPayAfter, so onResume starts the player at index 2 with
     * mMediaList. The flag is cleared on every resume, so this fires once.
     */
    private void afterPayContinuePlay() {
        if (isPayAfter) {
            if (mClickPosition != -1) {
                MediaApplication.getInstance(mContext).setMediaListAndPlayPos(mMediaList, mClickPosition);
                Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                intent.putExtra("key_is_play_pos", mClickPosition);
                intent.putExtra("key_is_play_new", true);
                startActivity(intent);
            }
        }
        isPayAfter = false;
    }

    @Override
    public void onDestroy() {
        // The null checks keep these calls from running with a receiver that was never created.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if(mVipOrMediaStateReceiver != null) {
            unregisterReceiver(mVipOrMediaStateReceiver);
        }
        super.onDestroy();
    }
}

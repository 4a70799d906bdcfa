/*
 * Shows one media type's items in a pull-to-refresh list, with a header holding the type's title,
 * a collapsible description and a banner image. init reads the fragment arguments, builds the
 * header and calls getTypeInfo; that call can draw a cached copy first, then always requests fresh
 * data and caches the reply under CACHE_KEY plus mMediaType. Tapping an item opens a series
 * screen, a purchase prompt, a lock screen or the media player, depending on the item's state and
 * the network type. A purchase-state broadcast forces a reload and sets isPayAfter, so the next
 * onResume starts the player at the last tapped position; onDestroy stops the adapter's audio and
 * unregisters the receiver.
 */
package com.zennotra.kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.AdvBean;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.Util;
import com.brilemex.child.view.CollapsibleTextView;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class LinksTabFragment extends BaseFragment implements View.OnClickListener {


    public static final String TAG = "childedu.LinksTabFragment";

    /**
     * Null until init runs, and getTypeInfo does nothing while it is null; its inner ListView
     * carries the banner header as a header row.
     */
    private PullToRefreshListView listView;
    private TextView headTitleTv;

    /**
     * Taken from the "media_type" argument; it is both the API type parameter and the suffix of
     * every cache key, and init only requests data when it is non-empty.
     */
    private String mMediaType;
    private String mTypeName;
    private String mBanner;
    /**
     * Picks the banner view in updateViewByData: 10 uses the large mediaBannerIv, and any other
     * value uses mediaBannerSmallIv.
     */
    private int showType;
    /**
     * The "key_typeid" argument, 0 when absent, sent with each type request.
     */
    private int mTypeId;
    /**
     * The "school_links_type_ids" argument, 7 when absent; it is handed to the adapter and put on
     * the lock-screen and player intents.
     */
    private int mParentTypeId;
    private ImageView mediaBannerIv,mediaBannerSmallIv;
    private MediaInfoListAdapter listAdapter;
    private TextView shortDescTv;
    private CollapsibleTextView typeDescTv;

    /**
     * Prefix for per-type keys: with mMediaType "3" the key is "LinksTabFragment_cache3", used
     * both in ACache and in MediaCacheManager.
     */
    private static final String CACHE_KEY = "LinksTabFragment_cache";

    /**
     * Created and registered in init, and unregistered in onDestroy.
     */
    private VipOrMediaStateReceiver mVipOrMediaStateReceiver;

    private boolean isFromKindergarten;
    @Override
    public int getLayoutID() {
        return R.layout.activity_media_type;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The adapter exists only after a response has been drawn; stopping its audio here keeps a
        // clip from playing on after the fragment is gone.
        if (listAdapter != null) {
            listAdapter.stopAudio();
        }
        // Null when init never ran; it is unregistered from the same activity it was registered
        // on.
        if(mVipOrMediaStateReceiver != null ){
            activity.unregisterReceiver(mVipOrMediaStateReceiver);
        }

        super.onDestroy();
    }


    /**
     * Forced reload: drops the cached copy and skips both the cached draw and the loading dialog;
     * the purchase-state receiver calls it.
     */
    public void refreshData(){
        getTypeInfo(true);
    }

    /**
     * Set by the broadcast receiver after a purchase-state change; afterPayContinuePlay reads it
     * and clears it on each onResume.
     */
    private boolean isPayAfter = false;
    @Override
    public void onClick(View v) {

    }

    /**
     * isHit true (pull-down or broadcast) clears the cache and shows no dialog; false draws any
     * cached copy at once and shows a loading dialog. In both cases a network request follows, and
     * its reply redraws the list.
     */
    private void getTypeInfo(boolean isHit) {
        if (listView != null) {
            ResultSchoolTypeInfoWithMedias resultSchoolTypeInfoWithMedias = null;
            try {
                // Any exception while reading or casting the cached object leaves the local null,
                // so the code falls through to the network request.
                resultSchoolTypeInfoWithMedias = (ResultSchoolTypeInfoWithMedias) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mMediaType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache is read before it is cleared, but with isHit true the value read is never
            // used.
            if (isHit) {
                clearCache();
            }

            // hit cache
            if (!isHit &&  resultSchoolTypeInfoWithMedias != null && resultSchoolTypeInfoWithMedias.getData() != null) {
                Log.i(TAG, "getTypeInfo hit cache, typeId = %s", mMediaType);
                updateViewByData(resultSchoolTypeInfoWithMedias.getData());
            }

            Log.i(TAG, "getTypeInfo mTypeId = %s", mMediaType);

            if (!isHit) {
                showLoadingDialog("");
            }
            API.schoolGetTypeInfoWithMedias(mMediaType, mTypeId, new CallBack<ResultSchoolTypeInfoWithMedias>() {
                @Override
                public void prepare(String url, AjaxParams params) {}

                @Override
                public void success(ResultSchoolTypeInfoWithMedias t) {
                    // A reply counts as usable only when it has both data and a type, because
                    // updateViewByData calls getType() without a null check.
                    if (t != null && t.getData() != null && t.getData().getType()!= null) {
                        Log.i(TAG, "getTypeInfo success");
                        ResultSchoolTypeInfoWithMedias.TypeWithMedias tm = t.getData();
                        dismissLoadingDialog();
                        // Stored only when updateViewByData returns true, that is, when the media
                        // list is non-null. The expiry argument is 86400.
                        if (updateViewByData(tm)) {
                            ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mMediaType, t, 86400);
                        }
                    } else {
                        Log.e(TAG, "getTypeInfo resp error");
                        dismissLoadingDialog();
                        // Error paths must end the pull indicator here; on success
                        // updateViewByData calls onRefreshComplete.
                        listView.onRefreshComplete();
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.e(TAG, "getTypeInfo failure errorMessage=%s", e.getErrorMessage());
                    // The dialog is dismissed on failure as well, so the one shown on first load
                    // always closes.
                    dismissLoadingDialog();
                    listView.onRefreshComplete();
                }

                @Override
                public void end() {}
            });
        }
    }

    private void getAdvData() {
        final ResultDailySync.SyncData.VipInfo vipInfo = ConstantInfo.getInstance().getmVipInfo();
        AdvBean bean41 = new AdvBean("image", "41", 1);
        ArrayList<AdvBean> advBeans = new ArrayList<>();
        advBeans.add(bean41);
        String data = Util.getAdvRequestData(advBeans);
        API.getAD(vipInfo.getIs_vip() + "", "-1", mTypeName, data, new CallBack<ResultAD>() {
            @Override

            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultAD t) {
                String mBannerImg = t.getData().get(0).getResult().get(0).getSource();
                mediaBannerIv.setVisibility(View.GONE);
                mediaBannerSmallIv.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(mBannerImg, mediaBannerSmallIv, Utilities.getOptions());
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG, retCode + "");
            }

            @Override
            public void end() {
            }
        });
    }

    /* description: clear the cache of the current media type*/
    public void clearCache() {
        if (CACHE_KEY != null) {
            ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mMediaType);
        }
    }

    /* description: update the ui after the data acquired*/
    private boolean updateViewByData(ResultSchoolTypeInfoWithMedias.TypeWithMedias tm) {
        boolean result = false;

        if (tm != null) {
            // Records this type's cache key with MediaCacheManager each time data is drawn,
            // whether it came from the cache or the network.
            MediaCacheManager.getInstance().addMediaCache(CACHE_KEY + mMediaType);
            listAdapter = new MediaInfoListAdapter(activity, tm.getType().getMedia_show_type(),isFromKindergarten);
            listAdapter.setmParentTypeId(mParentTypeId);
            listAdapter.setmShouldHideDesc(true);
            listView.setAdapter(listAdapter);
            listView.onRefreshComplete();
            headTitleTv.setText(com.brilemex.child.sdk.Util.nullAsNil(tm.getType().getType_name()));
            // An empty description leaves typeDescTv's visibility as it was; it is never hidden
            // again.
            if (!com.brilemex.child.sdk.Util.isNullOrNil(tm.getType().getType_desc())) {
                typeDescTv.setText(tm.getType().getType_desc(), null);
                typeDescTv.setVisibility(View.VISIBLE);
            }

            // With a null media list the list stays empty, the banners are not touched and the
            // method returns false, so the caller does not cache the reply.
            if (tm.getMedias() != null) {
                listAdapter.clear();
                listAdapter.addData(tm.getMedias());
                listAdapter.notifyDataSetChanged();
                Log.i(TAG, "getTypeInfo Banner_img = %s", tm.getType().getBanner_img());
                // Banner order: mBanner first, then the reply's banner_img, else both views
                // hidden; in each image case showType decides whether the large or the small view
                // shows.
                if(!com.brilemex.child.sdk.Util.isNullOrNil(mBanner)){
                    if(showType==10){
                        mediaBannerIv.setVisibility(View.VISIBLE);
                        mediaBannerSmallIv.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(mBanner, mediaBannerIv, Utilities.getOptions());
                    }else{
                        mediaBannerIv.setVisibility(View.GONE);
                        mediaBannerSmallIv.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(mBanner, mediaBannerSmallIv, Utilities.getOptions());
                    }

                }else if (!com.brilemex.child.sdk.Util.isNullOrNil(tm.getType().getBanner_img())){
                    // The large view is loaded before the branch; in the small-view branch that
                    // view is then hidden.
                    ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerIv, Utilities.getOptions());//先默认加载一下
                    if(showType==10){
                        mediaBannerIv.setVisibility(View.VISIBLE);
                        mediaBannerSmallIv.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerIv, Utilities.getOptions());
                    }else{
                        mediaBannerIv.setVisibility(View.GONE);
                        mediaBannerSmallIv.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(tm.getType().getBanner_img(), mediaBannerSmallIv, Utilities.getOptions());
                    }
                }else{
                    mediaBannerIv.setVisibility(View.GONE);
                    mediaBannerSmallIv.setVisibility(View.GONE);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Data index of the last tapped item, -1 until a tap reaches the data rows;
     * afterPayContinuePlay resumes playback from it.
     */
    private int mClickPosition = -1;

    @Override
    public void init() {
        // Without arguments mMediaType stays null, so the title is blank and no request is sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMediaType  = bundle.getString("media_type");
            mTypeName = bundle.getString("type_name");
            mParentTypeId = bundle.getInt("school_links_type_ids", 7);
            mTypeId = bundle.getInt("key_typeid", 0);
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.media_list_lv);
        // The header is added as a list row, so it scrolls with the items and shifts item
        // positions in onItemClick.
        View v = activity.getLayoutInflater().inflate(R.layout.media_type_header, null);
        mediaBannerIv = (ImageView) v.findViewById(R.id.media_banner_iv);
        mediaBannerSmallIv = (ImageView)v.findViewById(R.id.media_banner_small_iv);
        typeDescTv = (CollapsibleTextView) v.findViewById(R.id.media_type_desc_tv);
        typeDescTv.setMaxLineCount(2);
        listView.getRefreshableView().addHeaderView(v);
        rootView.findViewById(R.id.layout_forum_detail_header).setVisibility(View.GONE);
        headTitleTv = (TextView) rootView.findViewById(R.id.head_title);
        shortDescTv = (TextView) rootView.findViewById(R.id.media_info_short_desc);
        headTitleTv.setText(com.brilemex.child.sdk.Util.nullAsNil(mTypeName));

        if (!com.brilemex.child.sdk.Util.isNullOrNil(mMediaType)) {
            getTypeInfo(false);
        }
        addListener();
        mVipOrMediaStateReceiver = new VipOrMediaStateReceiver();
        // The action string must match the one checked in VipOrMediaStateReceiver.onReceive.
        IntentFilter filter1 = new IntentFilter("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE");
        activity.registerReceiver(mVipOrMediaStateReceiver,filter1);
    }

    private void addListener(){
        // Only pull-down does anything, a forced reload; pull-up is left empty.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getTypeInfo(true);// 下拉刷新
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two rows sit above the data, one of them the banner header added in init; taps
                // on those rows give a negative index and are ignored.
                final int dataPosition = position - 2;
                if (dataPosition >= 0) {
                    mClickPosition = dataPosition;
                    final ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data)listAdapter.getItem(dataPosition);
                    if(item != null){
                        // series_id 0 marks a single item that goes through the play checks; any
                        // other value opens the series detail screen.
                        if(item.getSeries_id() == 0) {
                            // 0 means the item can play; 1 shows the single-purchase toast and any
                            // other non-zero value shows the VIP toast, and both open
                            // AlertButtonActivity with module_code 85 and the item.
                            int flag = Utilities.judgeMediaCanPlay(item);
                            if (flag != 0) {
                                if (flag == 1) {
                                    Utilities.showShortToast(activity, R.string.single_buy_to_watch_tip);
                                } else {
                                    Utilities.showShortToast(activity, R.string.open_vip_to_watch_tip);
                                }

                                Intent intent = new Intent(activity, AlertButtonActivity.class);
                                intent.putExtra("module_code", 85);
                                intent.putExtra("item", item);
                                startActivity(intent);
                            }else{
                                // A share-locked item opens ShowLockActivity with the whole list
                                // and the tapped index, not the player.
                                if(item.isShareLocked()){
                                    Intent lockedIntent= new Intent(activity, ShowLockActivity.class);
                                    lockedIntent.putExtra("key_is_play_pos", dataPosition);
                                    lockedIntent.putExtra("key_is_play_new", true);
                                    // The cast needs the adapter's data source to be an ArrayList
                                    // at runtime so it can travel as an extra.
                                    lockedIntent.putExtra("item", (ArrayList) listAdapter.getDataSource());
                                    lockedIntent.putExtra("school_links_type_ids", mParentTypeId);
                                    activity.startActivity(lockedIntent);
                                }else {

                                    final int pos = dataPosition;
                                    Intent intent;
                                    // Network type 1 plays at once; any other type first asks for
                                    // confirmation in a dialog.
                                    if(Util.getNetworkType(activity)!= 1){
                                        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
                                        builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
                                        builder.setTitle("提示");
                                        builder.setPositiveButton("继续播放",
                                                new android.content.DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        Log.e(TAG,"onClick play");
                                                        // The player list and start index are set on
                                                        // MediaApplication before the activity starts, and
                                                        // the same index goes in the intent extras.
                                                        MediaApplication.getInstance(activity).setMediaListAndPlayPos((ArrayList) listAdapter.getDataSource(), pos);
                                                        Intent intent = new Intent(activity, MediaPlayerActivity.class);
                                                        intent.putExtra("key_is_play_pos", pos);
                                                        intent.putExtra("key_is_play_new", true);
                                                        intent.putExtra("school_links_type_ids", mParentTypeId);
                                                        intent.putExtra("is_from_kindergarten", isFromKindergarten);
                                                        activity.startActivity(intent);
                                                    }
                                                });
                                        builder.setNegativeButton("取消",
                                                new android.content.DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        CustomDialog dialog = builder.create();
                                        // Not cancelable, so only the two buttons close the
                                        // dialog.
                                        dialog.setCancelable(false);
                                        dialog.show();
                                    }else{
                                        MediaApplication.getInstance(activity).setMediaListAndPlayPos((ArrayList) listAdapter.getDataSource(), dataPosition);
                                        intent = new Intent(activity, MediaPlayerActivity.class);
                                        intent.putExtra("key_is_play_pos", dataPosition);
                                        intent.putExtra("key_is_play_new", true);
                                        intent.putExtra("school_links_type_ids", mParentTypeId);
                                        activity.startActivity(intent);
                                    }
                                }

                            }
                        } else {
                            Intent intent = new Intent(activity, MediaSeriesDetailActivity.class);
                            intent.putExtra("item", item);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * 广播，接受vip状态的更新
     *
     */
    private class VipOrMediaStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refreshData runs before isPayAfter is set; the reload is asynchronous, while the
            // flag only takes effect at the next onResume.
            if(intent.getAction().equals("childedu.action.ACTION_VIP_OR_MEDIA_PURCHASE_STATE_UPDATE")){
                refreshData();
                isPayAfter = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: tap item 3 that needs a purchase, the alert screen opens, the purchase
        // broadcast sets isPayAfter, and on returning here the player starts at index 3.
        afterPayContinuePlay();
    }



    /**
     * 播放页面，点单集，弹出支付后，紧接着跳转到播放页继续播放
     */
    private void afterPayContinuePlay(){
        // Needs both a purchase broadcast and an earlier tap on a data row; the flag is cleared
        // either way, so a resume after one purchase starts playback at most once.
        if(isPayAfter && mClickPosition != -1 ){
            MediaApplication.getInstance(activity).setMediaListAndPlayPos((ArrayList) listAdapter.getDataSource(), mClickPosition);
            Intent intent = new Intent(activity, MediaPlayerActivity.class);
            intent.putExtra("key_is_play_pos", mClickPosition);
            intent.putExtra("key_is_play_new", true);
            startActivity(intent);
        }
        isPayAfter = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing beyond the superclass call and a log line is done with the result.
        Log.v(TAG,  "onActivity");
    }
}

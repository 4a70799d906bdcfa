/*
 * Lists the user's collected audio and video items in a pull-to-refresh list and lets them play,
 * open or act on each one. getData loads the list either from the local ACache or from the
 * collection API, and updateUIByData replaces the adapter contents with the result. A network
 * result is also cached for a day. Tapping a single item runs playability and share-lock checks,
 * then hands the whole adapter list to MediaApplication and opens the player, asking first when
 * not on Wi-Fi. Series items open a detail page instead. A long press opens a popup whose button
 * calls doCollect, which sends the item to the collection API and reloads on success; onResume
 * reloads too.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.AudioVideoCollectionAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

public class AudioVideoCollectionFragment extends BaseFragment{
    private final static String TAG = "childedu.AudioVideoCollectionFragment";

    private PullToRefreshListView mListView;
    private AudioVideoCollectionAdapter mAdapter;

    /**
     * getData sets this to DATA_TYPE_MEDIA on every call, and updateUIByData reads it to decide
     * whether to register the cache key.
     */
    private int mDataType;

    /**
     * ACache key for the list; it starts empty and getData sets it before any cache read or write.
     */
    private String mCacheKey = "";


    @Override
    public void init(){
        mListView = (PullToRefreshListView) mRootView.findViewById(R.id.collection_list_lv);
        // Only pull-from-start is enabled, so only onPullDownToRefresh fires and the pull-up
        // handler stays empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new AudioVideoCollectionAdapter(mActivity);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down passes isRefresh true, which skips the cache and always requests
                // from the network.
                getData(true,false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPos, long id) {
                // The pull-to-refresh header takes list position 0, so the adapter index is
                // itemPos - 1. For example, tapping the first item gives itemPos 1 and index 0,
                // while a tap on the header gives -1 and is ignored.
                int position = itemPos - 1;

                if(position >= 0) {
                    ResultMediaCollectionList.MediaCollectionInfo mMediaInfo = mAdapter.getDataSource().get(position);

                    // The collection entry is used through its ResultSchoolMediaInfo.Data type,
                    // which the play checks and the intents take.
                    ResultSchoolMediaInfo.Data item = mMediaInfo;
                    if (item != null) {
                        // A series_id of 0 marks a single media item that can be played here; any
                        // other value goes to the series detail page in the else branch.
                        if(item.getSeries_id() == 0) {
                            // judgeMediaCanPlay returns 0 when the item is playable. A result of 1
                            // shows the single-purchase toast and any other nonzero value shows
                            // the VIP toast; both then open AlertButtonActivity with module_code
                            // 85 and stop.
                            final int flag = Utilities.judgeMediaCanPlay(item);
                            //判断是否能播放
                            if (flag != 0) {
                                if (flag == 1) {
                                    Utilities.showShortToast(mActivity, R.string.single_buy_to_watch_tip);
                                } else {
                                    Utilities.showShortToast(mActivity, R.string.open_vip_to_watch_tip);
                                }

                                Intent intent = new Intent(mActivity, AlertButtonActivity.class);
                                intent.putExtra("module_code", 85);

                                intent.putExtra("item", item);

                                startActivity(intent);

                                return;
                            }

                            // A share-locked item opens ShowLockActivity with the full list and
                            // the tapped index instead of the player.
                            if (item.isShareLocked()) {
                                //需要去分享
                                Intent intent = new Intent(mActivity, ShowLockActivity.class);
                                intent.putExtra("is_from_kindergarten", Util.isKindergarten(mActivity));
                                intent.putExtra("key_is_play_pos", position);
                                intent.putExtra("key_is_play_new", true);
                                intent.putExtra("item", (ArrayList) mAdapter.getDataSource());
                                mActivity.startActivity(intent);
                            } else {
                                // pos is a final copy of position so the dialog's click listener
                                // can read it later.
                                final int pos = position;
                                // Any network type other than Wi-Fi gets a confirmation dialog
                                // first. The dialog is not cancelable, so the user must pick one
                                // of its two buttons.
                                if (com.brilemex.child.util.Util.getNetworkType(mActivity) != ConnectivityManager.TYPE_WIFI) {
                                    CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                                    builder.setMessage("您当前在非WIFI网络，播放音视频消耗手机流量，要继续播放吗？");
                                    builder.setTitle("提示");
                                    builder.setPositiveButton("继续播放",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Log.e(TAG, "onClick play");
                                                    // The player state gets the whole adapter list plus
                                                    // the index, so the player works on the full
                                                    // collection; the intent repeats the same index.
                                                    MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), pos);

                                                    Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
                                                    intent.putExtra("key_is_play_pos", pos);
                                                    intent.putExtra("key_is_play_new", true);
                                                    intent.putExtra("is_from_kindergarten", Util.isKindergarten(mActivity));
                                                    mActivity.startActivity(intent);
                                                }
                                            });
                                    builder.setNegativeButton("取消",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    CustomDialog dialog = builder.create();
                                    dialog.setCancelable(false);

                                    dialog.show();
                                } else {
                                    // On Wi-Fi the same list and index are handed over and the
                                    // player starts at once, with no dialog.
                                    MediaApplication.getInstance(mActivity).setMediaListAndPlayPos((ArrayList) mAdapter.getDataSource(), position);

                                    Intent intent = new Intent(mActivity, MediaPlayerActivity.class);
                                    intent.putExtra("key_is_play_pos", position);
                                    intent.putExtra("key_is_play_new", true);
                                    mActivity.startActivity(intent);
                                }
                            }
                        }else {
                            Intent intent = new Intent(mActivity, MediaSeriesDetailActivity.class);
                            intent.putExtra("item", item);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // This listener is set on the inner ListView, so position includes the header row;
        // doCollect subtracts 1 for that. Returning true consumes the long press so no item click
        // follows it.
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupWindow(view,position);
                return true;
            }
        });

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_audio_video_collection;
    }

    /**
     * A cache hit with non-null data is shown only when isRefresh is false; otherwise the list is
     * requested from the API. Every call in this fragment passes isRefresh true, so each load goes
     * to the network.
     */
    private void getData(final boolean isRefresh, final boolean showLoadingDlg) {

        mDataType = MediaCollectionInfo.DATA_TYPE_MEDIA;
        mCacheKey = "cache_media_collection_list";

        // 1 定义 Cache 对象
        ResultMediaCollectionList cacheData = null;

        // The read is wrapped so that a failing read or a cast of the wrong type leaves cacheData
        // null, and the code falls through to a network request.
        try {
            cacheData = (ResultMediaCollectionList) ApplicationHolder.getInstance().getACache().getAsObject(mCacheKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cacheData != null && cacheData.getData() != null && !isRefresh) {
            // 2.1 从Cache读取数据
            updateUIByData(cacheData.getData());
        } else {
            // 2.2 从网络请求数据
            API.GetMediaCollectionList(Utilities.getUtypeInSchool(mActivity), mDataType,9, false, new CallBack<ResultMediaCollectionList>() {

                @Override
                public void prepare(String url, AjaxParams params) {
                }

                @Override
                public void success(ResultMediaCollectionList t) {
                    // A null response or null data leaves the current list unchanged and only
                    // logs.
                    if (t != null && t.getData() != null) {

                        updateUIByData(t.getData());
                        // The whole response is stored under mCacheKey for 86400 seconds, which is
                        // one day.
                        ApplicationHolder.getInstance().getACache().put(mCacheKey, t, 86400);
                    } else {
                        Log.i(TAG, "get collection list success, but data . dataType=%s, mediaType=%s", mDataType, 9);
                    }
                }

                @Override
                public void failure(int errorNo, AppException e) {
                    Log.i(TAG, "get collection list failure. dataType=%s, mediaType=%s, errorMessage=%s", mDataType, 9, e.getErrorMessage());
                    Utilities.showShortToast(mActivity, e.getErrorMessage());

                }

                @Override
                public void end() {
                    // The pull-to-refresh indicator is stopped here, in end, rather than in
                    // success or failure.
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Clearing before adding makes the list show exactly the new data rather than appending it.
     * For media data, the cache key is also registered with MediaCacheManager.
     */
    private void updateUIByData(List<ResultMediaCollectionList.MediaCollectionInfo> list ) {
        if (mDataType == MediaCollectionInfo.DATA_TYPE_MEDIA) {
            MediaCacheManager.getInstance().addMediaCache(mCacheKey);
        }

        mAdapter.clear();
        mAdapter.addData(list);
    }

    private void showPopupWindow(View v,final int postion) {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.popup_my_collection_menu, null);

        // The popup is 400 pixels wide, wraps its content in height, and is focusable (the fourth
        // argument is true).
        final PopupWindow moreMenu = new PopupWindow(convertView, 400, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set together with outside-touchable so that a tap outside the
        // popup dismisses it.
        moreMenu.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
        moreMenu.setOutsideTouchable(true);
        moreMenu.setTouchable(true);

        TextView delBtn = (TextView) convertView.findViewById(R.id.popup_my_collection_menu_del_tv);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // postion is the raw ListView position from the long click, header included.
                doCollect(postion);
                moreMenu.dismiss();
            }
        });

        // The drop-down offset is random: x is nextInt(80)+50, giving 50 to 129, and y is -50
        // minus nextInt(50), giving -50 down to -99.
        moreMenu.showAsDropDown(v, new Random().nextInt(80) + 50, -50-new Random().nextInt(50));

    }

    private void doCollect(int position){
        // The operation is reported first, so it is recorded even when the login check below
        // returns early.
        reportOperate(10010,5,0,0);

        // Subtracting 1 turns the ListView position into an adapter index; for example, a long
        // press on the first item passes 1 and reads index 0.
        ResultMediaCollectionList.MediaCollectionInfo mMediaInfo = mAdapter.getDataSource().get(position-1);
        String name = "";
        int dataType = MediaCollectionInfo.DATA_TYPE_MEDIA;
        int sourceId = mMediaInfo.getMedia_id();
        int is_audio = 0;
        String thumbImg = mMediaInfo.getThumb_img();
        // The thumbnail path sent to the API comes from getPath for both series items and single
        // items.
        String thumb_thumb_img = mMediaInfo.getPath();

        // A series entry is sent as DATA_TYPE_SERIES, with its series name, id and img_url
        // replacing the media values.
        if(mMediaInfo.getSeries_id()!=0){//过滤专辑
            name = mMediaInfo.getSeries_name();
            dataType = MediaCollectionInfo.DATA_TYPE_SERIES;
            sourceId = mMediaInfo.getSeries_id();
            thumbImg = mMediaInfo.getImg_url();
        }else{
            // A single item needs a login. Without one, a broadcast asks for registration and the
            // method returns before any API call.
            if(!Utilities.getLoginStatus(mActivity)){
                Intent intent = new Intent("show_linshiRegBroadcastReceiver");
                intent.putExtra("is_media_player_page", true);
                intent.putExtra("key_is_audio",mMediaInfo.isAudio());
                mActivity.sendBroadcast(intent);
                return;
            }
            name = mMediaInfo.getName();
            dataType = MediaCollectionInfo.DATA_TYPE_MEDIA;
            is_audio = mMediaInfo.getIs_audio();
        }

        // sourceId is sent as a string, and is_audio stays 0 for series entries.
        API.handleCollection(Utilities.getUtypeInSchool(mActivity), dataType, 0, ""+sourceId, name, is_audio, thumbImg, thumb_thumb_img, new CallBack<ResultShare>() {
            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultShare t) {
                // On success the shared media collection list is refreshed through UIUtil, and
                // this list is reloaded from the network.
                UIUtil.judgeAndGetMediaCollectionList(mActivity, MediaCollectionInfo.DATA_TYPE_MEDIA, 1, true);
                getData(true, false);
            }

            @Override
            public void failure(int retCode, AppException e) {
                Log.e(TAG,"handle collection failure; retCode = " + retCode + " " + e.getErrorMessage());
                Utilities.showShortToast(mActivity, e.getErrorMessage());
            }

            @Override
            public void end() {

            }
        });
    }

    /**
     * The function type, operation and type go into the report map first; then reportToServer
     * sends them with timeCost.
     */
    private void reportOperate(int functionType,int op,int timeCost,int type){
        ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
        ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules a network reload 300 ms later on the main thread, which bypasses
        // the cache.
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {

            @Override
            public void run() {
                getData(true /*isRefresh*/, false);
            }
        }, 300);
    }

}

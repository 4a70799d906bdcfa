/*
 * Shows a pull-to-refresh list of media-show entries for one show type, fetched from the API or
 * from the app's ACache, and opens a player or detail screen when a row is tapped. init wires the
 * list and posts the first load; getData chooses between cache and network, and updateUIByData
 * refills the adapter and rebuilds the player playlist in the same order. mIndexParentId is the
 * shared state: it picks the tap route, the request and the cache key, and it is changed through
 * setIndexParentId or refreshUI. delComment confirms with a dialog, deletes on the server, then
 * forces a reload.
 */
package com.brilemex.child.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.DrawBooksDubbingShowActivity;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.ImageShowDetailActivity;
import com.brilemex.child.activity.MyMediaShowActivity;
import com.brilemex.child.adapter.MediaShowCommentAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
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

import net.tsz.afinal.http.AjaxParams;

/**
 * description: 说说的评论
 *
 */
@SuppressWarnings("unused")
public class MediaShowCommentFragment extends BaseFragment implements MediaShowCommentAdapter.DelCommentListener {
    private static final String TAG = "childedu.MediaShowCommentFragment";
    /**
     * Base of the cache key; the full key is CACHE_KEY + "_" + type + "_" + 4, so type 2 gives
     * "cache_key_story_show__2_4", with a double underscore because the base already ends in one.
     */
    private static final String CACHE_KEY = "cache_key_story_show_";

    private TextView mTipTv;
    private PullToRefreshListView mListView;
    private boolean mHasNextPage;
    private MediaShowCommentAdapter mAdapter;
    /**
     * Current show type, compared with the MyMediaShowActivity constants to pick the tap route,
     * and part of the request and cache key; starts at 1.
     */
    private int mIndexParentId = 1;
    /**
     * Playlist handed to the media player; built from the same list as the adapter rows, so an
     * adapter index is also a playlist index.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;
    private int mCurrentPage = 1;

    @Override
    public void init() {
        mTipTv = (TextView) c.findViewById(R.id.media_show_tip_tv);
        mListView = (PullToRefreshListView) c.findViewById(R.id.media_show_listview);
        // Only pull-down refresh is enabled, so the empty pull-up callback below is not reached
        // through this mode.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Passing this as the DelCommentListener lets the adapter's delete action call delComment
        // with a row position.
        mAdapter = new MediaShowCommentAdapter(b, this, 1);
        mListView.setAdapter(mAdapter);

        //设置下拉刷新的监听事件
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mTipTv.setVisibility(View.GONE);
                // Pull-down reloads with isRefresh true, bypassing the cache, and without the
                // loading dialog, since the list shows its own refresh spinner.
                getData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (mIndexParentId == MyMediaShowActivity.VIDEO_MEDIA_SHOW
                        || mIndexParentId == MyMediaShowActivity.STORY_MEDIA_SHOW) {
                    // The click position counts one leading row ahead of the adapter items, so
                    // position 1 maps to playlist index 0.
                    int index = position - 1;
                    Utilities.stopPlayMusic(b);
                    // The player receives the whole playlist plus the start index; this relies on
                    // mMediaList being in adapter order.
                    MediaApplication.getInstance(b).setMediaListAndPlayPos(mMediaList, index);
                    Intent intent = new Intent(b, MediaPlayerActivity.class);
                    intent.putExtra("is_from_kindergarten", Util.isKindergarten(b));
                    intent.putExtra("key_is_play_pos", index);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("is_from_media_show", true);
                    b.startActivity(intent);
                } else if (mIndexParentId == MyMediaShowActivity.WORK_MEDIA_SHOW
                        || mIndexParentId == MyMediaShowActivity.BABY_MEDIA_SHOW) {
                    int index = position - 1;
                    ResultMediaShow.Medias mediaItem = mAdapter.getDataSource().get(index);
                    // The detail screen gets the item with its msg_id overwritten by its media_id.
                    mediaItem.setMsg_id(mediaItem.getMedia_id());
                    if (mediaItem != null) {
                        Intent intent = new Intent(b, ImageShowDetailActivity.class);
                        intent.putExtra("key_typeid", mIndexParentId);
                        intent.putExtra("item", mediaItem);
                        b.startActivity(intent);
                    }
                } else if (mIndexParentId == MyMediaShowActivity.DUB_MEDIA_SHOW) {
                    ResultMediaShow.Medias mediaItem = mAdapter.getDataSource().get(position - 1);
                    // An is_video_dubbing value of 1 opens the video dubbing detail by msg_id; any
                    // other value is treated as a picture-book dubbing.
                    if (mediaItem.getIs_video_dubbing() == 1)//视频配音
                    {
                        Intent intent = new Intent(b, DrawVideoDetailActivity.class);
                        intent.putExtra("msg_id", mediaItem.getMsg_id());
                        b.startActivity(intent);
                    } else//绘本配音
                    {
                        // The picture-book dubbing screen takes a DrawBooks object, so the needed
                        // fields are copied from the media item into a new one and also passed as
                        // separate extras.
                        ResultDrawBooksIndex.DrawBooksData.DrawBooks item = new ResultDrawBooksIndex.DrawBooksData.DrawBooks();
                        item.setMsg_id(mediaItem.getMsg_id());
                        item.setContent(mediaItem.getContent());
                        item.setTitle(mediaItem.getTitle());
                        item.setBook_name(mediaItem.getBook_name());
                        item.setSend_time(mediaItem.getSend_time());
                        item.setPlay_count(mediaItem.getPlay_count());
                        item.setComment_count(mediaItem.getComment_count());
                        item.setImage_url(mediaItem.getImage_url());
                        item.setWidth(mediaItem.getWidth());
                        item.setHeight(mediaItem.getHeight());
                        item.setOriginal_dubbing_id(mediaItem.getOriginal_dubbing_id());
                        item.setPage_text(mediaItem.getPage_text());
                        item.setDubbing_count(mediaItem.getDubbing_count());
                        Utilities.stopPlayMusic(b);
                        Intent intent = new Intent(b, DrawBooksDubbingShowActivity.class);
                        intent.putExtra("msg_id", item.getMsg_id());
                        intent.putExtra("key_name", item.getBook_name());
                        intent.putExtra("image_urls", item.getImage_url());
                        intent.putExtra("dubbing_id", mediaItem.getDubbing_id());
                        intent.putExtra("texts", item.getPage_text());
                        intent.putExtra("item_1", item);
                        intent.putExtra("is_jump_to_dubbing_page", false);
                        startActivity(intent);
                    }
                }
            }
        });

        // The first load is posted to the main thread with isRefresh true, so the cache is cleared
        // and the list always comes from the network, with the loading dialog shown.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(true, true);
            }
        });

    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_media_show_new;
    }


    /**
     * When isRefresh is true the whole ACache is cleared, not just this type's entry, and the
     * network is used. Otherwise cached data for the key is shown if present and non-null, else
     * the API is called. The loading dialog appears only when showLoadingDlg is true, but end
     * always dismisses it and stops the refresh spinner.
     */
    private void getData(boolean isRefresh, final boolean showLoadingDlg) {
        if (isRefresh) {
            ApplicationHolder.getInstance().getACache().clear();
        }
        ResultMediaShow rets = null;
        try {
            String keyString = CACHE_KEY + "_" + mIndexParentId + "_" + 4;
            rets = (ResultMediaShow) ApplicationHolder.getInstance().getACache().getAsObject(keyString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rets != null && rets.getData() != null && !isRefresh) {
            updateUIByData(rets.getData());
        } else {
            API.getMediaShowComment(mIndexParentId, new CallBack<ResultMediaShow>() {

                @Override
                public void prepare(String uri, AjaxParams params) {
                    if (showLoadingDlg) {
                        showLoadingDialog("正在获取数据.....");
                    }
                }

                @Override
                public void success(ResultMediaShow t) {
                    if (t != null && t.getData() != null) {
                        updateUIByData(t.getData());
                        // The response is cached under the type's key for 86400 seconds, one day,
                        // so a later non-forced load within that time skips the network.
                        ApplicationHolder.getInstance().getACache().put(CACHE_KEY + "_"
                                + mIndexParentId + "_" + 4, t, 86400);
                    } else {
                        // A response without data leaves the list as it was.
                        Log.i(TAG, "get collection list success, but data . ");
                    }
                }

                @Override
                public void failure(int errCode, AppException e) {
                    Log.i(TAG, "get collection list failure. errorMessage=%s", e.getErrorMessage());
                    Utilities.showShortToast(b, e.getErrorMessage());
                    // On a request failure the list is emptied after the error toast.
                    mAdapter.clear();
                }

                @Override
                public void end() {
                    dismissLoadingDialog();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void updateUIByData(List<ResultMediaShow.Medias> list) {
        // The adapter gets the current type before the new rows are added, so they render for that
        // type.
        mAdapter.setShowTypeId(mIndexParentId);
        MediaCacheManager.getInstance().addMediaCache(CACHE_KEY + "_" + mIndexParentId + "_" + 4);
        // Clearing first makes each load replace the rows instead of appending to them.
        mAdapter.clear();
        mAdapter.addData(list);

        // Passing true starts a new playlist, keeping it the same length and order as the adapter
        // rows.
        generateMediaList(true, list);
    }

    /**
     * With needInstantiation false, the items are appended to the existing playlist. A null list
     * changes nothing, not even a fresh instantiation.
     */
    private void generateMediaList(boolean needInstantiation, List<ResultMediaShow.Medias> list) {
        if (list != null) {
            if (needInstantiation) {
                mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
            }
            for (int i = 0; i < list.size(); i++) {
                ResultSchoolMediaInfo.Data data = new ResultSchoolMediaInfo.Data();
                data.setMedia_id(list.get(i).getMedia_id());
                data.setName(Util.nullAsNil(list.get(i).getTitle()));
                data.setShort_desc(Util.nullAsNil(list.get(i).getContent()));
                data.setIs_from_media_show(1);
                data.setIs_audio(list.get(i).getIs_audio());
                // An is_audio value of 0 means video and uses video_link alone; otherwise the path
                // is the two link strings joined, video_link followed by voice_link.
                if (list.get(i).getIs_audio() == 0) {//视频
                    data.setPath(list.get(i).getVideo_link());
                } else {
                    data.setPath(list.get(i).getVideo_link() + list.get(i).getVoice_link());
                }
                // voice_length is divided by 1000 with integer division, so 65500 becomes 65
                // seconds.
                data.setSeconds(list.get(i).getVoice_length() / 1000);
                mMediaList.add(data);
            }
        }
    }

    /**
     * Changing the type here does not reload the list; refreshUI does both.
     */
    public void setIndexParentId(int indexParentId) {
        mIndexParentId = indexParentId;
    }

    /**
     * Sets the type, then posts a load to the main thread without a loading dialog. With isFroce
     * true the cache is cleared and the list is refetched; with false, cached data for the new
     * type is used when present.
     */
    public void refreshUI(int showType, boolean isFroce) {
        setIndexParentId(showType);
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(isFroce, false);
            }
        });
    }

    @Override
    public void delComment(final int position) {
        // The row is read when the dialog opens and captured, so the confirm handler deletes that
        // item even if it runs later.
        final ResultMediaShow.Medias medias = mAdapter.getDataSource().get(position);
        CustomDialog.Builder builder = new CustomDialog.Builder(b);
        builder.setMessage(b.getString(R.string.delete_confirm_tips));
        builder.setTitle("");
        builder.setPositiveButton(R.string.delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            int mediaId = medias.getMedia_id();
                            // A nonzero dubbing_id is sent as the target id in place of media_id.
                            if (medias.getDubbing_id() != 0) {
                                mediaId = medias.getDubbing_id();
                            }
                            API.deleteMediaComment(Utilities.getUtypeInSchool(b), mediaId,
                                    medias.getComment_id(),
                                    new CallBack<ResultBase>() {
                                        @Override
                                        public void prepare(
                                                String uri, AjaxParams params) {
                                            showLoadingDialog("正在提交.....");
                                        }

                                        @Override
                                        public void success(ResultBase t) {
                                            Log.i(TAG, "deleteMediaComment success");
                                            Utilities.showShortToast(b, R.string.operation_succeed);
                                            // This removes an entry whose key is the list key with
                                            // the media id appended directly after "_4". The
                                            // forced refresh that follows clears the cache and
                                            // refetches the list anyway.
                                            ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + "_" + mIndexParentId + "_" + 4 + medias.getMedia_id());
                                            refreshUI(mIndexParentId, true);
                                        }

                                        @Override
                                        public void failure(int errCode,
                                                               AppException e) {
                                            // Only the server's code and message are logged; the
                                            // list stays as it was after a failed delete.
                                            Log.e(TAG, "deleteMediaComment failure, code = %d, errormsg = %s", e.getCode(), e.getErrorMessage());
                                            Utilities.showShortToast(b, e.getErrorMessage());
                                        }

                                        @Override
                                        public void end() {
                                            dismissLoadingDialog();
                                        }
                                    });
                        } catch (Exception e) {
                            // Errors thrown while building the request are logged here; the dialog
                            // has already been dismissed at this point.
                            Log.e(TAG, "ex in deleteSchoolShareMsg, %s", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog dialog = builder.create();
        // Touches outside the dialog are ignored, so it closes only through the delete or cancel
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


}

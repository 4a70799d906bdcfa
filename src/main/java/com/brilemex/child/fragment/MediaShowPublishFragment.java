/*
 * Shows a paged, pull-to-refresh list of published media for one type, chosen by mIndexParentId,
 * and opens a screen for that type when a row is tapped. init wires up the list and posts the
 * first load. getData either serves a cached page 1 or calls API.getMediaShowInfo. updateUIByData
 * then replaces or appends adapter rows, tracks whether more pages exist, and rebuilds mMediaList
 * through generateMediaList so the player gets a list in the same order. refreshUI switches the
 * type and reloads from page 1.
 */
package com.brilemex.child.fragment;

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
import com.brilemex.child.adapter.MediaShowPublishAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.base.BaseFragment;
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
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MediaShowPublishFragment extends BaseFragment {
    private static final String TAG = "childedu.MediaShowPublishFragment";

    /**
     * The full key is this prefix plus the type id plus "_1", so type 3 uses
     * "cache_key_story_show_3_1"; only page 1 is stored under it.
     */
    private static final String CACHE_KEY = "cache_key_story_show_";

    private TextView mTipTv;
    private PullToRefreshListView mListView;
    private MediaShowPublishAdapter mAdapter;

    /**
     * Set from is_continue on a first page, and on later pages only ever cleared; pull-up checks
     * it before asking for another page.
     */
    private boolean mHasNextPage;

    /**
     * Compared against the MyMediaShowActivity type constants to pick the tap target, and part of
     * the cache key; defaults to 1.
     */
    private int mIndexParentId = 1;
    /**
     * The page number the server last returned with rows; pull-up asks for this plus one.
     */
    private int mCurrentPage = 1;

    /**
     * Holds the page-1 result most recently read from or written to the cache.
     */
    private ResultMediaShow mResultMediaShowInCache;

    /**
     * Player-ready copy of the adapter rows in the same order, so one index addresses both; handed
     * to MediaApplication with the play position.
     */
    private ArrayList<ResultSchoolMediaInfo.Data> mMediaList;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_media_show_new;
    }

    @Override
    public void init() {
        mTipTv = (TextView) c.findViewById(R.id.media_show_tip_tv);
        mListView = (PullToRefreshListView) c.findViewById(R.id.media_show_listview);
        // BOTH enables pull-down, which forces a reload of page 1, and pull-up, which loads the
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new MediaShowPublishAdapter(b, 1);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mTipTv.setVisibility(View.GONE);
                // A forced refresh skips the cache, shows no dialog and restarts at page 1.
                getData(false, true, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // With no next page no request runs, so no end() callback will stop the
                        // pull-up indicator; onRefreshComplete is called here instead.
                        if (!mHasNextPage) {
                            Utilities.showShortToast(b, R.string.no_more_content);
                            mListView.onRefreshComplete();
                        } else {
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIndexParentId == MyMediaShowActivity.VIDEO_MEDIA_SHOW || mIndexParentId == MyMediaShowActivity.STORY_MEDIA_SHOW) {
                    // The pull-to-refresh list puts a header row first, so list position 1 is
                    // adapter and mMediaList index 0.
                    int playPos = position - 1;
                    MediaApplication.getInstance(b).setMediaListAndPlayPos(mMediaList, playPos);

                    Intent intent = new Intent(b, MediaPlayerActivity.class);
                    intent.putExtra("is_from_kindergarten", Util.isKindergarten(b));
                    intent.putExtra("key_is_play_pos", playPos);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("is_from_media_show", true);
                    b.startActivity(intent);
                } else if (mIndexParentId == MyMediaShowActivity.WORK_MEDIA_SHOW || mIndexParentId == MyMediaShowActivity.BABY_MEDIA_SHOW) {
                    int playPos = position - 1;
                    ResultMediaShow.Medias item = mAdapter.getDataSource().get(playPos);
                    if (item != null) {
                        Intent skipIntent = new Intent(b, ImageShowDetailActivity.class);
                        skipIntent.putExtra("key_typeid", mIndexParentId);
                        skipIntent.putExtra("item", item);
                        b.startActivity(skipIntent);
                    }
                } else if (mIndexParentId == MyMediaShowActivity.DUB_MEDIA_SHOW) {
                    // Dubbing items go to the video detail screen when is_video_dubbing is 1;
                    // otherwise a DrawBooks is built from the item's fields and passed to the
                    // draw-book dubbing screen.
                    ResultMediaShow.Medias item = mAdapter.getDataSource().get(position - 1);
                    if (item.getIs_video_dubbing() == 1) {
                        Intent intent = new Intent(b, DrawVideoDetailActivity.class);
                        intent.putExtra("msg_id", item.getMsg_id());
                        b.startActivity(intent);
                    } else {
                        ResultDrawBooksIndex.DrawBooksData.DrawBooks drawBooks = new ResultDrawBooksIndex.DrawBooksData.DrawBooks();
                        drawBooks.setMsg_id(item.getMsg_id());
                        drawBooks.setContent(item.getContent());
                        drawBooks.setTitle(item.getTitle());
                        drawBooks.setBook_name(item.getBook_name());
                        drawBooks.setSend_time(item.getSend_time());
                        drawBooks.setPlay_count(item.getPlay_count());
                        drawBooks.setComment_count(item.getComment_count());
                        drawBooks.setImage_url(item.getImage_url());
                        drawBooks.setWidth(item.getWidth());
                        drawBooks.setHeight(item.getHeight());
                        drawBooks.setOriginal_dubbing_id(item.getOriginal_dubbing_id());
                        drawBooks.setPage_text(item.getPage_text());
                        drawBooks.setDubbing_count(item.getDubbing_count());

                        // Any music that is playing is stopped before the dubbing screen opens.
                        Utilities.stopPlayMusic(b);

                        Intent intent = new Intent(b, DrawBooksDubbingShowActivity.class);
                        intent.putExtra("msg_id", drawBooks.getMsg_id());
                        intent.putExtra("key_name", drawBooks.getBook_name());
                        intent.putExtra("image_urls", drawBooks.getImage_url());
                        intent.putExtra("dubbing_id", item.getDubbing_id());
                        intent.putExtra("texts", drawBooks.getPage_text());
                        intent.putExtra("item_1", drawBooks);
                        intent.putExtra("is_jump_to_dubbing_page", false);
                        startActivity(intent);
                    }
                }
            }
        });

        // The first load shows the loading dialog and uses mCurrentPage, which is 1 at this point.
        MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run() {
                getData(true, false, mCurrentPage);
            }
        });
    }

    /**
     * Loads one page for the current mIndexParentId. Unless isForceRefresh is set, a cached page 1
     * is shown instead of calling the server when dataPage is 1. Only page 1 is ever cached.
     */
    private void getData(final boolean showLoadingDlg, boolean isForceRefresh,
            final int dataPage) {
        // The lookup always uses the page-1 key; any exception from reading or casting is treated
        // as a cache miss.
        ResultMediaShow resultMediaShow = null;
        try {
            resultMediaShow = (ResultMediaShow) ApplicationHolder.getInstance()
                    .getACache().getAsObject(CACHE_KEY + mIndexParentId + "_1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cached data is used only for a non-forced page-1 load; every other case goes to the
        // server.
        if (resultMediaShow != null && !isForceRefresh && dataPage == 1) {
            if (dataPage == 1) {
                mResultMediaShowInCache = resultMediaShow;
            }
            updateUIByData(resultMediaShow, dataPage);
        } else {
            API.getMediaShowInfo(Utilities.getUtypeInSchool(b),
                    Util.isKindergarten(b), true, 0, mIndexParentId, true,
                    dataPage, new CallBack<ResultMediaShow>() {
                        @Override
                        public void prepare(String url, AjaxParams params) {
                            if (showLoadingDlg) {
                                showLoadingDialog("正在获取数据.....");
                            }
                        }

                        @Override
                        public void success(ResultMediaShow t) {
                            if (t != null && t.getData() != null
                                    && t.getData() != null) {
                                Log.i(TAG,
                                        "getMyMediaShowInfo success, page=%s, is_continue=%s",
                                        t.getPage(), t.getIs_continue());

                                // mCurrentPage moves only on a non-empty page, so an empty later
                                // page leaves it unchanged and the next pull-up asks for the same
                                // page number again.
                                if (t.getData().size() > 0) {
                                    mCurrentPage = t.getPage();
                                }
                                updateUIByData(t, dataPage);

                                // A non-empty page 1 is cached with a lifetime argument of 180 so
                                // a later non-forced load can show it without a request.
                                if (t.getData().size() > 0 && dataPage == 1) {
                                    Log.i(TAG, "save cache " + CACHE_KEY
                                            + mIndexParentId + "_1");
                                    ApplicationHolder
                                            .getInstance()
                                            .getACache()
                                            .put(CACHE_KEY + mIndexParentId
                                                    + "_1", t,
                                                    180);
                                    mResultMediaShowInCache = t;
                                } else if (t.getData().size() <= 0
                                        && dataPage == 1) {
                                    ApplicationHolder.getInstance().getACache()
                                            .remove(CACHE_KEY + mIndexParentId + "_1");
                                }

                            } else {
                                Log.v(TAG,
                                        "geMytMediaShowInfo success, but data null");
                            }

                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "getMyMediaShowInfo failure; retCode = "
                                    + retCode + " " + e.getErrorMessage());
                            Utilities.showShortToast(b, e.getErrorMessage());
                            // Any failure empties the adapter, including a failed pull-up, so rows
                            // already shown are dropped.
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

    private void updateUIByData(ResultMediaShow result, int currentPage) {
        // Set before the null check so the adapter knows the current type even when nothing is
        // loaded.
        mAdapter.setShowTypeId(mIndexParentId);
        if (result == null || result.getData() == null || currentPage <= 0) {
            return;
        }
        List<ResultMediaShow.Medias> data = result.getData();
        // Treated as a first page if either the server or the caller says page 1. This also covers
        // cached page-1 results.
        if (result.getPage() == 1 || currentPage == 1) {
            // The empty-content tip is shown only when a first page has no rows.
            if (data.size() == 0) {
                mTipTv.setVisibility(View.VISIBLE);
            } else {
                mTipTv.setVisibility(View.GONE);
            }

            // Clearing before the addData at the end makes a first page replace the list rather
            // than extend it.
            mAdapter.clear();
            if (result.getIs_continue() == 1) {
                mHasNextPage = true;
            } else {
                mHasNextPage = false;
            }
            generateMediaList(true, data);
        } else {
            if (result.getIs_continue() == 0) {
                mHasNextPage = false;
            }
            if (result.getPage() != 1 && currentPage != 1) {
                // Appends to the existing mMediaList without recreating it, so its indexes keep
                // matching the adapter rows.
                generateMediaList(false, data);
            }
        }
        // Runs for both branches; for a first page the adapter was cleared just above.
        mAdapter.addData(data);
    }

    /**
     * Maps each item to a player entry. The path is video_link when is_audio is 0 and voice_link
     * otherwise. seconds is voice_length divided by 1000 with integer division, so 4500 becomes 4.
     * When instantiation is false, entries are appended to the current list.
     */
    private void generateMediaList(boolean instantiation, List<ResultMediaShow.Medias> data) {
        if (data != null) {
            if (instantiation) {
                mMediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
            }
            for (int i = 0; i < data.size(); i++) {
                ResultSchoolMediaInfo.Data mData = new ResultSchoolMediaInfo.Data();
                mData.setMedia_id(data.get(i).getMsg_id());
                mData.setName(Util.nullAsNil(data.get(i).getTitle()));
                mData.setShort_desc(Util.nullAsNil(data.get(i).getContent()));
                mData.setIs_from_media_show(1);
                mData.setIs_audio(data.get(i).getIs_audio());
                if (data.get(i).getIs_audio() == 0) {
                    mData.setPath(data.get(i).getVideo_link());
                } else {
                    mData.setPath(data.get(i).getVoice_link());
                }
                mData.setSeconds(data.get(i).getVoice_length() / 1000);
                mMediaList.add(mData);
            }
        }
    }

    /**
     * Changes only the type id and loads nothing; refreshUI sets it and also reloads.
     */
    public void setIndexParentId(int indexParentId) {
        mIndexParentId = indexParentId;
    }

    /**
     * Switches the shown type, then reloads from page 1, taking cached data for the
     * new type if any exists.
     */
    public void refreshUI(int mTypeId) {
        // The page counter is reset so a later pull-up for the new type continues from page 1.
        setIndexParentId(mTypeId);
        mCurrentPage = 1;
        MyHandlerThread.postToMainThread(new Runnable() {

            @Override
            public void run() {
                getData(true, false, mCurrentPage);
            }
        });
    }

}

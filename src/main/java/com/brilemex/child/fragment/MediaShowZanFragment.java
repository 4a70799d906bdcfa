/*
 * Shows one category of liked media shows in a pull-to-refresh list and opens a player or detail
 * screen when an item is tapped. getData either serves page 1 from an ACache entry keyed by the
 * category or calls API.getMediaShowZan. Both routes end in updateUIByData, which fills the
 * adapter and, through generateMediaList, a parallel list of player entries in the same order.
 * Pull-down reloads page 1 and skips the cache; pull-up asks for mCurrentPage + 1 while
 * mHasNextPage allows it. setIndexParentId or refreshUI picks the category, and the tap handler
 * reads mIndexParentId to choose which screen to start.
 */
package com.brilemex.child.fragment;

import static com.brilemex.child.activity.MyMediaShowActivity.BABY_MEDIA_SHOW;
import static com.brilemex.child.activity.MyMediaShowActivity.DUB_MEDIA_SHOW;
import static com.brilemex.child.activity.MyMediaShowActivity.STORY_MEDIA_SHOW;
import static com.brilemex.child.activity.MyMediaShowActivity.VIDEO_MEDIA_SHOW;
import static com.brilemex.child.activity.MyMediaShowActivity.WORK_MEDIA_SHOW;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.DrawBooksDubbingShowActivity;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.ImageShowDetailActivity;
import com.brilemex.child.adapter.MediaShowZanAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooksIndex.DrawBooksData.DrawBooks;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultMediaShow.Medias;
import com.brilemex.child.entity.ResultSchoolMediaInfo.Data;
import com.brilemex.child.fragment.base.BaseFragment;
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
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class MediaShowZanFragment extends BaseFragment {
    private static final String TAG = "childedu.MediaShowZanFragment";
    
    /**
     * Prefix of the cache key; getData appends mIndexParentId and "_3", so each category has its
     * own cached first page, for example cache_key_story_show_2_3 for category 2.
     */
    private static final String CACHE_KEY = "cache_key_story_show_";
    
    private TextView               mTipTv;
    private PullToRefreshListView  mListView;
    private MediaShowZanAdapter    mAdapter;


    /**
     * Player entries built from the listed items in adapter order, so a tapped adapter index also
     * indexes this list when it is handed to MediaApplication.
     */
    private ArrayList<Data>        mMediaList;
    /**
     * Category, compared against the MyMediaShowActivity constants; it selects the API query, the
     * cache key, the adapter's display type and the tap action.
     */
    private int                      mIndexParentId           = 1;
    /**
     * Page number the server reported for the last non-empty network response; pull-up requests
     * the page after it.
     */
    private int                      mCurrentPage             = 1;
    /**
     * Set from is_continue: a page-1 response sets it either way, but later pages can only clear
     * it, so it stays false until page 1 is loaded again.
     */
    private boolean                  mHasNextPage;
    /**
     * Last page-1 result, whether taken from the cache or saved to it.
     */
    private ResultMediaShow          mResultMediaShowInCache;

    @Override
    public void init() {
        mTipTv = (TextView) rootView.findViewById(R.id.media_show_tip_tv);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.media_show_listview);
        // BOTH enables pull-down to reload and pull-up to load the next page.
        mListView.setMode(Mode.BOTH);

        mAdapter = new MediaShowZanAdapter(activity, 1);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The empty-list tip stays hidden until updateUIByData decides again from the
                // reloaded page.
                mTipTv.setVisibility(View.GONE);
                // refresh is true, so page 1 always comes from the network and a non-empty result
                // overwrites the cached copy.
                getData(true, true, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The check runs on the main thread after a 50 ms delay.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mHasNextPage) {
                            Utilities.showShortToast(activity, R.string.no_more_content);
                            // No request is made on this path, so the pull indicator has to be
                            // closed here; on the other path end() in getData's callback closes
                            // it.
                            mListView.onRefreshComplete();
                        } else {
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
                
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 视频故事，跳转MediaPlayerActivity
                if (mIndexParentId == VIDEO_MEDIA_SHOW || mIndexParentId == STORY_MEDIA_SHOW) {    
                    // The pull-to-refresh list counts its header row as position 0, so the first
                    // item arrives as position 1 and maps to index 0.
                    int pos = position - 1;
                    // The player receives the whole list and starts at pos, so mMediaList must
                    // stay in step with the adapter.
                    MediaApplication.getInstance(activity).setMediaListAndPlayPos(mMediaList, pos);
                    Intent intent = new Intent(activity, MediaPlayerActivity.class);
                    intent.putExtra("is_from_kindergarten", Util.isKindergarten(activity));
                    intent.putExtra("key_is_play_pos", pos);
                    intent.putExtra("key_is_play_new", true);
                    intent.putExtra("is_from_media_show", true);
                    activity.startActivity(intent);
                    
                } else if (mIndexParentId == WORK_MEDIA_SHOW || mIndexParentId==BABY_MEDIA_SHOW) {	// 图片
                	// 作品(get),宝贝(get)
                    int pos = position - 1;
                    // Image categories pass the raw Medias item, together with the category id, to
                    // the detail screen.
                    Medias item = mAdapter.getDataSource().get(pos);
                    if (item != null) {
                        Intent intent = new Intent(activity, ImageShowDetailActivity.class);
                        intent.putExtra("key_typeid", mIndexParentId);
                        intent.putExtra("item", item);
                        activity.startActivity(intent);
                    }
                    
                } else if (mIndexParentId == DUB_MEDIA_SHOW) {
                    // 配音秀 
                	Medias item = mAdapter.getDataSource().get(position - 1);
                    // Video dubbing needs only msg_id; any value other than 1 is treated as
                    // picture-book dubbing.
                    if (item.getIs_video_dubbing() == 1) {		// 视频配音
                        Intent detailIntent = new Intent(activity, DrawVideoDetailActivity.class);
                        detailIntent.putExtra("msg_id", item.getMsg_id());
                        activity.startActivity(detailIntent);
                    } else { // 绘本配音
                        // The dubbing screen takes a DrawBooks entry, so the fields it uses are
                        // copied one by one from the Medias item.
                        DrawBooks entry = new DrawBooks();
                        entry.setMsg_id(item.getMsg_id());
                        entry.setContent(item.getContent());
                        entry.setTitle(item.getTitle());
                        entry.setBook_name(item.getBook_name());
                        entry.setSend_time(item.getSend_time());
                        entry.setPlay_count(item.getPlay_count());
                        entry.setComment_count(item.getComment_count());
                        entry.setImage_url(item.getImage_url());
                        entry.setWidth(item.getWidth());
                        entry.setHeight(item.getHeight());
                        entry.setOriginal_dubbing_id(item.getOriginal_dubbing_id());
                        entry.setPage_text(item.getPage_text());
                        entry.setDubbing_count(item.getDubbing_count());
                        // 停止播放正在后台播放的音乐
                        Utilities.stopPlayMusic(activity);
                        Intent intent = new Intent(activity, DrawBooksDubbingShowActivity.class);
                        intent.putExtra("msg_id", entry.getMsg_id()); // 接口参数
                        intent.putExtra("key_name", entry.getBook_name());
                        intent.putExtra("image_urls", entry.getImage_url());
                        intent.putExtra("dubbing_id", item.getDubbing_id());
                        intent.putExtra("texts", entry.getPage_text());
                        intent.putExtra("item_1", entry);
                        // 若从配音秀页面跳过来则false，重头开始播放，若从绘本浏览器跳过来只显示配音秀页面
                        intent.putExtra("is_jump_to_dubbing_page", false);
                        // Unlike the other branches, this one starts the screen through the
                        // fragment rather than through activity.
                        startActivity(intent);
                    }
                }
            }
        });

        // The first load is posted to the main thread. It uses mCurrentPage, which is still 1
        // here, so a cached page can be shown without a request.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(true, false, mCurrentPage);
            }
        });
        
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_media_show_new;
    }
    
    /**
     * Serves the cached entry for this type for page 1 unless refresh is true, otherwise calls the API.
     * showLoadingDlg only decides whether prepare shows the dialog.
     */
    private void getData(boolean showLoadingDlg, boolean refresh, final int dataPage) {
        ResultMediaShow obj = null;
        try {
            // A read error is only printed and leaves obj null, so the request falls through to
            // the network.
            obj = (ResultMediaShow)ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mIndexParentId + "_3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache answers only a page-1 request without refresh; every other page and every
        // pull-down goes to the server.
        if (obj != null && refresh == false && dataPage == 1) {
            if (dataPage == 1) {
                mResultMediaShowInCache = obj;
            }
            // This route shows no loading dialog and leaves the pull indicator untouched, because
            // end() is never called on it.
            updateUIByData(obj, dataPage);

        } else {
            API.getMediaShowZan(mIndexParentId, dataPage, new CallBack<ResultMediaShow>() {
                @Override
                public void prepare(String url, AjaxParams params) {
                    if (showLoadingDlg) {
                        showLoadingDialog("正在获取数据.....");
                    }
                }

                @Override
                public void success(ResultMediaShow result) {
                    if (result != null && result.getData() != null) {
                        if (result.getData() != null) {
                            Log.i(TAG, "getMyMediaShowZanInfo success, page=%s, is_continue=%s", result.getPage(),
                                    result.getIs_continue());
                            // An empty page leaves mCurrentPage unchanged. For example, with
                            // mCurrentPage 2, an empty page 3 keeps it at 2, so the next pull-up
                            // asks for page 3 again.
                            if (result.getData().size() > 0) {
                                mCurrentPage = result.getPage();
                            }
                            updateUIByData(result, dataPage);
                            if (result.getData().size() > 0 && dataPage == 1) { 
                                Log.i(TAG, "save cache " + CACHE_KEY + mIndexParentId + "_3");
                                // Only a non-empty page 1 is cached, with 180 as the ACache save
                                // time. An empty page 1 removes the entry so that an old list is
                                // not served later.
                                ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mIndexParentId + "_3", result, 180);
                                mResultMediaShowInCache = result;
                            } else if (result.getData().size() <= 0 && dataPage == 1) {
                            	ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mIndexParentId + "_3");
                            }
                        }
                    } else {
                        Log.v(TAG, "geMytMediaShowZanInfo success, but data null");
                    }
                }

                @Override
                public void failure(int retCode, AppException e) {
                    Log.e(TAG, "getMyMediaShowInfo failure; retCode = " + retCode + " " + e.getErrorMessage());
                    Utilities.showShortToast(activity, e.getErrorMessage());
                    // Any failed request, including a load-more one, empties the adapter, while
                    // mMediaList and mHasNextPage keep their values.
                    mAdapter.clear();
                }

                @Override
                public void end() {
                    dismissLoadingDialog();
                    // Closes both the loading dialog and the pull indicator once the request
                    // finishes.
                    mListView.onRefreshComplete();
                }
            });
        }
    }
    
    private void updateUIByData(ResultMediaShow result, int dataPage) {
        // Set on every update so that the adapter renders items for the current category.
        mAdapter.setShowTypeId(mIndexParentId);
        if (result != null && result.getData() != null && dataPage > 0) { // 较严密判断
            List<Medias> data = result.getData();
            // A response counts as a first page if either the server or the request says page 1;
            // the adapter and mMediaList are then rebuilt from scratch.
            if (result.getPage() == 1 || dataPage == 1) {
                if (data.size() == 0) {
                    // The tip is shown only when the first page is empty.
                    mTipTv.setVisibility(View.VISIBLE);
                } else {
                    mTipTv.setVisibility(View.GONE);
                }

                mAdapter.clear();
                if (result.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else { // 0代表没有
                    mHasNextPage = false;
                }
                generateMediaList(true, data);
                
            } else {
                // A later page can only clear mHasNextPage; is_continue 1 leaves it as earlier
                // pages set it.
                if (result.getIs_continue() == 0) {
                    mHasNextPage = false;
                }

                // Reaching this branch already means neither value is 1, so later pages are always
                // appended to mMediaList.
                if (result.getPage() != 1 && dataPage != 1) {
                    generateMediaList(false, data);
                }
            }
            // Data is added after any clear above, so page 1 replaces the list and later pages
            // extend it in the same order as mMediaList.
            mAdapter.addData(data);
        }
    }
    
    /**
     * isClear starts a new list; otherwise entries are appended to the existing list, which a
     * first page must have created.
     */
    private void generateMediaList(boolean isClear, List<Medias> mediasList) {
        if (mediasList != null) {
            if (isClear) {
                mMediaList = new ArrayList<Data>();
            }
            for (int i = 0; i < mediasList.size(); i++) {
                Data data = new Data();
                data.setMedia_id(mediasList.get(i).getMsg_id());
                data.setName(Util.nullAsNil(mediasList.get(i).getTitle()));
                data.setShort_desc(Util.nullAsNil(mediasList.get(i).getContent()));
                data.setIs_from_media_show(1);
                data.setIs_audio(mediasList.get(i).getIs_audio());
                // is_audio 0 marks a video, which uses video_link alone as the path; any other
                // value joins video_link and voice_link into one string.
                if (mediasList.get(i).getIs_audio() == 0) { // 0 是视频，1 是音频
                    data.setPath(mediasList.get(i).getVideo_link());
                } else {
                    data.setPath(mediasList.get(i).getVideo_link() + mediasList.get(i).getVoice_link());
                }
                // voice_length is divided by 1000 with integer division, so 2500 becomes 2.
                data.setSeconds(mediasList.get(i).getVoice_length() / 1000);
                mMediaList.add(data);
            }
        }
    }
    /**
     * Only changes the category; nothing reloads until getData runs.
     */
    public void setIndexParentId(int indexParentId) {
        mIndexParentId = indexParentId;
    }

    /**
     * Switches the category and reloads page 1 on the main thread. If the new category has a
     * cached page, it is shown without a request, and mCurrentPage keeps its old value.
     */
    public void refreshUI(int indexParentId) {
        setIndexParentId(indexParentId);
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(true, false, 1);
            }
        });
    }

}

/*
 * Shows one anchor's albums as a paged pull-to-refresh list. init reads the anchor id, wires the
 * adapter and the refresh listener, and starts in pull-down-only mode. Pull-down reloads page 1,
 * and pull-up asks for the page after mCurrentPage. getData can answer from ACache under a
 * per-anchor, per-page key, but when forced, or when no usable entry is found, it calls the API. A
 * valid result goes to updateUIByData, which replaces the list on page 1 and appends on later
 * pages, and non-empty page-1 results are written back to the cache.
 */
package com.zennotra.kindergarten;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 名师音频专辑Fragment
 */
public class GoldAnchorAlbumFragment extends BaseFragment {

    private static final String TAG = "childedu." + GoldAnchorAlbumFragment.class.getSimpleName();

    /**
     * Read from the "anchor_id" argument, defaulting to 0, and used both in the cache key and in
     * the API request.
     */
    private int mAnchorId;
    /**
     * Holds the collection id of the first album from the last non-empty page-1 response; a
     * pull-down compares the new first id against it before it is overwritten.
     */
    private int mLatestAlbumId;

    private PullToRefreshListView mListView;
    private GoldAnchorAlbumAdapter mAdapter;

    /**
     * Last page whose response had a non-empty collection list. Pull-up asks for this value plus one.
     */
    private int mCurrentPage = 1;
    /**
     * Footer shown once no pages remain; getData removes it before re-enabling pull-up.
     */
    private View mBottomV;
    /**
     * Set both ways by a page-1 response from is_continue, but later pages can only clear it
     * (is_continue 0), never set it.
     */
    private boolean mHasNextPage = true;
    private TextView mTipTv;

    /**
     * Called without a null check after a pull-down load, so it must be set before the user pulls
     * down.
     */
    private GoldAnchorInfoActivity.UpdateInfoListener mUpdateInfoListener;

    /**
     * True for a pull-down and false for a pull-up; it decides whether anchor info is pushed to
     * the listener and whether the "no latest" toast may show.
     */
    private boolean mIsPullDownRefresh;

    public void setmUpdateInfoListener(GoldAnchorInfoActivity.UpdateInfoListener mUpdateInfoListener) {
        this.mUpdateInfoListener = mUpdateInfoListener;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_gold_anchor_album;
    }

    @Override
    public void init() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            mAnchorId = bundle.getInt("anchor_id", 0);
        }
        mTipTv = (TextView)mActivity.findViewById(R.id.gold_anchor_album_tips_tv);
        mListView = (PullToRefreshListView) mActivity.findViewById(R.id.gold_anchor_album_listview);
        // Pull-up stays off until a fetch or a non-empty page 1 switches the mode to BOTH.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new GoldAnchorAlbumAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mTipTv.setText(R.string.no_anchor_album);


        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = true;
                mTipTv.setVisibility(View.GONE);
                // Forced reload of page 1, which also hides the empty-list tip while loading.
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no next page, the pull-up ends at once: a last-page toast, the
                        // no-more footer, and a return to pull-down-only mode so it cannot be
                        // triggered again.
                        if (!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                            mBottomV = View.inflate(mContext, R.layout.homepage_data_no_more, null);
                            mListView.getRefreshableView().addFooterView(mBottomV);
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            // For example, with mCurrentPage at 2, this requests page 3.
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50L);
            }
        });

        addListener();
    }

    private void getData(boolean force, final boolean showLoadingDlg, final int page) {
        ResultGoldAnchorPerson resultGoldAnchor = null;
        try {
            // With anchor 7 and page 1, the key is "cache_key_gold_anchor_info_7_1"; a read that
            // throws is logged and treated as a miss.
            resultGoldAnchor = (ResultGoldAnchorPerson)ApplicationHolder.getInstance().getACache()
                    .getAsObject("cache_key_gold_anchor_info_" + mAnchorId + "_" + page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache is used only when not forced and the entry has a non-null collection list.
        if(!force && resultGoldAnchor != null && resultGoldAnchor.getData() != null
                && resultGoldAnchor.getData().getCollection_list() != null) {
            Log.i(TAG, "getData hit cache");
            updateUIByData(resultGoldAnchor, page);
        } else {
            // Before fetching, pull-up is re-enabled and any no-more footer is removed, so a fresh
            // result decides pagination again.
            if(mListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                if( mBottomV != null ) {
                    mListView.getRefreshableView().removeFooterView(mBottomV);
                }
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
            }

            API.getGoldAnchorInfo(mAnchorId, page, new CallBack<ResultGoldAnchorPerson>() {
                @Override
                public void prepare(String url, AjaxParams aparams) {
                    if (showLoadingDlg) showLoadingDialog("");
                }

                @Override
                public void success(ResultGoldAnchorPerson result) {
                    if (result != null && result.getData() != null && result.getData().getCollection_list() != null) {
                        Log.i(TAG, "getGoldAnchorAlbumList success, page=%s, is_continue=%s", result.getData().getPage(), result.getData().getIs_continue());

                        // mCurrentPage advances only when the collection list is non-empty, so an empty
                        // page is asked for again on the next pull-up.
                        if(result.getData().getCollection_list().size() > 0) {
                            // Takes the page number reported by the server, not the requested one.
                            mCurrentPage = result.getData().getPage();
                        }

                        updateUIByData(result, page);

                        // Only a non-empty first page is cached, with lifetime 900, under the same
                        // key format the read uses.
                        if(result.getData().getCollection_list().size() > 0 && page == 1) {
                            Log.i(TAG, "save cache cache_key_gold_anchor_info");
                            ApplicationHolder.getInstance().getACache()
                                    .put("cache_key_gold_anchor_info_" + mAnchorId + "_" + page, result, 900);

                            if(mIsPullDownRefresh) {
                                // A pull-down whose first album matches the previous first album
                                // means nothing new arrived.
                                if(mLatestAlbumId == result.getData().getCollection_list().get(0).getCollection_id()) {
                                    Utilities.showShortToast(mContext, R.string.no_latest_message);
                                }
                            }

                            mLatestAlbumId = result.getData().getCollection_list().get(0).getCollection_id();
                        }
                    } else {
                        Log.v(TAG, "getGoldAnchorAlbumList data error");
                    }
                }

                @Override
                public void failure(int errorNo, AppException e) {
                    Log.v(TAG, "getGoldAnchorAlbumList failure, code = " + e.getCode() + ", errormsg = " + e.getErrorMessage());
                    // The server's error message is shown to the user as well as logged.
                    Utilities.showShortToast(mContext, e.getErrorMessage());
                }

                @Override
                public void end() {
                    // end runs the cleanup for the loading dialog and the refresh indicator on
                    // every request outcome.
                    dismissLoadingDialog();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    private void updateUIByData(ResultGoldAnchorPerson resultGoldAnchor, int page) {
        if (resultGoldAnchor != null && resultGoldAnchor.getData() != null && resultGoldAnchor.getData().getCollection_list() != null) {
            // The list is treated as page 1, and so cleared, when either the server or the caller
            // says page 1.
            if (resultGoldAnchor.getData().getPage() == 1 || page == 1) {

                // An empty first page shows the tip and turns pull-up off.
                if(resultGoldAnchor.getData().getCollection_list().size() == 0) {
                    mTipTv.setVisibility(View.VISIBLE);
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mTipTv.setVisibility(View.GONE);
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                }

                mAdapter.clear();
                if (resultGoldAnchor.getData().getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                if (resultGoldAnchor.getData().getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            // On later pages this appends to the rows already present.
            mAdapter.addData(resultGoldAnchor.getData().getCollection_list());

            if(mIsPullDownRefresh) {
                mUpdateInfoListener.updateAnchorInfo(resultGoldAnchor.getData().getAnchor());
            }
        } else {
            // Reached only with a null result, missing data or a null collection list.
            Utilities.showShortToast(mContext, R.string.no_message);
        }
    }

    /**
     * Replaces the rows from outside the paging flow; it does nothing before init has created the
     * adapter and leaves mCurrentPage and mHasNextPage unchanged.
     */
    public void setData(List<ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo> infos) {
        if(infos != null && mAdapter != null) {
            mAdapter.clear();
            mAdapter.addData(infos);

            if(infos.size() == 0) {
                mTipTv.setVisibility(View.VISIBLE);
            } else {
                mTipTv.setVisibility(View.GONE);
            }
        }
    }

    private void addListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first list position
                int dataPosition = position - 1;
                // The bounds check drops clicks on the header and on any footer, which fall
                // outside the data range after the shift.
                if(dataPosition >= 0 && dataPosition < mAdapter.getDataSource().size()) {
                    ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo item = mAdapter.getDataSource().get(dataPosition);
                    if (item != null) {
                        Intent intent = new Intent(mContext, GoldAnchorAlbumInfoActivity.class);
                        // The chosen record is passed to GoldAnchorAlbumInfoActivity under the
                        // "item" key.
                        intent.putExtra("item", item);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

}

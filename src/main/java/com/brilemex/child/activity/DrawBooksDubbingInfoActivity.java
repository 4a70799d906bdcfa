/*
 * Shows one dubbing entry of a picture book, with a header for the book and the child who dubbed
 * it, and below it a paged list of comments pulled from the API. onCreate reads both entities from
 * the intent, initView builds the header and list, and then queues the first load of page 1.
 * getData reads a per-page cache or calls the network, and both paths pass their result to
 * updateUIByData. That method keeps mHasNextPage, which gates pull-up paging. The button hands
 * both entities on to the next screen.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.DrawBooksDubbingInfoAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooksDetail;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment;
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
 * 点读书配音信息
 */
public class DrawBooksDubbingInfoActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.DrawBooksDubbingInfoActivity";
    private Context mContext;
    /**
     * Cache keys are this prefix plus the dubbing id, an underscore and the page number, so each
     * dubbing and page has its own entry.
     */
    private static final String CACHE_KEY = "cache_key_draw_books_dubbing_info_";

    /**
     * Comes from the "item" extra and supplies the dubbing id used for every request and cache
     * key.
     */
    private ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing mItem;
    /**
     * Comes from the "item_1" extra and supplies the book cover, name, title and image URLs.
     */
    private ResultDrawBooksIndex.DrawBooksData.DrawBooks mBookItem;

    private PullToRefreshListView mListView;
    private ImageView mBookIv;
    private ImageView mAvatarIv;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mTipsTv;
    private TextView mTimeTv;
    private DrawBooksDubbingInfoAdapter mAdapter;

    /**
     * Holds the last page the server returned with at least one row; pull-up asks for this value
     * plus one.
     */
    private int mCurrentPage = 1;
    /**
     * Set by the refresh listener just before a load, so success can tell a pull-down from the
     * initial load or a pull-up.
     */
    private boolean mIsPullDownRefresh;
    /**
     * Holds the dubbing_id of the first row of the last page 1 fetched from the network; it stays
     * 0 until such a fetch.
     */
    private int mLatestId;
    /**
     * Only page 1 can set this back to true; later pages can only clear it.
     */
    private boolean mHasNextPage = true;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_draw_books_dubbing_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        getIntentValues();
        // Without both extras the screen stops here, so no views, adapter or listeners are set up.
        if(mItem == null || mBookItem == null) {
            return;
        }
        setHeaderTitle(mBookItem.getBook_name());
        setHeaderTitle("评论信息");
        initView();
        addListener();
    }

    private void getIntentValues() {
        mItem = (ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing)getIntent().getSerializableExtra("item");
        mBookItem = (ResultDrawBooksIndex.DrawBooksData.DrawBooks) getIntent().getSerializableExtra("item_1");
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.draw_books_dubbing_info_listview);
        // BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);

        View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_draw_books_dubbing_info_headerview, null);
        mBookIv = (ImageView) headerView.findViewById(R.id.draw_books_dubbing_info_book_iv);
        mAvatarIv = (ImageView) headerView.findViewById(R.id.draw_books_dubbing_info_avatar_iv);
        mTitleTv = (TextView) headerView.findViewById(R.id.draw_books_dubbing_info_title_tv);
        mContentTv = (TextView) headerView.findViewById(R.id.draw_books_dubbing_info_content_tv);
        mTipsTv = (TextView) headerView.findViewById(R.id.draw_books_dubbing_info_tips_tv);
        mTimeTv = (TextView) headerView.findViewById(R.id.draw_books_dubbing_info_time_tv);
        mListView.getRefreshableView().addHeaderView(headerView);

        if(!Util.isNullOrNil(mBookItem.getBook_cover())) {
            ImageLoader.getInstance().displayImage(mBookItem.getBook_cover(), mBookIv, Utilities.getAvatarOptions(true));
        }
        if(!Util.isNullOrNil(mItem.getAvatar())) {
            ImageLoader.getInstance().displayImage(mItem.getAvatar(), mAvatarIv, Utilities.getAvatarOptions(true));
        }
        // The server time plus the device's time zone offset is passed to showDateInfo for
        // display.
        mTimeTv.setText(Utilities.showDateInfo(mItem.getAdd_time() + Utilities.getTimeZoneOffset()));
        mTitleTv.setText(Util.nullAsNil(mBookItem.getBook_name()));

        // For child name "Amy" and title "Cat", the text is "Amy Cat": red background on 0..3 and
        // gray text on 3..7, so the space is gray too.
        BackgroundColorSpan span = new BackgroundColorSpan(Color.RED);
        SpannableString spanString = new SpannableString(Util.nullAsNil(mItem.getChild_name()) + " " + Util.nullAsNil(mBookItem.getTitle()));
        spanString.setSpan(span, 0, Util.nullAsNil(mItem.getChild_name()).length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.gray));
        spanString.setSpan(span1, Util.nullAsNil(mItem.getChild_name()).length(), spanString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        mContentTv.setText(spanString);

        mAdapter = new DrawBooksDubbingInfoAdapter(mContext);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down forces the network for page 1 and hides the empty tip until the new
                // result decides it again.
                mIsPullDownRefresh = true;
                mTipsTv.setVisibility(View.GONE);
                getData(true, false, 1);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mIsPullDownRefresh = false;
                // The page check runs 50 ms later on the main thread; on the last page it only
                // ends the refresh animation and shows a toast.
                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!mHasNextPage) {
                            mListView.onRefreshComplete();
                            Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
                        } else {
                            getData(true, false, mCurrentPage + 1);
                        }
                    }
                }, 50);
            }
        });

        // The first load may use the cache (forceRefresh false) and shows the loading dialog,
        // unlike refreshes.
        MyHandlerThread.postToMainThread(new Runnable() {
            @Override
            public void run() {
                getData(false, true, 1);
            }
        });
    }

    /**
     * forceRefresh skips the cache; showLoadingDlg only affects the network path, because a cache
     * hit shows no dialog.
     */
    private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {

        ResultDrawBooksDubbingComment cacheData = null;
        try {
            // Any error while reading the cache is caught, and cacheData stays null, which falls
            // back to the network.
            cacheData = (ResultDrawBooksDubbingComment) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY + mItem.getDubbing_id() + "_" + dataPage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cache hit updates the list but does not change mCurrentPage or mLatestId.
        if(cacheData != null && cacheData.getData() != null && !forceRefresh) {
            updateUIByData(cacheData, dataPage);
            Log.v(TAG, "get data hit cache");
        } else {
            Log.v(TAG, "get data from net");
            API.getDrawBooksDubbingInfoData(Utilities.getUtypeInSchool(mContext),
                    mItem.getDubbing_id(),
                    dataPage,
                    new CallBack<ResultDrawBooksDubbingComment>() {

                        @Override
                        public void prepare(String url, AjaxParams params) {
                            if (showLoadingDlg) {
                                showCancelableLoadingProgress();
                            }
                        }

                        @Override
                        public void success(ResultDrawBooksDubbingComment t) {
                            if (t != null && t.getData() != null) {
                                Log.i(TAG, "getDrawBooksDubbingInfoData success, page=%s, is_continue=%s",
                                        t.getPage(), t.getIs_continue());
                                // An empty page leaves mCurrentPage alone, so the next pull-up
                                // asks for the same page number again.
                                if (t.getData().size() > 0) {
                                    mCurrentPage = t.getPage();
                                }
                                updateUIByData(t, dataPage);

                                // Only a non-empty page 1 is cached, for 60*60*2 = 7200 seconds;
                                // deeper pages are always fetched again.
                                if (t.getData().size() > 0 && dataPage == 1) {
                                    ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mItem.getDubbing_id() + "_" + dataPage, t, 60 * 60 * 2);
                                    // Example: the first pull-down after a cached initial load
                                    // finds mLatestId at 0, so it only records the id; a later
                                    // pull-down whose first id matches shows "no latest".
                                    if (mIsPullDownRefresh && mLatestId == t.getData().get(0).getDubbing_id()) {
                                        Utilities.showShortToast(mContext, R.string.no_latest_message);
                                    }
                                    mLatestId = t.getData().get(0).getDubbing_id();
                                }
                            } else {
                                Log.v(TAG, "getDrawBooksDubbingInfoData success, but data null");
                            }
                        }

                        @Override
                        public void failure(int retCode, AppException e) {
                            Log.e(TAG, "getDrawBooksDubbingInfoData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                            Utilities.showShortToast(mContext, e.getErrorMessage());
                        }

                        @Override
                        public void end() {
                            // end runs the cleanup for both success and failure, stopping the pull
                            // animation and closing any dialog.
                            mListView.onRefreshComplete();
                            dismissLoadingProgress();
                        }
                    });
        }
    }

    /**
     * Page 1 replaces the list and sets the paging flag from is_continue; later pages are
     * appended.
     */
    private void updateUIByData(ResultDrawBooksDubbingComment t, int dataPage) {
        if (t != null && t.getData() != null) {
            // A reply is treated as page 1 if either the server's page or the requested page is 1.
            if (t.getPage() == 1 || dataPage == 1) {
                if(t.getData().size() == 0) {
                    mTipsTv.setVisibility(View.VISIBLE);
                } else {
                    mTipsTv.setVisibility(View.GONE);
                }
                mAdapter.clear();

                if(t.getIs_continue() == 1) {
                    mHasNextPage = true;
                } else {
                    mHasNextPage = false;
                }
            } else {
                // Example: page 1 with is_continue=1 sets the flag; page 2 with is_continue=0
                // clears it, so the next pull-up shows the last-page toast.
                if(t.getIs_continue() == 0) {
                    mHasNextPage = false;
                }
            }
            // Rows are added after any clear, so on page 1 the list holds only the new rows.
            mAdapter.addData(t.getData());
        }
    }

    private void addListener() {
        findViewById(R.id.draw_books_dubbing_info_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.draw_books_dubbing_info_btn) {
            Intent intent = new Intent(mContext, LoadingImageActivity.class);
            // LoadingImageActivity is the default target; if all book images are already in the
            // disk cache, the show screen opens directly.
            if(Utilities.isAllImageExistInDiskCache(mBookItem.getImage_url())) {
                intent = new Intent(mContext, DrawBooksDubbingShowActivity.class);
            }
            // The same two entities go on under "item" and "item_1", so the next screen reads them
            // under the same keys as this one.
            intent.putExtra("msg_id", mBookItem.getMsg_id());
            intent.putExtra("key_name", mBookItem.getBook_name());
            intent.putExtra("image_urls", mBookItem.getImage_url());
            intent.putExtra("item", mItem);
            intent.putExtra("item_1", mBookItem);
            intent.putExtra("is_jump_to_dubbing_page", false);

            ((Activity)mContext).startActivityForResult(intent, 1001);
        }
    }
}

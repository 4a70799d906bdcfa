/*
 * Shows one picture book, taken from the serializable intent extra "item", together with a paged,
 * pull-to-refresh list of its dubbings loaded from the network. onCreate reads the extras; when
 * the book is present it binds the header views, wires the refresh listener, posts the first
 * page-1 load and registers a receiver for dubbing updates. getData may show a cached page first,
 * then always requests the page, and hands every usable response to updateUIByData. updateUIByData
 * replaces the list on page 1 or appends otherwise, then re-sorts it newest first. The paging
 * fields mCurrentPage, mHasNextPage, mIsPullDownRefresh and mLatestId are shared by the refresh
 * callbacks, getData and updateUIByData, and an upload result or the update broadcast forces a
 * page-1 reload.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.DrawBooksDetailAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooksDetail;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 绘本（individual）
 */
public class DrawBooksDetailActivity extends NewBaseActivity implements View.OnClickListener{
	private final static String TAG = "childedu.DrawBooksDetailActivity";
	/**
	 * The full cache key is this prefix plus the book's msg_id, "_" and the page number; for
	 * example, msg_id 42 and page 1 give "cache_key_draw_book_detail_42_1". Only page 1 is ever
	 * written.
	 */
	private final static String CACHE_KEY = "cache_key_draw_book_detail_";
	
	/**
	 * Passed when opening the dubbing screen and checked in onActivityResult, so that only a
	 * successful return from that screen reloads the list.
	 */
	private final static int REQUEST_CODE_UPLOAD = 1001;


	private Context mContext;
	private DubbingBroadcastReceiver mReceiver;
	private ResultDrawBooksIndex.DrawBooksData.DrawBooks mItem;
	private DrawBooksDetailAdapter mAdapter;
	private PullToRefreshListView mListView;
	/**
	 * The last page the server returned with a non-empty list; pull-up asks for this value plus
	 * one.
	 */
	private int mCurrentPage = 1;
	/**
	 * Follows the server's is_continue flag; when false, pull-up only shows a last-page toast.
	 */
	private boolean mHasNextPage = true;
	/**
	 * True only while a pull-down refresh is running; it lets a page-1 response with an unchanged
	 * first dubbing_id show the "no latest message" toast.
	 */
	private boolean mIsPullDownRefresh;
	/**
	 * From the "is_refresh" extra; when true the cache is never shown and every load waits for the
	 * network.
	 */
	private boolean mIsRefresh;
	/**
	 * The dubbing_id of the first entry in the last non-empty page-1 response; it starts at 0.
	 */
	private int mLatestId;
	
	private ImageView mDrawBookIv;
	private TextView mBookTitleTv;
	private TextView mDubbingTv;
	private TextView mBookDescTv;
	private TextView mBookNameTv;
	private TextView mPlayCountTv;
	private TextView mCommentCountTv;
	private TextView mDubbingCountTv;
	private TextView mTipTv;
	private TextView mHotestTv;
	private TextView mLatestTv;
	private RelativeLayout mDetailRL;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_draw_books_detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		getIntentValues();
		// Without the "item" extra, no views are bound and no receiver is registered, which is why
		// onDestroy checks mReceiver.
		if (mItem != null) {
			initView();
			addListener();
		}
	}
		
	private void getIntentValues() {
		mItem = (ResultDrawBooksIndex.DrawBooksData.DrawBooks) getIntent().getSerializableExtra("item");
		mIsRefresh = getIntent().getBooleanExtra("is_refresh", false);
	}
	
	private void initView() {
		setHeaderTitle(Util.nullAsNil(mItem.getBook_name()));
		mDrawBookIv = (ImageView) findViewById(R.id.item_draw_books_iv);
		mBookTitleTv = (TextView) findViewById(R.id.item_draw_books_title_tv);
		mBookDescTv = (TextView) findViewById(R.id.item_draw_books_desc_tv);
		mBookNameTv = (TextView) findViewById(R.id.item_draw_books_name_tv);
		mPlayCountTv = (TextView) findViewById(R.id.item_draw_books_play_count_tv);
		mCommentCountTv = (TextView) findViewById(R.id.item_draw_books_comment_count_tv);
		mDubbingTv = (TextView) findViewById(R.id.item_draw_books_dub_tv);
		mHotestTv = (TextView) findViewById(R.id.draw_books_detail_hotest_tv);
		mLatestTv = (TextView) findViewById(R.id.draw_books_detail_latest_tv);
		mTipTv = (TextView) findViewById(R.id.draw_books_detail_tip_tv);
		mDetailRL = (RelativeLayout) findViewById(R.id.draw_books_detail_rl);
		findViewById(R.id.item_draw_books_look_tv).setVisibility(View.VISIBLE);
		
		mListView = (PullToRefreshListView) findViewById(R.id.draw_books_detail_listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new DrawBooksDetailAdapter(mContext, mItem.getMsg_id(), mItem.getBook_name(), mItem);
		mListView.setAdapter(mAdapter);
		mDubbingCountTv = (TextView) findViewById(R.id.item_draw_books_dubbing_count_tv);
		mDubbingCountTv.setVisibility(View.VISIBLE);
		// A first value taken from the passed item; updateUIByData overwrites it with the server's
		// count.
		mDubbingCountTv.setText(mItem.getDubbing_count() + "");
		
		if (!Util.isNullOrNil(mItem.getBook_cover())) {
			ImageLoader.getInstance().displayImage(mItem.getBook_cover(), mDrawBookIv, Utilities.getOptions());
		} 
		mBookTitleTv.setText(Html.fromHtml(Util.nullAsNil(mItem.getTitle())));
		mBookDescTv.setText(Html.fromHtml(Util.nullAsNil(mItem.getContent())));
		mBookNameTv.setText(Util.nullAsNil(mItem.getBook_name()));
		mPlayCountTv.setText(mItem.getPlay_count() + "");
		mCommentCountTv.setText(mItem.getComment_count() + "");
		mDubbingTv.setVisibility(View.VISIBLE);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = true;
				mTipTv.setVisibility(View.GONE);
				// forceRefresh is true, so any cached page 1 is skipped and only the network
				// result is shown.
				getData(true, false, 1);//下拉刷新不展示loading菊花，仅pulltorefreshcomponent箭头
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;
				// Runs 50 ms later on the main thread. Both branches must end the pull indicator:
				// the toast branch here, and the load branch through the callback's end().
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!mHasNextPage) {
							mListView.onRefreshComplete();
							Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
						} else {
							// Asks for the page after the last non-empty one; if that page comes
							// back empty, mCurrentPage stays the same and the next pull-up asks
							// for it again.
							getData(true, false, mCurrentPage + 1);
						}
					}
				}, 50);
			}
		});
		
		//刷新数据，读缓存
		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				// The first load: the cache may be shown, and the cancelable loading dialog is
				// shown.
				getData(false, true, 1);
			}
		});
		
		mReceiver = new DubbingBroadcastReceiver();
		// This action must match the string checked in DubbingBroadcastReceiver.onReceive.
		IntentFilter filter = new IntentFilter("childedu.action.ACTION_DUBBING_UPDATE");
		registerReceiver(mReceiver, filter);
	}
	
	private void getData(boolean forceRefresh, final boolean showLoadingDlg, final int dataPage) {
		ResultDrawBooksDetail cacheData = null;
		try {
			// Any failure while reading or casting the cached object is only printed, and the load
			// goes on as a cache miss.
			cacheData = (ResultDrawBooksDetail) ApplicationHolder.getInstance().getACache()
					.getAsObject(CACHE_KEY + mItem.getMsg_id() + "_" + dataPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		//有缓存且非强制刷新时，先用缓存数据展示，再从网络获取
		if (!mIsRefresh && (cacheData != null && cacheData.getData() != null) && !forceRefresh) {
			updateUIByData(cacheData, dataPage);
			Log.v(TAG, "get data hit cache");
		}
		
		Log.v(TAG, "get data from net");
		API.getDrawBooksDetailData(Utilities.getUtypeInSchool(mContext), Util.isKindergarten(mContext),
				mItem.getMsg_id(), dataPage, new CallBack<ResultDrawBooksDetail>() {

					@Override
					public void prepare(String url, AjaxParams params) {
						if (showLoadingDlg) {
							// The dialog is dismissed in end().
							showCancelableLoadingProgress();
						}
					}

					@Override
					public void success(ResultDrawBooksDetail t) {
						if (t != null && t.getData() != null && t.getData().getList() != null) {
							Log.i(TAG, "getDrawBooksDetailData success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
							// An empty list does not move mCurrentPage back or forward; for
							// example, with mCurrentPage 3 and an empty page 4, it stays 3.
							if (t.getData().getList().size() > 0) {//若无数据，则依然当前页
								mCurrentPage = t.getPage();
							}
							updateUIByData(t, dataPage);
							// Only page 1 is cached, with 7200 as the lifetime argument to put.
							if (dataPage == 1) {
								if (t.getData().getList().size() > 0) {
									ApplicationHolder.getInstance().getACache().put(CACHE_KEY + mItem.getMsg_id() + "_" + dataPage, t, 7200);
									//下拉刷新至第一页，有数据，但是和上次的消息ID一样，说明没有最新消息
									if (mIsPullDownRefresh && mLatestId == t.getData().getList().get(0).getDubbing_id()) {
										Utilities.showShortToast(mContext, R.string.no_latest_message);
									}
									mLatestId = t.getData().getList().get(0).getDubbing_id();
								} else {
									// An empty page 1 drops the cached copy, so a later unforced
									// load cannot show the old list.
									ApplicationHolder.getInstance().getACache().remove(CACHE_KEY + mItem.getMsg_id() + "_" + dataPage);
								}
							}
						} else {
							Log.v(TAG, "getDrawBooksDetailData success, but data null");
						}
					}

					@Override
					public void failure(int retCode, AppException e) {
						Log.e(TAG, "getDrawBooksListData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
						Utilities.showShortToast(mContext, e.getErrorMessage());
					}

					@Override
					public void end() {
						// Ends the pull-to-refresh indicator and the loading dialog that prepare
						// may have opened.
						mListView.onRefreshComplete();
						dismissLoadingProgress();
					}
		});	
	}
	
	private void updateUIByData(ResultDrawBooksDetail t, int dataPage) {
		// A response is ignored entirely, list included, when it has no picbook_images.
		if (t != null && t.getData() != null && t.getData().getList() != null
				&& !Util.isNullOrNil(t.getData().getPicbook_images())) {
			
			// The list is replaced when the server reports page 1 or page 1 was requested;
			// otherwise the entries are appended.
			if (t.getPage() == 1 || dataPage == 1) {	//第一页，清空后重新展示
				if (t.getData().getList().size() == 0) {
					mTipTv.setVisibility(View.VISIBLE);
					mDetailRL.setVisibility(View.INVISIBLE);
				} else {
					mTipTv.setVisibility(View.GONE);
					mDetailRL.setVisibility(View.VISIBLE);
				}
				mAdapter.clear();
				// On the first page the flag is set either way. Later pages can only clear it; for
				// example, is_continue 1 on page 3 leaves it unchanged.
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
			mDubbingCountTv.setText(t.getData().getDubbing_count() + "");
			mAdapter.addData(t.getData().getList());
			mAdapter.setmImageUrls(t.getData().getPicbook_images());
			// Sorts the list returned by getDataSource by time after every load, so the newest
			// dubbings come first no matter which page they came from.
			List<ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing> list = mAdapter.getDataSource();
			Collections.sort(list, new TimeComparator());
			mAdapter.notifyDataSetChanged();
			
			// The "latest" tab is highlighted again because the list has just been time-sorted,
			// even if "hottest" was chosen before.
			mHotestTv.setTextColor(mContext.getResources().getColor(R.color.gray));
			mLatestTv.setTextColor(mContext.getResources().getColor(R.color.mediumblue));
		}
	}
	
	private void addListener() {
		findViewById(R.id.item_draw_books_dub_tv).setOnClickListener(this);
		findViewById(R.id.item_draw_books_look_tv).setOnClickListener(this);
		mHotestTv.setOnClickListener(this);
		mLatestTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//看范例
		if (v.getId() == R.id.item_draw_books_look_tv) {
			if (mItem != null) {
				if (mItem.getOriginal_dubbing_id() == 0) {	//等于0意味着不存在绘本范例
					Utilities.showShortToast(mContext, "该绘本没有范例录音");
				} else {
					Utilities.stopPlayMusic(mContext);//停止音频
					Intent intent = new Intent(mContext, LoadingImageActivity.class);
					// When every page image is already in the disk cache, the loading screen is
					// skipped and playback opens directly; the extras are the same either way.
					if (Utilities.isAllImageExistInDiskCache(mItem.getImage_url())) {
						intent = new Intent(mContext, DrawBooksDubbingShowActivity.class);
					}
					intent.putExtra("msg_id", mItem.getMsg_id());
					intent.putExtra("key_name", Util.nullAsNil(mItem.getBook_name()));
					intent.putExtra("image_urls", Util.nullAsNil(mItem.getImage_url()));
					// "texts" is passed through from this activity's own intent, with null turned
					// into an empty string.
					intent.putExtra("texts", Util.nullAsNil(getIntent().getStringExtra("texts")));
					intent.putExtra("dubbing_id", mItem.getOriginal_dubbing_id());
					intent.putExtra("item_1", mItem);
					intent.putExtra("is_jump_to_dubbing_page", false);
					mContext.startActivity(intent);
				}
			}	
		//我要配音
		} else if (v.getId() == R.id.item_draw_books_dub_tv) {
			// Dubbing is offered only when the book has image URLs.
			if (mItem != null && !Util.isNullOrNil(mItem.getImage_url())) {
				Utilities.stopPlayMusic(mContext);//停止音频
				Intent intent = new Intent(mContext, LoadingImageActivity.class);
				if (Utilities.isAllImageExistInDiskCache(mItem.getImage_url())) {
					intent = new Intent(mContext, DrawBooksDubbingActivity.class);
				}
				intent.putExtra("msg_id", mItem.getMsg_id());
				intent.putExtra("key_name", mItem.getBook_name());
				intent.putExtra("image_urls", mItem.getImage_url());
				intent.putExtra("texts", Util.nullAsNil(getIntent().getStringExtra("texts")));
				intent.putExtra("item_1", mItem);
				intent.putExtra("is_jump_to_dubbing_page", true);
				startActivityForResult(intent, REQUEST_CODE_UPLOAD);
			}
		//最热
		} else if (v.getId() == R.id.draw_books_detail_hotest_tv) {
			mHotestTv.setTextColor(mContext.getResources().getColor(R.color.mediumblue));
			mLatestTv.setTextColor(mContext.getResources().getColor(R.color.gray));
			List<ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing> list = mAdapter.getDataSource();
			// Sorts the loaded entries by play count in place; the next load sorts them by time
			// again.
			Collections.sort(list, new NumComparator());
			mAdapter.notifyDataSetChanged();
		//最新
		} else if (v.getId() == R.id.draw_books_detail_latest_tv) {
			mHotestTv.setTextColor(mContext.getResources().getColor(R.color.gray));
			mLatestTv.setTextColor(mContext.getResources().getColor(R.color.mediumblue));
			List<ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing> list = mAdapter.getDataSource();
			Collections.sort(list, new TimeComparator());
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A successful upload reloads page 1 without the dialog, then tells the app's other
            // screens, by a package-restricted broadcast, that the media changed.
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_UPLOAD) {
            	mIsPullDownRefresh = false;
        		getData(true, false, 1);

                Intent intent = new Intent("childedu.action.ACION_UPDATE_MEDIA_SHOW");
                intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                sendBroadcast(intent);
            }
    }
	
	@Override
	protected void onDestroy() {
		// Unregisters only when initView registered it, that is, when the book extra was present.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	/** 接收广播 */
	private class DubbingBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("childedu.action.ACTION_DUBBING_UPDATE")) {
				mIsPullDownRefresh = false;
				// Unlike onActivityResult, this reload shows the loading dialog.
				getData(true, true, 1);
				
				Intent intent0 = new Intent("childedu.action.ACION_UPDATE_MEDIA_SHOW");
				intent0.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
				sendBroadcast(intent0);
			}
		}
	}
	
	/** 按发布时间排序，越新的越靠前 */
	private class TimeComparator implements Comparator<ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing> {

		@Override
		public int compare(com.brilemex.child.entity.ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing lhs,
				com.brilemex.child.entity.ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing rhs) {
			// Sorts by add_time, largest first; for example, an add_time of 200 comes before 100,
			// and equal times keep their order.
			if (Long.valueOf(rhs.getAdd_time()).compareTo(Long.valueOf(lhs.getAdd_time())) > 0) {//rhs更大，顺序应该往上移动
				return 1;
			} else if (Long.valueOf(rhs.getAdd_time()).compareTo(Long.valueOf(lhs.getAdd_time())) < 0) {
				return -1;
			} else {
				return 0;
			}
		}
		
	}
	
	/** 按播放数排序，越多的越靠前 */
	private class NumComparator implements Comparator<ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing> {

		@Override
		public int compare(com.brilemex.child.entity.ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing lhs,
				com.brilemex.child.entity.ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing rhs) {
			// Sorts by play count, largest first; for example, 30 plays come before 5.
			if (Integer.valueOf(rhs.getPlay_count()).compareTo(Integer.valueOf(lhs.getPlay_count())) > 0) {//rhs更大，顺序应该往上移动
				return 1;
			} else if (Integer.valueOf(rhs.getPlay_count()).compareTo(Integer.valueOf(lhs.getPlay_count())) < 0) {
				return -1;
			} else {
				return 0;
			}
		}
	
	}
		
}

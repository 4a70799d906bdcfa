/*
 * Shows a paged, pull-to-refresh list of picture-book dubbing entries, either the user's own
 * ("flag_mine_dub") or search results ("flag_search"), as picked by the "get_personal" extra.
 * initView sets up the adapter and list, then posts the first load. getData requests a page and,
 * for the personal list, first paints any cached copy of it. success and updateUIByData share the
 * paging state: mCurrentPage, mHasNextPage and mLatestId decide what the next pull-up asks for,
 * whether it may run, and whether a pull-down brought anything new.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.DrawBooksAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooks;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class DrawBooksListActivity extends NewBaseActivity {
	private static final String TAG = "childedu.DrawBooksListActivity";
	/**
	 * Prefix joined with the page number; only page 1 of the personal list is ever written under
	 * it.
	 */
	private static final String CACHE_KEY_MINE_DUB = "cache_key_mine_dub_"; 

	private Context mContext;
	private PullToRefreshListView mListView;
	private TextView mTipTv;
	private DrawBooksAdapter mAdapter;

	private String mFlag;						//区分跳转过来的位置
	private int mLatestId;						//只记录第一页0号索引的分享id，不记录其他
	private int mCurrentPage = 1;
	private int mIsGetAll;
	private String mSearchStr = "";				//搜索关键字
	private boolean mIsPullDownRefresh;			//拖拽刷新？
	private boolean mHasNextPage = true;		//判断是否有下一页

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_draw_books_story_show;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getIntentValues();
		initView();
	}

	private void getIntentValues(){
		mFlag = getIntent().getStringExtra("get_personal");
		mSearchStr = Util.nullAsNil(getIntent().getStringExtra("item"));
		mIsGetAll = getIntent().getIntExtra("get_all", 0);
	}

	private void initView(){
		if(mFlag.equals("flag_mine_dub")){//查看个人主页上的绘本配音列表
			setHeaderTitle(R.string.mine_dub);
			mAdapter = new DrawBooksAdapter(mContext, false, false, 0);
		}else if(mFlag.equals("flag_search")){//点击搜索，进入搜索列表
			setHeaderTitle("\""+mSearchStr+"\" 搜索结果");
			mAdapter = new DrawBooksAdapter(mContext, true, false, 0);
			
			if(mIsGetAll == 1)	//搜索出全部
				setHeaderTitle(R.string.draw_books_story_show);

		}
		mTipTv = (TextView) findViewById(R.id.draw_books_story_show_tip_tv);
		mListView = (PullToRefreshListView) findViewById(R.id.draw_books_story_show_listview);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setAdapter(mAdapter);

		//把显示文字下移20dp，方便用户登录搜索按钮查看
		DisplayMetrics metrics = new DisplayMetrics();
		float scale = getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTipTv.getLayoutParams();
		// Converts 20dp to pixels with rounding, e.g. density 2.0 gives 20 * 2.0 + 0.5 = 40.5,
		// truncated to 40.
		params.topMargin = (int) (20 * scale +0.5);
		mTipTv.setLayoutParams(params);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// success() uses this flag to notice that a reload brought nothing new.
				mIsPullDownRefresh = true;
				mTipTv.setVisibility(View.GONE);
				getData(true, false, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsPullDownRefresh = false;
				// When no next page exists, getData is skipped, so onRefreshComplete must be
				// called here or the refresh indicator would stay visible; otherwise the page
				// after mCurrentPage is requested.
				MyHandlerThread.postToMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						if(mHasNextPage == false){	//近期无数据	把加载条隐藏
							mListView.onRefreshComplete();
							Utilities.showShortToast(mContext, R.string.class_album_is_last_page);
							return;
						}
						getData(true, false, mCurrentPage+1);
					}
				}, 50);

			}
		});

		MyHandlerThread.postToMainThread(new Runnable() {
			@Override
			public void run() {
				// The only call that allows the cache (forceRefresh false) and shows the blocking
				// dialog; both pull handlers force the network and rely on the list's own
				// indicator.
				getData(false, true, 1);
			}
		});
	}

	private void getData(final boolean forceRefresh, final boolean showLoadingDlg, final int dataPage){
		String get_personal = "0";
		if(mFlag.equals("flag_mine_dub")){
			get_personal = "1";
			ResultDrawBooks result = null;
			// A cache hit paints the page at once, but the network request below still runs and
			// repaints it; any exception while reading the cache is treated as a miss.
			try {
				result = (ResultDrawBooks) ApplicationHolder.getInstance().getACache().getAsObject(CACHE_KEY_MINE_DUB+dataPage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result!=null && result.getData()!=null && forceRefresh==false) {
				updateUIByData(result, dataPage);
				Log.v(TAG, "get data hit cache");
			}
		}

		Log.v(TAG, "get data from net");
		API.getDrawBooksListData(Utilities.getUtypeInSchool(mContext), get_personal, mSearchStr, dataPage, mIsGetAll, new CallBack<ResultDrawBooks>() {

			@Override
			public void prepare(String url, AjaxParams params) {
				if(showLoadingDlg){
					showCancelableLoadingProgress();
				}
			}

			@Override
			public void success(ResultDrawBooks t) {
				if(t!=null && t.getData()!=null){	///数据正确
					Log.i(TAG, "getDrawBooksListData success, page=%s, is_continue=%s", t.getPage(), t.getIs_continue());
					if(t.getData().size() > 0){
						// Only non-empty pages advance mCurrentPage, taking the page number the
						// server reports, so an empty reply makes the next pull-up ask for the
						// same page again.
						mCurrentPage = t.getPage();
					}
					updateUIByData(t, dataPage);

					if(t.getData().size() > 0 && dataPage == 1){
						//缓存第一页数据
						if(mFlag.equals("flag_mine_dub"))
							ApplicationHolder.getInstance().getACache().put(CACHE_KEY_MINE_DUB+dataPage, t, 60*120);

						// For a non-empty first page, the personal list is cached with a lifetime
						// of 60*120 = 7200. The top entry's msg_id is compared with mLatestId
						// before being stored, so a pull-down whose top entry is unchanged shows a
						// toast that nothing is new.
						if(mIsPullDownRefresh && mLatestId==t.getData().get(0).getMsg_id()){
							Utilities.showShortToast(mContext, R.string.no_latest_message);
						}
						mLatestId = t.getData().get(0).getMsg_id();
					}
				}else{
					Log.v(TAG, "getDrawBooksListData success, but data null");
				}
			}
			@Override
			public void failure(int retCode, AppException error) {
				Log.e(TAG, "getDrawBooksListData failure, code = "+error.getCode() +"; errormsg = "+error.getErrorMessage());
				Utilities.showShortToast(mContext, error.getErrorMessage());
			}

			@Override
			public void end() {
				mListView.onRefreshComplete();
				dismissLoadingProgress();
			}
		});
	}

	private void updateUIByData(ResultDrawBooks t, int dataPage){
		if(t!=null && t.getData()!=null){
			// A reply counts as the first page if either the server or the request says page 1. In
			// that case the empty-list tip is toggled, the adapter cleared and mHasNextPage set
			// from is_continue.
			if(t.getPage() == 1 || dataPage == 1){					//第一页
				if (t.getData().size() == 0) {
					mTipTv.setVisibility(View.VISIBLE);
				}else {
					mTipTv.setVisibility(View.GONE);
				}

				mAdapter.clear();

				if(t.getIs_continue() == 1){
					mHasNextPage = true;
				}else {
					mHasNextPage = false;
				}
			}
			else{
				// Later pages can only turn mHasNextPage off. For example, requesting page 2 and
				// getting is_continue 0 makes the next pull-up show the last-page toast instead of
				// sending a request.
				if(t.getIs_continue() == 0){
					mHasNextPage = false;
				}
			}
			mAdapter.addData(t.getData());
		}
	}

}

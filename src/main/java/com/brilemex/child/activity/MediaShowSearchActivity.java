/*
 * Runs a keyword search for picture books and shows the results in a list that cannot be pulled to
 * refresh. A button click trims and checks the keyword and then calls getData. getData makes one
 * API request for the first page, using type id "0" and the mIsGetAll flag. Its callback shows a
 * cancelable loading dialog in prepare, replaces the adapter contents on success, shows the error
 * text on failure, and closes the dialog in end.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.adapter.DrawBooksAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultDrawBooks;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class MediaShowSearchActivity extends NewBaseActivity{
	private static final String TAG = "childedu.MediaShowSearchActivity";
	
	private EditText mSearchEdt;
	private Button mSearchBtn;
	Context mContext = this;
	
	private TextView mTipTv;
	private PullToRefreshListView mListView;
	private DrawBooksAdapter mAdapter;
	
	private int mIsGetAll = 0;//是否获取全部数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	private void init() {
		setHeaderTitle("绘本搜索");
		mSearchEdt = (EditText) findViewById(R.id.draw_books_story_show_search_et);
		mSearchBtn = (Button) findViewById(R.id.draw_books_story_show_search_btn);
		mTipTv = (TextView) findViewById(R.id.draw_books_story_show_tip_tv);
		mListView = (PullToRefreshListView) findViewById(R.id.draw_books_story_show_listview);
		
		// With pull-to-refresh disabled, the list changes only when the search button is pressed.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mAdapter = new DrawBooksAdapter(this, true, true, 0);
		mListView.setAdapter(mAdapter);
		
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first makes whitespace-only input count as empty, so it shows the
				// keyword prompt and no request is sent.
				String mSearchStr = mSearchEdt.getText().toString().trim();
				if(Util.isNullOrNil(mSearchStr)){
					Utilities.showShortToast(mContext, "请输入关键字！");
				}else {
					getData(true, true, mSearchStr);
				}
			}
		});
	}
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_media_show_search;
	}
	
	private void getData(boolean forceRefresh, final boolean showLoadingDlg, String mSearchStr) {
		Log.v(TAG, "get data from net");
		String mTypeId = "0";
		
		// Always asks for page 1 and never for later pages, so each search shows just one page of
		// results.
		API.getDrawBooksListData(Utilities.getUtypeInSchool(this), mTypeId, mSearchStr, 1, mIsGetAll, new CallBack<ResultDrawBooks>() {
			
			@Override
			public void prepare(String url, AjaxParams params) {
				if(showLoadingDlg) {
					showCancelableLoadingProgress();
				}
			}

			@Override
			public void success(ResultDrawBooks t) {
				// A null body or null list leaves the previous results and the tip visibility as
				// they were.
				if(t == null || t.getData() == null){
					Log.v(TAG, "getDrawBooksListData success, but data null");
					return;
				}
				Log.i(TAG, "getDrawBooksListData success, page=%s", t.getPage());
				updateUIByData(t);
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "getDrawBooksListData failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}

			@Override
			public void end() {
				mListView.onRefreshComplete();
				// Runs in end, so the dialog is dismissed whether the request succeeds or fails.
				dismissLoadingProgress();
			}
		});
	}
	
	private void updateUIByData(ResultDrawBooks t) {
		if(t == null || t.getData() == null){
			return;
		}
		// An empty list still falls through to clear, so the results of the previous search
		// disappear and only the tip is shown.
		if(t.getData().size() == 0){
			//数据为空
			mTipTv.setVisibility(View.VISIBLE);
		} else {
			mTipTv.setVisibility(View.GONE);
		}
		
		// Clearing before adding makes each search replace the list rather than append to it.
		mAdapter.clear();
		mAdapter.addData(t.getData());
	}
}

/*
 * Shows the discover screen: a pull-to-refresh list backed by DiscoverListAdapter, plus five entry
 * rows that each open a list activity with a numeric module_code. The fragment also pauses and
 * restarts an auto-paging component that the adapter exposes through getPageAutoChangeListener.
 * That listener is looked up lazily and cached in a field. It is stopped when the fragment stops
 * or is hidden, and restarted when it is shown again or resumed after a stop.
 */
package com.brilemex.child.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brilemex.child.R;
import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.reg.SignActivity;
import com.brilemex.child.adapter.DiscoverListAdapter;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DiscoverFragment_bak extends Fragment {
	private static final String TAG = "DiscoverFragment";
	private RelativeLayout layout;
	private PullToRefreshListView listView;
	private RelativeLayout layoutHot;// 热门
	private RelativeLayout layoutRecom;// 推荐
	private RelativeLayout layoutPic;// 图
	private RelativeLayout layoutExpert;// 专家
	private RelativeLayout layoutNear;// 附近
	
	/**
	 * Taken from the adapter on first need; if the adapter returns null the field stays null, so
	 * every use is null-checked and the lookup is retried on the next call.
	 */
	private PageAutoChangeListener pageAutoChangeListener;
	/**
	 * Set by onStop and cleared by onResume, so only a resume that follows a stop restarts paging;
	 * the first resume after creation leaves it alone.
	 */
	private boolean isNotFirstResume = false;
	
	private DiscoverListAdapter adapter;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout =  (RelativeLayout) inflater.inflate(R.layout.fragment_discover, null);
		listView = (PullToRefreshListView) layout.findViewById(R.id.list_discover);
		layoutHot = (RelativeLayout)layout.findViewById(R.id.layout_disc_hot);
		layoutRecom = (RelativeLayout)layout.findViewById(R.id.layout_disc_recomm);
		layoutPic = (RelativeLayout)layout.findViewById(R.id.layout_disc_pic);
		layoutExpert = (RelativeLayout)layout.findViewById(R.id.layout_disc_expert);
		layoutNear = (RelativeLayout)layout.findViewById(R.id.layout_disc_near);
		
		adapter = new DiscoverListAdapter(this.getActivity());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down refresh swaps in a fresh adapter rather than reloading the old one,
				// then posts the end of the refresh indicator to run 1000 ms later.
				adapter = new DiscoverListAdapter(DiscoverFragment_bak.this.getActivity());
				listView.setAdapter(adapter);
				listView.postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                	listView.onRefreshComplete();
	                }
	            }, 1000);
			}

			// Pull-up is accepted by the listener but does nothing.
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {	
			}
		});
		
		initLayoutClick();
		
		return layout;
	}
	private void initLayoutClick(){
		layoutHot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DiscoverFragment_bak.this.getActivity(), CommonCardListActivity.class);
				// Codes per row: hot 30, recommended 32 and pictures 31 go to
				// CommonCardListActivity; experts 33 and nearby 34 go to CommonListActivity.
				i.putExtra("module_code", 30);
				DiscoverFragment_bak.this.getActivity().startActivity(i);
			}
		});
		layoutRecom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DiscoverFragment_bak.this.getActivity(), CommonCardListActivity.class);
				i.putExtra("module_code", 32);
				DiscoverFragment_bak.this.getActivity().startActivity(i);
			}
		});
		layoutPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DiscoverFragment_bak.this.getActivity(), CommonCardListActivity.class);
				i.putExtra("module_code", 31);// 图
				DiscoverFragment_bak.this.getActivity().startActivity(i);
			}
		});
		layoutExpert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(DiscoverFragment_bak.this.getActivity(), CommonListActivity.class);
				i.putExtra("module_code", 33);
				DiscoverFragment_bak.this.getActivity().startActivity(i);
			}
		});
		layoutNear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nearby needs a login: without one it only sends the
				// show_linshiRegBroadcastReceiver broadcast for whatever receiver listens for it,
				// and with one it opens the list with code 34.
				if(!Utilities.getLoginStatus(DiscoverFragment_bak.this.getActivity())) {// 没有登录
					DiscoverFragment_bak.this.getActivity().sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				} else if(Utilities.getLoginStatus(DiscoverFragment_bak.this.getActivity())) {// 登录
					Intent i = new Intent(DiscoverFragment_bak.this.getActivity(), CommonListActivity.class);
					i.putExtra("module_code", 34);
					DiscoverFragment_bak.this.getActivity().startActivity(i);
				}
				else {
					Utilities.showShortToast(DiscoverFragment_bak.this.getActivity(), DiscoverFragment_bak.this.getActivity().getString(R.string.need_login_first));
					DiscoverFragment_bak.this.getActivity().startActivity(new Intent(DiscoverFragment_bak.this.getActivity(),SignActivity.class));
				}
			}
		});
	}

	@Override
	public void onResume() {
		Log.e(TAG, TAG+" " + " onResume");
		super.onResume();
		// The flag is cleared at once, so a second resume without a stop in between does not call
		// startChange again.
		if(isNotFirstResume) {
			isNotFirstResume = false;
			if(pageAutoChangeListener == null) {
				pageAutoChangeListener = adapter.getPageAutoChangeListener();
			}
			if(pageAutoChangeListener != null) {
				pageAutoChangeListener.startChange();
				Log.e(TAG, " listener.startChange success");
			} else {
				Log.e(TAG, " listener.startChange failure");
			}
		}
	}
	
	@Override
	public void onStop() {
		// The flag is set before stopping so the next onResume knows to restart paging; the
		// adapter check covers a stop when no adapter was ever created.
		isNotFirstResume = true;
		Log.e(TAG, TAG+" " + " onStop");
		if(pageAutoChangeListener == null && adapter != null) {
			pageAutoChangeListener = adapter.getPageAutoChangeListener();
		}
		if(pageAutoChangeListener != null) {
			pageAutoChangeListener.stopChange();
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, TAG+" " + " onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean h) {
		Log.e(TAG, "onHiddenChanged:" + h);
		// h is true when the fragment becomes hidden; paging then stops, and showing it again
		// restarts it the same way onResume does, logging whether a listener was found.
		if(h){ // 隐藏
			Log.e(TAG, " listener.stopChange()");
			if(pageAutoChangeListener == null) {
				pageAutoChangeListener = adapter.getPageAutoChangeListener();
			}
			if(pageAutoChangeListener != null) {
				pageAutoChangeListener.stopChange();
			}
			
		} else {
			Log.e(TAG, " listener.startChange()");
			if(pageAutoChangeListener == null) {
				pageAutoChangeListener = adapter.getPageAutoChangeListener();
			}
			if(pageAutoChangeListener != null) {
				pageAutoChangeListener.startChange();
				Log.e(TAG, " listener.startChange success");
			} else {
				Log.e(TAG, " listener.startChange failure");
			}
		}
		super.onHiddenChanged(h);
	}
}

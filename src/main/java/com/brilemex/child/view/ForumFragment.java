/*
 * Shows the forum home screen: a four-page ViewPager switched by a radio-button bar with a sliding
 * cursor image, plus a pull-to-refresh post list with a header button bar and an auto-scrolling ad
 * header. onCreateView inflates the layout, finds the views and wires the buttons and pages. It
 * may also forward a push-launched post to the detail screen or broadcast a request for the daily
 * score popup. Post and ad data arrive through ForumBusiness callbacks, and the post JSON is
 * turned into a ForumList on a background AsyncTask and shown through HomeListAdapter. Ad paging
 * is started and stopped on resume, stop and visibility changes, and the score receiver is
 * registered in onCreateView and unregistered in onDestroy.
 */
package com.brilemex.child.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.ForumExpandListActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.adapter.home.ForumViewPagerAdapter;
import com.brilemex.child.adapter.home.HomeListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ForumList;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.builder.ForumScrollAdBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumFragment extends Fragment {
	public static final String TAG = "ForumFragment";

	private HeadBtnGroupBar headBtnGroupBar;
	private PullToRefreshListView listView;
	protected ImageView plusButton;
	protected ImageView searchButton;
	private LinearLayout layout_2;
	private Context context;
	private ForumBusiness forumBusiness;
	private boolean isFirstLoading = true;
	private boolean isFirstInit = true;
	/**
	 * Forum id whose posts initForumData requests; "0" matches the fid of the extra first button
	 * that additionJson puts in front of the server's guide list, and a head-bar click replaces
	 * it.
	 */
	private String currentFid = "0";
	private LinearLayout footerLayout;
	private TextView tvFooter;
	private PageAutoChangeListener pageAutoChangeListener;
	private ForumScrollAdBuilder forumScrollAdBuilder;
	/**
	 * Time in milliseconds of the last accepted pull-down refresh, used for the two-second
	 * throttle.
	 */
	private long lastRefreshTime = 0;
	private LayoutInflater inflater;
	private ViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private RadioGroup radioGroup;
	private RadioButton ra_retie, ra_newtie, ra_huati, ra_lanmu;
	private TextView t1, t2, t3;
	private ImageView cursor;
	private ImageView cursor2;
	private ImageView cursor3;
	private ImageView cursor4;// 动画图片
	private TranslateAnimation animation;
	/**
	 * Horizontal shift applied to the cursor's image matrix, which is half the space left when
	 * line_curve is narrower than the screen.
	 */
	float cursorOffset;
	int screenWidth;
	private LinearLayout line_curve;
	private ForumViewPagerAdapter forumViewPagerAdapter;
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	int cursorWidth = 0;
	int lineWidth = 0;
	/**
	 * Width of one of the four tabs; a page index times this value is the cursor's x position in
	 * the slide animation.
	 */
	int tabWidth = 0;
	float[] matrixValues = new float[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Registered before the push check below, so the broadcast that may be sent there already
		// has a receiver.
		initScore();
		// ***********积分弹窗************//
		boolean isBaiduPush = getActivity().getIntent().getBooleanExtra(
				"baidupush", false);
		final Intent intent = new Intent(getActivity(), ForumDetailActivity.class);

		SharedPreferences preferences = getActivity()
				.getSharedPreferences("推送", 0);
		// The flag is cleared as soon as it is seen, so this branch runs only once per launch that
		// set it.
		if (preferences.getBoolean("推送是否", false)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("推送是否", false);
			editor.commit();
			getActivity().moveTaskToBack(false);
			// For a push launch the tid and fid extras are copied onto the detail intent;
			// CLEAR_TOP brings an already running detail activity forward and closes the
			// activities above it.
			if (isBaiduPush == true) {// 百度推送过来的主帖
				String tid = getActivity().getIntent().getStringExtra("tid");
				String fid = getActivity().getIntent().getStringExtra("fid");
				intent.putExtra("tid", tid);
				intent.putExtra("fid", fid);
				intent.putExtra("baidupush", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Log.e(TAG, "——————————开始推送跳转——————————————，tid:" + tid);
				startActivity(intent);
			} else {// 桌面图标默认
				// Without a push, the score popup request goes out as a broadcast that
				// ScoreBroadcastReceiver handles.
				Intent iShow = new Intent("show_ScoreAvatarAlert");
				if (getActivity() != null) {
					getActivity().sendBroadcast(iShow);
				}
			}
		}

		// ***********积分弹窗结束************//
		findViewById();

		initTopBtn();
		initForumBtn();
		initViewPage();
		return layout_2;
	}

	/**************** 初始化积分弹窗 **************/
	private ScoreBroadcastReceiver scoreBroadcastReceiver;
	
	/**
	 * The receiver is tied to the host activity rather than the fragment, and onDestroy
	 * unregisters it.
	 */
	private void initScore() {
		// 注册积分弹框广播
		scoreBroadcastReceiver = new ScoreBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("show_ScoreAvatarAlert");// 积分弹窗
		getActivity().registerReceiver(scoreBroadcastReceiver, filter);

	}

	/************************** 广播接收 ***********************************/
	class ScoreBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "收到广播——————————————:积分弹窗的广播,"
					+ Utilities.getLoginStatus(getActivity()));
			// Shows the popup only for a logged-in user; showDialog itself limits it to once per
			// user and day.
			if (Utilities.getLoginStatus(getActivity())) {
				showDialog();
			}
		}

	}

	/*
	 * 初始化顶部的切换按钮
	 */
	private void initTopBtn() {
		// Maps the checked button to page 0 to 3 and moves the pager, which in turn fires
		// onPageSelected and the cursor animation.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id that matches none of the four buttons falls back to page 0.
				int currentPage = 0;
				if (checkedId == ra_retie.getId()) {
					currentPage = 0;
				} else if (checkedId == ra_newtie.getId()) {
					currentPage = 1;
				} else if (checkedId == ra_huati.getId()) {
					currentPage = 2;
				} else if (checkedId == ra_lanmu.getId()) {
					currentPage = 3;
				}
				mPager.setCurrentItem(currentPage);
			}
		});
	}

	private void initViewPage() {
		InitImageView();
		InitViewPager();
	}

	/**
	 * 初始化动画
	 */
	private void InitImageView() {
		Log.e(TAG, "动画错位可能是它给重新初始化了");
		line_curve = (LinearLayout) layout_2.findViewById(R.id.line_curve);
		cursor = (ImageView) layout_2.findViewById(R.id.cursor);

		cursor2 = (ImageView) layout_2.findViewById(R.id.cursor2);
		cursor3 = (ImageView) layout_2.findViewById(R.id.cursor3);
		cursor4 = (ImageView) layout_2.findViewById(R.id.cursor4);

		ViewTreeObserver vto = line_curve.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// 这个时候想要获得控件的宽和高 都为0，因为measure过程没有结束。在ViewTreeObserver观察者模式中，视图树发生变化就会调用其中的回调方法
				lineWidth = line_curve.getWidth();
				// 划分四份，每份里面包含一个button
				tabWidth = lineWidth / 4;// 获取线条的长度，再除以导航按钮总数，
				WindowManager wm = getActivity().getWindowManager();
				screenWidth = wm.getDefaultDisplay().getWidth();
				cursorOffset = (screenWidth - lineWidth) / 2;

				Matrix matrix = new Matrix();
				matrix.postTranslate(cursorOffset, 0);
				cursor.setImageMatrix(matrix);// 设置动画初始位置
				// Returning true lets the current draw pass go ahead.
				return true;
			}
		});
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		// The order of the four inflated pages is the index used by the radio mapping, setPagenum
		// and the jumps to page 3.
		mPager = (ViewPager) layout_2.findViewById(R.id.vPager);// 找到viewpage
		listViews = new ArrayList<View>();
		listViews.add(inflater.inflate(R.layout.view_viewpage_lay1, null));// 添加到集合
		listViews.add(inflater.inflate(R.layout.view_viewpage_lay2, null));// 添加到集合
		listViews.add(inflater.inflate(R.layout.view_viewpage_lay3, null));// 添加到集合
		listViews.add(inflater.inflate(R.layout.view_viewpage_lay4, null));// 添加到集合
		// 适配器设置
		forumViewPagerAdapter = new ForumViewPagerAdapter(getActivity(),
				mPager, listViews);
		mPager.setAdapter(forumViewPagerAdapter);
		mPager.setCurrentItem(0);
		// Checking the first button fires the radio listener from initTopBtn, which calls mPager,
		// so mPager must already be assigned at this point.
		ra_retie.setChecked(true);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置监听事件

	}

	/**
	 * Checks the button for page n so the bar follows swipes; values outside 0 to 3 change
	 * nothing.
	 */
	public void setPagenum(int n) {
		switch (n) {
		case 0:
			ra_retie.setChecked(true);
			break;
		case 1:
			ra_newtie.setChecked(true);
			break;
		case 2:
			ra_huati.setChecked(true);
			break;
		case 3:
			ra_lanmu.setChecked(true);
			break;
		}
	}

	/**
	 * viewpage监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int arg0) {
			// The deltas are measured from the cursor's laid-out position, which never moves, so
			// absolute from and to values are used: with tabWidth 250, going from page 1 to page 3
			// slides from 250 to 750.
			animation = new TranslateAnimation(
			// 移动的位置是tab的长度，根据按钮的多少调整
					tabWidth * currIndex, tabWidth * arg0, 0, 0);
			// Updated only after the animation is built, because its start point needs the old
			// index.
			currIndex = arg0;
			// Keeps the cursor drawn at its end position after the 200 ms slide, since the view
			// itself is not relocated.
			animation.setFillAfter(true);
			animation.setDuration(200);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					Log.e(TAG, "onAnimationStart: f:" + tabWidth * currIndex
							+ ",t:" + tabWidth * arg0);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.e(TAG, "onAnimationEnd: f:" + tabWidth * currIndex
							+ ",t:" + tabWidth * arg0);
				}
			});
			cursor.startAnimation(animation);
			// Brings the radio bar in line when the page changed by swiping rather than by a
			// button.
			setPagenum(arg0);
		}
	}

	private void findViewById() {
		forumBusiness = new ForumBusiness(getActivity());
		// layout_2 is the view returned from onCreateView, and every later view lookup searches
		// inside it.
		layout_2 = (LinearLayout) inflater.inflate(R.layout.fragment_new_forum,
				null);

		headBtnGroupBar = (HeadBtnGroupBar) layout_2
				.findViewById(R.id.layout_home_forum_headbar_group);
		listView = (PullToRefreshListView) layout_2
				.findViewById(R.id.list_forum_list);
		plusButton = (ImageView) layout_2.findViewById(R.id.tv_home_forum_plus);
		searchButton = (ImageView) layout_2
				.findViewById(R.id.tv_home_forum_search);
		// Inflated apart from the main layout; initForumData adds it to the list only after a
		// successful load.
		footerLayout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.view_fragment_forum_list_footer, null);
		tvFooter = (TextView) footerLayout
				.findViewById(R.id.tv_fragment_forum_list_footer);

		// 初始化顶部的改变页数按钮
		radioGroup = (RadioGroup) layout_2
				.findViewById(R.id.ra_group_forum_top);
		ra_retie = (RadioButton) layout_2
				.findViewById(R.id.ra_group_forum_top_rbtn_retie);// 热帖
		ra_newtie = (RadioButton) layout_2
				.findViewById(R.id.ra_group_forum_top_rbtn_newtie);
		ra_huati = (RadioButton) layout_2
				.findViewById(R.id.ra_group_forum_top_rbtn_huati);
		ra_huati.setText("话题");
		ra_lanmu = (RadioButton) layout_2
				.findViewById(R.id.ra_group_forum_top_rbtn_lanmu);
	}

	private void initListView() {
		lastRefreshTime = System.currentTimeMillis();
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(false);
			}
		}, 200);
		initForumData(false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "触发下拉");
				long currentRefreshTime = System.currentTimeMillis();
				if (currentRefreshTime - lastRefreshTime > 2 * 1000) {
					Log.e(TAG, "大于两秒，加载网络版本");
					initForumData(true);
					lastRefreshTime = currentRefreshTime;
				} else {
					Log.e(TAG, "不足两秒，取消加载框");
					onRefreshComplete();
				}
				
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		Log.e(TAG, "setRefreshing");
	}

	private void initForumBtn() {
		// For a logged-in user the footer text and the plus button both open goAddForum; without
		// login they broadcast the show_linshiRegBroadcastReceiver action instead.
		tvFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utilities.getLoginStatus(getActivity())) {
					getActivity().sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				} else {
					if(Utilities.getLoginStatus(getActivity())==false){
						ApplicationHolder.getInstance().getIApp().goToSignActivity(getActivity(), new Intent());
						Utilities.showLongToast(getActivity(), getString(R.string.need_login_first));
					}else{
						goAddForum();
					}
				}

			}
		});
		plusButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utilities.getLoginStatus(getActivity())) {
					getActivity().sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
				} else {
					if(Utilities.getLoginStatus(getActivity())==false){
						ApplicationHolder.getInstance().getIApp().goToSignActivity(getActivity(), new Intent());
						Utilities.showLongToast(getActivity(), getString(R.string.need_login_first));
					}else{
						goAddForum();
					}
				}

			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goSearchForum();
			}
		});
	}

	/**
	 * Requests the posts of currentFid; every one of the three callbacks ends the pull-to-refresh
	 * indicator.
	 */
	private void initForumData(boolean isNetWorkFirst) {
		forumBusiness.getForumPageData(currentFid, isNetWorkFirst,
				new DataResponseCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						// Ended before parsing, so the indicator stops even if the JSON below
						// throws.
						onRefreshComplete();
						
						Log.e("childedu.DataResponseCallBack", "childedu.DataResponseCallBack:json:" + json);
						try {
							// Expects inf with guide and posts arrays; a missing key throws
							// JSONException, which is printed, and the list stays as it was.
							JSONObject inf = json.getJSONObject("inf");
							JSONArray guide = inf.getJSONArray("guide");
							inf.getJSONArray("posts");
							// 初始化第一屏东西
							if (isFirstInit) {
								// Cleared at once, so the head bar, its click listener and the ad
								// header are built on the first successful load only; later loads
								// just refresh the list.
								isFirstInit = false;
								// 获取屏幕宽高
								DisplayMetrics dm = new DisplayMetrics();
								getActivity().getWindowManager()
										.getDefaultDisplay().getMetrics(dm);
								int screenWidth = dm.widthPixels;
								// 45 dp converted to pixels with rounding: density 3 gives 135, so
								// a 1080 px screen leaves 945 px for the head bar.
								int addimgWidth = (int) (45 * dm.density + 0.5f);
								headBtnGroupBar
										.setLayoutParams(new RelativeLayout.LayoutParams(
												screenWidth - addimgWidth,
												ViewGroup.LayoutParams.MATCH_PARENT));
								headBtnGroupBar.setData(screenWidth
										- addimgWidth, additionJson(guide));
								initHeadBtnListener();
								// 初始化论坛滚动广告
								forumScrollAdBuilder = new ForumScrollAdBuilder(
										getActivity());
								// Must come after the builder is created, because its success
								// callback writes into forumScrollAdBuilder.
								initViewpagerWithDotBuilder();
								// Kept as the auto-change listener so the lifecycle methods can
								// start and stop the ad paging; it is null until this first load.
								pageAutoChangeListener = forumScrollAdBuilder;
								listView.getRefreshableView().addHeaderView(
										forumScrollAdBuilder.getView());
							}

							// Adds the footer only while the list has none, so repeated loads
							// never stack footers; later loads just make it visible.
							if (listView.getRefreshableView().getFooterViewsCount() == 0) {
								listView.getRefreshableView().addFooterView(
										footerLayout);
							} else {
								footerLayout.setVisibility(View.VISIBLE);
							}

							Log.e("childedu.DataResponseCallBack", "----------listView.getRefreshableView().getFooterViewsCount()----------"+listView.getRefreshableView().getFooterViewsCount());
							// The fastjson conversion of inf into a ForumList runs in
							// doInBackground, off the UI thread; onPostExecute then runs on the UI
							// thread and replaces the list adapter with a new HomeListAdapter.
							AsyncTask<JSONObject, Void, ForumList> jsonParser = new AsyncTask<JSONObject, Void, ForumList>() {
								@Override
								protected ForumList doInBackground(JSONObject... params) {
									return parseForumList(params);
								}

								@Override
								protected void onPostExecute(ForumList forumList) {
									updateList(forumList);
								}

								protected ForumList parseForumList(
										JSONObject... params) {
									return JSON.parseObject(
											params[0].toString(),
											ForumList.class);
								}

								protected void updateList(
										ForumList forumList) {
									super.onPostExecute(forumList);
									listView.setAdapter(new HomeListAdapter(
											getActivity(), forumList));
								}
							};
							jsonParser.execute(inf);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onNetworkError(Context context) {
						super.onNetworkError(context);
						onRefreshComplete();
					}
					
					@Override
					public void onServerError(Context context, JSONObject json) {
						super.onServerError(context, json);
						onRefreshComplete();
					}
					
				});
	}

	/**
	 * Loads the ads in a separate request; only success is handled, passing inf.ads to the
	 * builder, while network and server errors are ignored here.
	 */
	private void initViewpagerWithDotBuilder() {
		forumBusiness.getForumAd(new DataResponseCallBack() {

			@Override
			public void onSuccess(JSONObject json) {
				try {
					Log.d("childedu.DataResponseCallBack", "getForumAd : %s", json.toString());
					JSONObject inf = json.getJSONObject("inf");
					forumScrollAdBuilder.loadData(inf.getJSONArray("ads"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNetworkError(Context context) {

			}

			@Override
			public void onServerError(Context context, JSONObject json) {

			}

		});
	}

	/**
	 * A head-bar click switches currentFid, shows the refresh indicator after 200 ms and reloads
	 * the posts with isNetWorkFirst false.
	 */
	private void initHeadBtnListener() {
		headBtnGroupBar
				.setItemClickListener(new HeadBtnGroupBar.ItemClickListener() {

					@Override
					public void onclick(String fid) {
						currentFid = fid;
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setRefreshing();
							}
						}, 200);
						initForumData(false);
					}
				});
	}

	/**
	 * 添加论坛成功返回后，刷新热帖
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "添加论坛，fragment刷新onActivityResult resultCode="
				+ resultCode);
		// 75 is the request code goAddForum uses; after a successful add the pager jumps to the
		// fourth page and its adapter reloads with network-first set.
		if (resultCode == Activity.RESULT_OK && requestCode == 75) {
			mPager.setCurrentItem(3);
			forumViewPagerAdapter.initForumData(true);
		}
	}

	/**
	 * 实现接口刷新热帖
	 */
	public void forumPager() {
		// Same action as a successful add result, but reachable from outside the fragment.
		mPager.setCurrentItem(3);// 跳到第四页
		forumViewPagerAdapter.initForumData(true);
	}

	/**
	 * Builds the head-bar data as a new array: first an entry with fid 0 and the index button
	 * label, then every guide entry in order, so two guide entries yield three buttons. A
	 * JSONException stops the copy and returns what was added so far.
	 */
	private JSONArray additionJson(JSONArray guide) {
		Log.e(TAG, "构建顶部按钮：" + guide);
		JSONObject json = new JSONObject();
		JSONArray newArray = new JSONArray();
		try {
			json.put("fid", 0);
			json.put("name", getActivity().getString(R.string.index_forum_top_btn));
			newArray.put(json);
			int length = guide.length();
			for (int i = 0; i < length; i++) {
				newArray.put(guide.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newArray;
	}

	/************************** 完成刷新 ***********************************/
	private void onRefreshComplete() {
		// Posted to the list's queue, so it runs on the UI thread 200 ms later.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 200);
	}
	
	@Override
	public void onResume() {

		// Restarts ad paging when the fragment resumes; the listener is null before the first
		// successful load.
		if (pageAutoChangeListener != null) {
			pageAutoChangeListener.startChange();
		}
		
		Log.e(TAG, "forum fragment onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		
		Log.e(TAG, "forum fragment onStop");
		if (pageAutoChangeListener != null) {
			pageAutoChangeListener.stopChange();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		
		Log.e(TAG, "forum fragment onDestroy");
		// Pairs with the registration in initScore.
		getActivity().unregisterReceiver(scoreBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		Log.e(TAG, "onHiddenChanged:"+hidden);
		// A hidden fragment stops the ad paging and a shown one restarts it.
		if (hidden) {
			Log.e(TAG,
					" listener.stopChange()");
			if (pageAutoChangeListener != null) {
				pageAutoChangeListener.stopChange();
			}
		}else {
			Log.e(TAG,
					" listener.startChange()");
			if (pageAutoChangeListener != null) {
				pageAutoChangeListener.startChange();
			}
		}
		// Runs on every show for a logged-in user. Only the per-day key inside showDialog keeps
		// the popup from repeating.
		if (!hidden && Utilities.getLoginStatus(getActivity())) {
			showDialog();
		}
		super.onHiddenChanged(hidden);
	}

	/**************** 积分弹窗 **********************/
	private void showDialog() {
		isFirstLoading = false;
		int drawableInt = R.drawable.iv_score_bg;
		// The date is read in the zone named GMT+8, so the day boundary does not follow the
		// device's zone.
		Time time = new Time("GMT+8");
		time.setToNow();
		int year = time.year;
		// Time.month counts from 0; the uid, an underscore and the year, month and day joined
		// without separators form the per-day key.
		int month = time.month;
		int day = time.monthDay;
		SharedPreferences sp = getActivity().getSharedPreferences(
				"日期", 0);
		// The default value stands for no entry yet for this user and date; any stored value means
		// the popup was already shown that day.
		String isFirst = sp.getString(Utilities.getMemberInfoFromSharedPreferences(getActivity()).uid + "_"
				+ year + month + day, "没有当天登录积分");
		if (isFirst.equals("没有当天登录积分")) {
			final ScoreDialogFragment mDialog = ScoreDialogFragment
					.newInstance(drawableInt);
			mDialog.show(getFragmentManager(), "dialog");
			if (getActivity() != null) {
				// 保存状态box中
				SharedPreferences.Editor editor = sp.edit();
				// Written right after showing, so later calls on the same day, such as from
				// onHiddenChanged, find the key and skip the popup.
				editor.putString(Utilities.getMemberInfoFromSharedPreferences(getActivity()).uid + "_" + year
						+ month + day, "当天登录积分判断");
				editor.commit();
				// 4秒自动消失
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mDialog.isAdded()) {
							mDialog.dismissAllowingStateLoss();
						}
					}
				}, 4000);
			}
		}
	}

	/************************** 积分弹窗结束 **********************************/

	public void goAddForum() {
		Intent i = new Intent(getActivity(), ForumExpandListActivity.class);
		i.putExtra("module_code", "00007");
		// Started for a result with request code 75, which onActivityResult checks before
		// refreshing the fourth page.
		startActivityForResult(i, 75);
	}

	private void goSearchForum() {
		Intent i = new Intent(getActivity(), ForumSearchActivity.class);
		startActivity(i);
	}
}

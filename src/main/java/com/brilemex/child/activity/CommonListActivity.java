/*
 * Shows one of several paged lists on a pull-to-refresh list view: gallery, forum members,
 * followings, followers, block list, experts, nearby users, private messages, notices, feed or
 * member search. The list is picked by the "module_code" int extra of the starting intent.
 * showContent maps that code to a title and a business-class request. Each success callback either
 * builds a new adapter (page 1, or no adapter yet) or appends rows through dataAppendToAdapter;
 * mAdapter, mIndexPage and the two empty-state text views are shared by all of them. For nearby
 * users, a Baidu LocationClient is started and a broadcast carrying longitude and latitude must
 * arrive before page 1 is requested. Back navigation returns mFlag to the caller.
 */
package com.brilemex.child.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.MineBlackListAdapter;
import com.brilemex.child.adapter.MineFansListAdapter;
import com.brilemex.child.adapter.MineFeedAdapter;
import com.brilemex.child.adapter.MineGalleryListAdapter;
import com.brilemex.child.adapter.MineNotifyAdapter;
import com.brilemex.child.adapter.MinePmListAdapter;
import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:我的相册/我的关注/我的粉丝
 *
 */
public class CommonListActivity extends NewBaseActivity {
	/**
	 * Log tag used by the pull-down and location messages.
	 */
	private static final String TAG = "childedu.CommonListActivity";
	private TextView mTitleTv;

	/**
	 * Pulls at both ends are enabled in onCreate: pull-down reloads page 1 and pull-up asks for
	 * mIndexPage.
	 */
	private PullToRefreshListView mListView;	
	/**
	 * Inline message view for "no items" and "no more items" texts, used by the gallery, private
	 * message, notice, feed and nearby branches.
	 */
	private TextView mListNothingTv;	
	private ForumBusiness mForumBusiness;
	/**
	 * Shared by every module; it stays null until a first page with items arrives. It is replaced
	 * on page 1, and later pages append to its jsonArray.
	 */
	private CommonListAdapter mAdapter;

	/**
	 * Next page to ask for on pull-up. It starts at 1, is reset to 1 by a pull-down when it is
	 * above 1, and is advanced by success callbacks.
	 */
	private int mIndexPage = 1;
	private MineBusiness mMineBusiness;
	/**
	 * It is hidden before each request and shown again on an error or an empty first page; network
	 * errors also give it a no-network text.
	 */
	private TextView mNoneTv;//当获取列表为空时显示
	//筛选
	private Button bmRightBtn;
	/**
	 * The starting intent, read again on every showContent call, so the module code and extras
	 * stay the same for the activity's life.
	 */
	private Intent mIntent;
	//获取当前位置
	private DiscoverBusiness mDiscoverbusiness;
	/**
	 * Non-null only while waiting for a location broadcast; the receiver clears it after handling
	 * one.
	 */
	private BroadcastReceiver mBroadcastReceiver;//广播接收者
	/**
	 * Created and given its listener in onCreate, started by requestLocationInfo and stopped by
	 * the listener once a city name arrives.
	 */
	public LocationClient mLocationClient = null;
	private Context mContext;
	private MyLocationListener mMyLocationListener;
	/**
	 * Latest fix delivered to MyLocationListener.
	 */
	private BDLocation bdLocation;
	/**
	 * Coordinates arrive as strings in the "location_bcr" broadcast and stay null until the first
	 * one; a longitude of "error" marks a failed lookup.
	 */
	private String mLatitude;
	private String mLongitude;
	//判断粉丝列表,关注列表是否有内容更新
	private boolean mFlag = false;
	
	@Override
	protected int getContainerLayout() {
		return R.layout.activity_common_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleTv = (TextView) findViewById(R.id.header_common_title);		
		mNoneTv = (TextView) findViewById(R.id.tv_none);
		bmRightBtn = (Button) findViewById(R.id.header_common_right_btn);
		mForumBusiness = new ForumBusiness(this);

		mListNothingTv = (TextView) findViewById(R.id.tv_common_list_nothing);
		mListView = (PullToRefreshListView) findViewById(R.id.list_common_list);
		// BOTH lets OnRefreshListener2 report pull-down and pull-up separately.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		mMineBusiness = new MineBusiness(this);
		mDiscoverbusiness = new DiscoverBusiness(this);
		mIntent = getIntent();
		// The first page is loaded 200 ms after onCreate, with the pull indicator showing; the
		// library's setRefreshing calls no refresh listener, so the page-1 request is made here.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNoneTv.setVisibility(View.GONE);
				mListView.setRefreshing(true);
				showContent(mIntent, false, 1);
			}
		}, 200);
		

		// Pull-down and pull-up both hide mNoneTv first, so a stale error text is not left over
		// the reloading list.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// At page 1 the reload goes out with isNetWorkFirst false; otherwise the counter
				// is reset and isNetWorkFirst is true. Only the private message request (case 40)
				// reads that flag.
				if (mIndexPage == 1) {
					mNoneTv.setVisibility(View.GONE);					
					showContent(mIntent,false,1);
				} else {
					mNoneTv.setVisibility(View.GONE);
					Log.e(TAG,"下拉刷新开始");
					mIndexPage = 1;
					showContent(mIntent,true, 1);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mNoneTv.setVisibility(View.GONE);				
				// mIndexPage has already been advanced past the last loaded page by the success
				// callbacks, so this asks for the next one.
				showContent(mIntent,true, mIndexPage);
			}
		});	
		//获取当前位置
		mContext = this;
		// 获取百度地图 LocationClient 实例
		mLocationClient = new LocationClient(this); 
		// High-accuracy mode with a five-second scan span; see LocationClientOptionInit.
		mLocationClient.setLocOption(LocationClientOptionInit()); // 设置定位参数
		mMyLocationListener = new MyLocationListener();
		// The listener is registered here, before requestLocationInfo ever starts the client, so
		// the first fix reaches it.
		mLocationClient.registerLocationListener(mMyLocationListener); 
	}

	/**
	 * Stops the client only if it is running; the listener calls it once a city is known, which
	 * ends the periodic fixes.
	 */
	public void stopLocationClient(){
		if(mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.stop();
		}
	}
	
	/**
	 * 获取当前位置信息
	 * @return void
	 */
	public void requestLocationInfo(){
		// Starts the client if needed, then asks for a fix only once the client reports that it is
		// started.
		if(mLocationClient != null && !mLocationClient.isStarted()){
			mLocationClient.start();
		}
		if(mLocationClient != null && mLocationClient.isStarted()){
			mLocationClient.requestLocation();
		}
	}
	
	/**
	 * 设置百度定位参数
	 */
	public LocationClientOption LocationClientOptionInit(){
		// bd09ll gives coordinates in Baidu's own latitude/longitude system. Address lookup is
		// turned on, so the listener can test getCity. Device direction is not needed.
		LocationClientOption option = new LocationClientOption(); 
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	
		option.setCoorType("bd09ll"); 
		// A scan span of 5000 ms makes the client report a fix every five seconds until
		// stopLocationClient runs.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);
		return option;
	}	
	
	/**
	 * Keeps the latest fix and stops the client at the first one that carries a non-empty city.
	 * The coordinates used for the nearby list come from the broadcast, not from this listener.
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			bdLocation = location;
			String city = location.getCity();			
			if (!TextUtils.isEmpty(city)) {
				Log.v(TAG, "定位成功: %s", location.getCity());
				stopLocationClient();
			}
		}

		/**
		 * POI results are not handled.
		 */
		public void onReceivePoi(BDLocation bdlocation) {

		}
	}

	/**
	 * Sends the request for the module named by the intent and fills the list from the response. A
	 * module code that has no case (the default is 0) sends nothing.
	 */
	private void showContent(Intent intent,final boolean isNetWorkFirst,final int requestPage) {
		final String uid = intent.getStringExtra("uid");		
		final int modelCode = intent.getIntExtra("module_code", 0);
		Log.e("log", "modlecode:"+modelCode);
		switch (modelCode) {
		// 我的相册
		case 5:
			PluginUtil.mobclickAgentEvent(this, "click_photo_list");
			mTitleTv.setText("我的相册");
			// The gallery call takes no page number and always requests page 1's data. On a later
			// page with items, the existing adapter is set again without appending, and mIndexPage
			// grows only when a first page has items.
			mMineBusiness.getMineGallery(true, new DataResponseCallBack() {
				@Override
				public void onSuccess(final JSONObject json) {
					refreshComplete();
					try {
						final JSONArray array = json.getJSONArray("inf");
						// A new adapter is built when none exists or this is page 1; otherwise the
						// response counts as a following page.
						if (mAdapter == null || requestPage == 1) {
							if (array.length() == 0) {
								mListNothingTv.setVisibility(View.VISIBLE);
								mListNothingTv.setText("你还没有相片哦");
							} else {
								mListNothingTv.setVisibility(View.GONE);
								mAdapter = new MineGalleryListAdapter(
										CommonListActivity.this, formatGalleryData(array));
								mListView.setAdapter(mAdapter);								
								mIndexPage ++;
							}
						}else{
							if (array.length() == 0) {
								mListNothingTv.setVisibility(View.VISIBLE);
								mListNothingTv.setText("没有更多相片了");
							} else {
								mListNothingTv.setVisibility(View.GONE);
								mListView.setAdapter(mAdapter);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);	
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		// 论坛成员
		case 17:
			mTitleTv.setText("论坛成员");
			String fid = intent.getStringExtra("fid");
			mForumBusiness.getForumMemberList(fid, requestPage, new DataResponseCallBack() {
				@Override
				public void onSuccess(final JSONObject json) {
					refreshComplete();
					// The member counter advances on every success, before the response is parsed.
					mIndexPage++;
					try {
						final JSONArray array = json.getJSONArray("inf");
						// Only an empty first page shows mNoneTv. An empty later page goes to
						// dataAppendToAdapter, which shows the all-loaded toast instead.
						if ((array == null || array.length() == 0) && requestPage == 1) {
							mNoneTv.setVisibility(View.VISIBLE);
						}else{
							if (mAdapter == null || requestPage == 1) {
								mAdapter = new MineFansListAdapter(
										CommonListActivity.this,
										array);
								mListView.setAdapter(mAdapter);
							} else {
								dataAppendToAdapter(json, true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		// 我的关注				
		case 20:
		case 50:			
			// Only module 50 with a "fuid" extra passes a fuid; module 20 passes null.
			String fuid = null;
			if (modelCode == 20) {
				mTitleTv.setText("我的关注");
				PluginUtil.mobclickAgentEvent(this, "click_mine_following");
			} else {
				mTitleTv.setText("TA的关注");
				if (intent.hasExtra("fuid")) {
					fuid = intent.getStringExtra("fuid");
				}
			}
			// "following" here and "follower" in the next case choose which relation getFollowList
			// returns for uid.
			mMineBusiness.getFollowList(uid, "following", requestPage, fuid, new DataResponseCallBack() {
				@Override
				public void onSuccess(final JSONObject json) {
					refreshComplete();
					try {
						final JSONArray array = json.getJSONArray("inf");
						if ((array == null || array.length() == 0) && requestPage == 1) {
							mNoneTv.setVisibility(View.VISIBLE);
						}else{
							if (mAdapter == null || requestPage == 1) {
								Log.e("childedu.DataResponseCallBack", "_______________我的关注信息______________");
								mAdapter = new MineFansListAdapter(
										CommonListActivity.this,
										array);
								// Records the adapter's data-change flag on each first-page load;
								// goBack and onBackPressed return it as "data_return".
								mFlag = MineFansListAdapter.getDataChange();
								mListView.setAdapter(mAdapter);
							} else {
								Log.e("childedu.DataResponseCallBack", "_______________我的关注信息叠加______________");
								dataAppendToAdapter(json, true);
							}
							// The following list advances its page only after handling a non-empty
							// response or a later page, unlike the follower list below.
							mIndexPage++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);	
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		// 我的粉丝
		case 21:
		case 51:
			String fuid2 = null;
			if (modelCode == 21) {
				mTitleTv.setText("我的粉丝");
				PluginUtil.mobclickAgentEvent(this, "click_mine_fans");
			} else {
				mTitleTv.setText("TA的粉丝");
				if (intent.hasExtra("fuid")) {
					fuid2 = intent.getStringExtra("fuid");
				}
			}
			mMineBusiness.getFollowList(uid, "follower", requestPage, fuid2, new DataResponseCallBack() {
				@Override
				public void onSuccess(final JSONObject json) {
					// The follower counter advances before parsing, even when the response is
					// empty or fails to parse.
					mIndexPage++;					
					refreshComplete();
					try {
						final JSONArray array = json.getJSONArray("inf");
						if ((array == null || array.length() == 0) && requestPage == 1) {
							mNoneTv.setVisibility(View.VISIBLE);
						}else{
							if (mAdapter == null || requestPage == 1) {
								mAdapter = new MineFansListAdapter(
										CommonListActivity.this,
										array);
								mListView.setAdapter(mAdapter);
							} else {
								dataAppendToAdapter(json, true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);	
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		case 28:    
				mTitleTv.setText("我的黑名单");
				// The block list call takes no page, so each call returns the whole list. The
				// adapter is rebuilt only on page 1 or when missing, but it is set on the list
				// either way.
				mMineBusiness.doBlackList(null, null, new DataResponseCallBack() {					
					@Override
					public void onSuccess(final JSONObject json) {
						refreshComplete();
						try {
							final JSONArray array = json.getJSONArray("inf");
							if ((array == null || array.length() == 0) && requestPage == 1) {
								mNoneTv.setVisibility(View.VISIBLE);
							}else{
								if (mAdapter == null || requestPage == 1) {
									mAdapter = new MineBlackListAdapter(
											CommonListActivity.this,
											array);
								}
								mListView.setAdapter(mAdapter);
								mIndexPage++;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onNetworkError(Context context) {
						super.onNetworkError(context);
						refreshComplete();
						mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
						mNoneTv.setVisibility(View.VISIBLE);	
					}

					@Override
					public void onServerError(Context context, JSONObject json) {
						super.onServerError(context, json);
						refreshComplete();
						mNoneTv.setVisibility(View.VISIBLE);
					}
				});
			break;
		case 33:
			mTitleTv.setText("论坛达人");
			// Expert list: same paging and empty-state handling as the forum member list.
			mForumBusiness.getExpertList(requestPage, new DataResponseCallBack() {
				
				@Override
				public void onSuccess(final JSONObject json) {
					mIndexPage++;
					refreshComplete();
					try {
						final JSONArray array = json.getJSONArray("inf");
						if ((array == null || array.length() == 0) && requestPage == 1) {
							mNoneTv.setVisibility(View.VISIBLE);
						}else{
							if (mAdapter == null || requestPage == 1) {
								mAdapter = new MineFansListAdapter(
										CommonListActivity.this,
										array);
								mListView.setAdapter(mAdapter);
							} else {
								dataAppendToAdapter(json, true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		// 页面显示"附近的人"
		case 34:
			mTitleTv.setText("附近的人");
			//首次加载数据
			if(requestPage == 1){
				//获取当前位置首先判断定位权限,本地显示定位框
				Log.e("log", "location again");
				// The consent is stored in the account's shared preferences, so after one
				// acceptance later visits skip the dialog.
				boolean isAllow = Utilities.getBooleanFromAccountSharedPreferences(
						mContext, "preference_location_permission_is_allow");				
				if(!isAllow){					
					//弹出提示框
					UIUtil.showQueryDialog(mContext, R.string.baidu_location_permission_tip, new ButtonListener() {						
						@Override
						public void onPositive() {
							//保存数据,获取当前地址,注册广播接收者,发送请求,获取数据
							Utilities.saveBooleanToAccountSharedPreferences(mContext, 
									"preference_location_permission_is_allow", true);
							// Starts the location client before registering the receiver; the
							// page-1 request itself waits for the "location_bcr" broadcast.
							requestLocationInfo();
							registerBroadCastReceiver();
						}
						@Override
						public void onNegative() {
							// Declining shows a toast and closes the refresh; no location or list request follows.
							Utilities.showShortToast(mContext, R.string.cancel);
							refreshComplete();
						}
					});
				}else{
					//获取当前地址,注册广播接收者,发送请求,获取数据
					requestLocationInfo();
					registerBroadCastReceiver();
				}

			}else{
				//已有经纬度时直接请求下一页
				if(mLongitude != null && mLatitude != null){
					Log.e("log", "no location get list，当前页码是"+requestPage);					
					mDiscoverbusiness.getNearList(mIndexPage, 
							mLongitude, mLatitude, NearListCallback(requestPage));	
				}
				
			}
			break;
		case 40:
			mTitleTv.setText("私信");
			// Only this request passes isNetWorkFirst on.
			mMineBusiness.getPmList(requestPage, isNetWorkFirst , new DataResponseCallBack() {
				
				@Override
				public void onSuccess(final JSONObject json) {
					Log.e("childedu.DataResponseCallBack", "-------私信onSuccess---------requestPage:" + requestPage);
					refreshComplete();
					try {
						// Messages arrive as an "inf" object holding a "list" array, not as a
						// top-level array.
						final JSONObject inf = json.getJSONObject("inf");
						final JSONArray array = inf.getJSONArray("list");						
						if (mAdapter == null || requestPage == 1) {
							Log.e("childedu.DataResponseCallBack", "-------(adapter == null || requestPage == 1)---------");
							if(inf.length() == 0){
								Log.e("childedu.DataResponseCallBack", "-------array等于0---------");
								mListNothingTv.setVisibility(View.VISIBLE);
								mListNothingTv.setText("暂时没有信息");
							}else{
								Log.e("childedu.DataResponseCallBack", "-------装载array---------");
								mListNothingTv.setVisibility(View.GONE);
								mAdapter = new MinePmListAdapter(
										CommonListActivity.this,
										array);
								mListView.setAdapter(mAdapter);
								mIndexPage++;								
							}
						} else {
							if(inf.length() == 0){
								mListNothingTv.setVisibility(View.VISIBLE);
								mListNothingTv.setText("没有更多信息");
							}else{
								mListNothingTv.setVisibility(View.GONE);
								// Passes inf with isINF false, so the rows to append are read from
								// its "list" array.
								dataAppendToAdapter(inf, false);								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);	
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		case 42:
			mTitleTv.setText("系统通知");
			mMineBusiness.getNotifyList(requestPage, new DataResponseCallBack() {
				
				@Override
				public void onSuccess(final JSONObject json) {
					refreshComplete();
					try {
						final JSONObject inf = json.getJSONObject("inf");
						final JSONArray array = inf.getJSONArray("list");
						// The notice counter advances after "inf" and "list" are read but before
						// the empty checks.
						mIndexPage++;
						if (mAdapter == null || requestPage == 1) {
							if(inf.length() == 0){
								mListNothingTv.setVisibility(View.VISIBLE);
								mListNothingTv.setText("暂时没有信息");
							}else{
								mListNothingTv.setVisibility(View.GONE);
								mAdapter = new MineNotifyAdapter(
										CommonListActivity.this,
										array);
								mListView.setAdapter(mAdapter);
							}
						} else {
							if(inf.length() == 0){
								mListNothingTv.setVisibility(View.VISIBLE);
								mListNothingTv.setText("没有更多信息");
							}else{
								mListNothingTv.setVisibility(View.GONE);
								dataAppendToAdapter(inf, false);							
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);	
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		case 43:
			mTitleTv.setText("草稿箱");
			// The draft box sends no request; it only closes the pull indicator.
			refreshComplete();
			break;
		case 44:
			mTitleTv.setText("好友动态");
			mMineBusiness.getFeed(requestPage, new DataResponseCallBack() {
				
				@Override
				public void onSuccess(JSONObject json) {
					refreshComplete();
					Log.e("childedu.DataResponseCallBack", "indexPage :" + mIndexPage + "json:" + json.toString());
					try {
						final JSONArray array = json.getJSONArray("inf");
						// The feed counter advances for empty responses as well.
						mIndexPage++;
						if (mAdapter == null || requestPage == 1) {
							if(array.length() == 0){
								mListNothingTv.setVisibility(View.VISIBLE);
								mListNothingTv.setText("暂时没有信息");
							}else{
								mListNothingTv.setVisibility(View.GONE);
								mAdapter = new MineFeedAdapter(CommonListActivity.this,   									
										array);
								mListView.setAdapter(mAdapter);
							}
						} else {
							if(array.length() == 0){
								mListNothingTv.setVisibility(View.VISIBLE);
								mListNothingTv.setText("没有更多信息");
							}else{
								mListNothingTv.setVisibility(View.GONE);
								dataAppendToAdapter(json, true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});
			break;
		case 46:
			// The search keyword comes from the "keyword" extra and is sent again for every page.
			final String keyWord = intent.getStringExtra("keyword");
			mTitleTv.setText("搜索会员");
			mForumBusiness.searchMember(keyWord, requestPage, new DataResponseCallBack() {
				@Override
				public void onSuccess(final JSONObject json) {
					mIndexPage++;
					refreshComplete();
					try {
						final JSONArray array = json.getJSONArray("inf");
						if ((array == null || array.length() == 0) && requestPage == 1) {
							mNoneTv.setVisibility(View.VISIBLE);
						}else{
							if (mAdapter == null || requestPage == 1) {
								mAdapter = new MineFansListAdapter(
										CommonListActivity.this,
										array);
								mListView.setAdapter(mAdapter);
							} else {
								dataAppendToAdapter(json, true);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					refreshComplete();
					mNoneTv.setText("没有网络，请检查是否连接了网络。。。");
					mNoneTv.setVisibility(View.VISIBLE);
				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
				// The search request also handles the API-failure and all-error callbacks, closing
				// the indicator and showing mNoneTv in each.
				@Override
				public void onApiFailure(Context context) {
					super.onApiFailure(context);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAllError(Context context) {
					super.onAllError(context);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
				@Override
				public void onApiFailure(Context context, String errMsg) {
					super.onApiFailure(context, errMsg);
					refreshComplete();
					mNoneTv.setVisibility(View.VISIBLE);
				}
			});	
			break;
		default:
			break;
		}
	}

	/**
	 * 格式化相片数据
	 * 
	 * @param array
	 * @return
	 */
	private JSONArray formatGalleryData(final JSONArray array) {
		final int length = array.length();
		final ArrayList<JSONArray> arrayAll = new ArrayList<JSONArray>();
		final HashMap<String, JSONArray> map = new HashMap<String, JSONArray>();
		for (int i = 0; i < length; i++) {
			try {
				JSONObject attach = array.getJSONObject(i);
				JSONObject details = attach.getJSONObject("details");
				if (!details.has("isimage")) {
					continue;
				}
				int isImage = details.getInt("isimage");
				// 是否是图片
				if (isImage == 1) {
					String dateline = details.getString("dateline");
					// The helper's result is read as year at index 0, month at 1 and day at 2.
					int[] date = Utilities.getDateFromTimestamp(dateline);
					int year = date[0];
					int month = date[1];
					int day = date[2];
					details.put("dateline", dateline);
					details.put("year", year);
					details.put("month", month);
					details.put("day", day);					
					// The key joins the three date parts with separators, so each day has its own key.
					// For example, year 2015, month 3 and day 7 give the key "2015-3-7".
					String mapKey = year + "-" + month + "-" + day;
					if (map.containsKey(mapKey)) {
						JSONArray arrayExist = map.get(mapKey);
						arrayExist.put(details);
					} else {
						JSONArray arrayNew = new JSONArray();
						arrayNew.put(details);
						map.put(mapKey, arrayNew);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// HashMap iteration order is not defined, so the groups are ordered only by the sort
		// below.
		Iterator<Map.Entry<String, JSONArray>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, JSONArray> entry = it.next();
			arrayAll.add(entry.getValue());
		}
		// new JSONArray(Collection) makes each day's array one element of the outer array.
		JSONArray newArr = new JSONArray(arrayAll);
		newArr = UIUtil.sortJsonArrayByDate(newArr, "dateline");
		return newArr;
	}

	/**
	 * 将获取到的更多的数据添加到adapter中
	 * 
	 * @param json
	 * @param isINF
	 */
	private void dataAppendToAdapter(final JSONObject json, boolean isINF) {
		try {
			JSONArray array;
			if(isINF){
				array = json.getJSONArray("inf");
			}else{
				array = json.getJSONArray("list");
			}
			final int length = array.length();
			if (length == 0) {
				Utilities.showShortToast(this,	getString(R.string.all_load_done));
			} else {
				for (int i = 0; i < length; i++) {
					JSONObject j = array.getJSONObject(i);
					mAdapter.jsonArray.put(j);
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the pull indicator 200 ms later on the list view's thread, the same delay used for
	 * the first load.
	 */
	private void refreshComplete() {
		if (mListView != null) {
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.onRefreshComplete();
				}
			}, 200);

		}
	}

	/*
	 * This method is only use to test. 测试用.
	 */
	public JSONArray getTestArray() {
		final JSONArray array = new JSONArray();
		for (int i = 0; i < 10; i++) {
			try {
				JSONObject json = new JSONObject();
				json.put("test", "测试数据" + i);
				array.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}
	/**
	 * 注册BroadCastReceiver，获取当前经纬度
	 * 
	 */
	private void registerBroadCastReceiver(){
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mLongitude = intent.getStringExtra("longitude");
				mLatitude = intent.getStringExtra("latitude");
				Log.e("log", mLongitude+"|"+mLatitude);	
				unregisterReceiver(this);
				// Clears the field only if it still points to this receiver, so a newer receiver
				// registered in the meantime is kept.
				if (mBroadcastReceiver == this) {
					mBroadcastReceiver = null;
				}
				// A longitude of "error" means the lookup failed: the indicator closes, a toast is
				// shown, and no request is sent.
				if("error".equals(mLongitude)){
					refreshComplete();
					Utilities.showLongToast(CommonListActivity.this, getString(R.string.location_error));
				}else{
					// The broadcast always starts the list over at page 1.
					mDiscoverbusiness.getNearList(1, 
							mLongitude, mLatitude, NearListCallback(1));	
				}
				
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		// This activity only listens for "location_bcr"; it never sends it.
		intentToReceiveFilter.addAction("location_bcr");
		registerReceiver(mBroadcastReceiver,intentToReceiveFilter);
	}
	
	/**
	 * 显示附近的人回调
	 */
	private DataResponseCallBack NearListCallback(final int page){
		DataResponseCallBack nearlistcallback = new DataResponseCallBack(){
			@Override
			public void onSuccess(JSONObject json) {
				mIndexPage++;
				refreshComplete();
				try {
					JSONArray array = json.getJSONArray("inf");
					if (mAdapter == null || page == 1) {
						if (array.length() == 0) {
							mListNothingTv.setVisibility(View.VISIBLE);
							mListNothingTv.setText("附近还没有用户");
						}else{
							mListNothingTv.setVisibility(View.GONE);
							mAdapter = new MineFansListAdapter(
									CommonListActivity.this,
									array);
							mListView.setAdapter(mAdapter);
						}
					} else {
						mListNothingTv.setVisibility(View.GONE);
						dataAppendToAdapter(json, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onNetworkError(Context context) {
				super.onNetworkError(context);
				refreshComplete();
			}
			
			@Override
			public void onServerError(Context context, JSONObject json) {
				super.onServerError(context, json);
				refreshComplete();
			}				
		};
		return nearlistcallback;
	}
	
	/**
	 * Nothing beyond the base class runs on restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	//再次进入的响应
	@Override
	protected void onResume() {
		// Nothing is reloaded on resume; the list keeps its last contents.
		super.onResume();
	}	
	
	/**
	 * Returns RESULT_OK with mFlag under "data_return", so the caller can see in onActivityResult
	 * whether the following list changed.
	 */
	@Override
	public void goBack(View v) {
		Intent mIntent = new Intent();
		mIntent.putExtra("data_return", mFlag);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	/**
	 * Same result as goBack: a system back press also returns mFlag under "data_return" before
	 * finishing.
	 */
	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent();
		mIntent.putExtra("data_return", mFlag);
		setResult(RESULT_OK, mIntent);
		finish();		
	}
}

/*
 * Shows a paged list of parent records under four tabs, filtered by a keyword chosen in a picker
 * and by a city that comes from Baidu location or from the user. onCreate binds the views and tab
 * handlers, and the first list load runs from findViewById with requestStyle 0; only then does
 * location start. Every load goes through requestDate. It throttles calls, maps requestStyle to a
 * request code, serves a cached reply keyed by code, keyword and page unless forced, and otherwise
 * fetches through MineBusiness and caches the reply. The fields requestStyle, keyword, city and
 * requestPage carry the current filter and the next page between the tab handlers, pickers,
 * pull-to-refresh callbacks and requestDate.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.ParentListAdapter;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.PickerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentActivity extends BaseActivity {
    
    private static final String TAG = "childedu.ParentActivity";
    

    /**
     * One picker serves both city and keyword selection. Each call to selectCity or selectMajor
     * replaces its item click listener, so the mode opened last decides what a pick does.
     */
    PickerView pickerView;

    /**
     * There is one indicator bar per tab. setMovingBackgroundColor recolours all four, while
     * moveIvFromToWhere slides only the first.
     */
    private ImageView iv_teacher_moving_color,iv_teacher_moving_color2,iv_teacher_moving_color3,iv_teacher_moving_color4;
    
    private ViewPager vPager_teacher_fourview;
    
    private RelativeLayout re_teacher_remmand,re_teacher_school,
                            re_teacher_organization,re_teacher_city;

    private TextView tv_teacher_remmand,tv_teacher_school,
                            tv_teacher_organization,tv_teacher_city;
    
    private ImageView iv_teacher_remmand,iv_teacher_school,
                        iv_teacher_organization,iv_teacher_city;

    /**
     * Holds the tab labels in pager order 0 to 3, so moveIvFromToWhere can index it directly by
     * page number.
     */
    private ArrayList<TextView> tv_lists;

    private PullToRefreshListView list_message_list;
    private ProgressBar blogContentPro;
    private ImageView reLoadImage;
    private TextView tv_message_list_nothing;
    /**
     * The page a pull-up loads next. After a non-empty page it is page + 1; after an empty page it
     * stays at that page. Example: page 1 returns items, so this becomes 2; page 2 returns none,
     * so it stays 2 and the next pull-up asks for page 2 again.
     */
    private int requestPage;
    private CommonListAdapter teacherListAdapter;
    private LayoutInflater currentInflater;
    /**
     * The width of the first indicator bar, refreshed on every pre-draw. It is the step size of
     * the slide in moveIvFromToWhere.
     */
    private int iv_message_moving_color_width;

    /**
     * Set by requestDate from requestStyle. onSuccess compares it with its captured copy to drop
     * replies for a filter that has since changed.
     */
    private String requestCode;

	private ArrayList<View> listViews;

    private MineBusiness mineBusiness;
	/**
	 * Set by the keyword picker or by a result with extra "child_grade". It is cleared whenever a
	 * style-0 load runs, and it forms part of the cache key.
	 */
	private String keyword;
	/**
	 * A null value sends no city filter. The location listener, the city picker and
	 * onActivityResult set it; a change takes effect on the next requestDate.
	 */
	private String city;
	private TextView btn_common_list_right;

	private Context mContext;
	private final String RESULT_CACHE_KEY="parent_list_data_";
	/**
	 * Passed as the expiry argument of the cache put in onSuccess.
	 */
	private final int RESULT_CACHE_EXPIRE =86400;
	public LocationClient mLocationClient;//百度地图定位服务
	private MyLocationListener mMyLocationListener;//位置监听
	private BDLocation bdLocation;
	
   
    /**
     * The tab index the indicator bar was last moved to; it is the start point of the next slide.
     */
    private int currentIndex=0;
    /**
     * The selected tab, 0 to 3. In requestDate, 0 maps to code "00121" and clears keyword; 1, 2
     * and 3 map to "00125" and keep keyword.
     */
    private int requestStyle=0;

	/**
	 * Starts at 0, so the first requestDate always passes the one-second throttle.
	 */
	private long lastRequestDateTime=0;
  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityparent);

        PluginUtil.mobclickAgentEvent(this, "click_discover_prends");
        // initMedal must run before findViewById, because findViewById fills tv_lists and needs
        // currentInflater's lists to exist.
        initMedal();
        findViewById();
        initController();
        
		mContext = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.setLocOption(LocationClientOptionInit());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		
		// Location starts at once only if the stored flag is already true. Otherwise a dialog asks
		// first: the positive button saves the flag and starts location, while the negative button
		// only shows a toast, leaving city unset.
		if (!Utilities.getBooleanFromAccountSharedPreferences(mContext,
				"preference_location_permission_is_allow")) {
			UIUtil.showQueryDialog(mContext, R.string.baidu_location_permission_tip, new ButtonListener() {
				public void onPositive() {
					Utilities.saveBooleanToAccountSharedPreferences(mContext, "preference_location_permission_is_allow", true);
					requestLocationInfo();
				}
				public void onNegative() {
					Utilities.showShortToast(mContext, R.string.cancel);
				}
			});
		} else {
			requestLocationInfo();
		}
    }
    
    /**
	 * 停止定位服务
	 */
	public void stopLocationClient() {
		// The check lets this run from both the listener and onDestroy whether or not the client
		// is running.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the client before unregistering, so no further fix reaches the listener while the
		// activity is torn down.
		stopLocationClient();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
		}
		super.onDestroy();
	}
	
	/**
	 * 启动定位服务，发送定位请求
	 */
	public void requestLocationInfo() {
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();
		}

		// A separate check rather than an else, so a client started just above is asked for a fix
		// straight away when it already reports started.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}
	
	/**
	 * 设置百度定位sdk的参数
	 * @return LocationClientOption
	 */
	public LocationClientOption LocationClientOptionInit() {
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");	       // 设置坐标类型
		// A 5000 ms scan span makes the client report repeatedly; onReceiveLocation stops it once
		// a fix carries a city.
		option.setScanSpan(5000);
		// Asking for the address is what lets a fix carry the city name read by getCity in the
		// listener.
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(false);

		return option;
	}
	
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			bdLocation = location;
			String locatedCity = bdLocation.getCity();
			// A fix without a city is still stored in bdLocation, but it leaves the filter and the
			// header text unchanged and keeps the client running. A new city does not reload the
			// list by itself.
			if (!TextUtils.isEmpty(locatedCity)) {
				city = locatedCity;
				Log.i(TAG, "定位成功: %s", location.getCity());
				btn_common_list_right.setText(city);
				stopLocationClient();
				
			}
		}
		@Override
		public void onReceivePoi(BDLocation bdlocation) {
			
		}
	}
	
    private void initMedal() {
        tv_lists = new ArrayList<TextView>();
		listViews = new ArrayList<View>();
		currentInflater = getLayoutInflater();
    }
    
    /**
     * Clears all four indicator backgrounds and paints only backgroundView in the main colour. It
     * resets every label to grey #666666 and every arrow to black, then highlights autoText and
     * gives autoImageView the grey arrow.
     */
    private void setMovingBackgroundColor(ImageView backgroundView,TextView autoText,ImageView autoImageView) {
        iv_teacher_moving_color.setBackgroundResource(0);
        iv_teacher_moving_color2.setBackgroundResource(0);
        iv_teacher_moving_color3.setBackgroundResource(0);
        iv_teacher_moving_color4.setBackgroundResource(0);
        
        backgroundView.setBackgroundColor(this.getResources().getColor(R.color.main_color));
        
        tv_teacher_remmand.setTextColor(Color.parseColor("#666666"));
        tv_teacher_school.setTextColor(Color.parseColor("#666666"));
        tv_teacher_organization.setTextColor(Color.parseColor("#666666"));
        tv_teacher_city.setTextColor(Color.parseColor("#666666"));
        autoText.setTextColor(this.getResources().getColor(R.color.main_color));
        iv_teacher_remmand.setBackgroundResource(R.drawable.iv_teacher_arrow_black);
        iv_teacher_school.setBackgroundResource(R.drawable.iv_teacher_arrow_black);
        iv_teacher_organization.setBackgroundResource(R.drawable.iv_teacher_arrow_black);
        iv_teacher_city.setBackgroundResource(R.drawable.iv_teacher_arrow_black);
        autoImageView.setBackgroundResource(R.drawable.iv_teacher_arrow_gray);
    }
    
    private void findViewById() {
		pickerView = (PickerView)findViewById(R.id.pickerview);
		
        iv_teacher_moving_color = (ImageView)findViewById(R.id.iv_teacher_moving_color);
        iv_teacher_moving_color2 = (ImageView)findViewById(R.id.iv_teacher_moving_color2);
        iv_teacher_moving_color3 = (ImageView)findViewById(R.id.iv_teacher_moving_color3);
        iv_teacher_moving_color4 = (ImageView)findViewById(R.id.iv_teacher_moving_color4);
        vPager_teacher_fourview = (ViewPager)findViewById(R.id.vPager_teacher_fourview);
        
        re_teacher_remmand = (RelativeLayout)findViewById(R.id.re_teacher_remmand);
        re_teacher_school = (RelativeLayout)findViewById(R.id.re_teacher_school);
        re_teacher_organization = (RelativeLayout)findViewById(R.id.re_teacher_organization);
        re_teacher_city = (RelativeLayout)findViewById(R.id.re_teacher_city);
        
        tv_teacher_remmand = (TextView)findViewById(R.id.tv_teacher_remmand);
        tv_teacher_school = (TextView)findViewById(R.id.tv_teacher_school);
        tv_teacher_organization = (TextView)findViewById(R.id.tv_teacher_organization);
        tv_teacher_city = (TextView)findViewById(R.id.tv_teacher_city);
        
        iv_teacher_remmand = (ImageView)findViewById(R.id.iv_teacher_remmand);
        iv_teacher_school = (ImageView)findViewById(R.id.iv_teacher_school);
        iv_teacher_organization = (ImageView)findViewById(R.id.iv_teacher_organization);
        iv_teacher_city = (ImageView)findViewById(R.id.iv_teacher_city);
        
        list_message_list = (PullToRefreshListView)findViewById(R.id.list_message_list);
        // BOTH enables pull-down and pull-up, which reach the two callbacks of the
        // OnRefreshListener2 below.
        list_message_list.setMode(PullToRefreshBase.Mode.BOTH);
        blogContentPro = (ProgressBar) findViewById(R.id.blogContentPro);
        reLoadImage = (ImageView) findViewById(R.id.reLoadImage);
        tv_message_list_nothing = (TextView)findViewById(R.id.tv_message_list_nothing);
        
        btn_common_list_right = (TextView) findViewById(R.id.btn_common_list_right);
		if(!TextUtils.isEmpty(city)) {
			btn_common_list_right.setText(city);
		}
        // The reload image is shown only after a failed load with nothing to display. Tapping it
        // restarts from page 1 and skips the cache.
        reLoadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blogContentPro.setVisibility(View.VISIBLE);
                reLoadImage.setVisibility(View.INVISIBLE);
                
                requestPage = 1;
                Log.i(TAG, "reLoadImage click, requestDate");
                requestDate(requestPage,true);
                
            }
        });
       

        
        list_message_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
				Log.i(TAG, "onPullDownToRefresh, requestDate");
			    requestDate(1,true); //下拉刷新 强制加载数据跳过缓存
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载更多
				Log.i(TAG, "onPullUpToRefresh, requestDate");
			    // Pull-up asks for requestPage, which the last successful load left at the next
			    // page, or at the same page if that page was empty.
			    requestDate(requestPage,true);
			}
			
		});
        
        
        //set no data tips
        TextView tv_nothing = new TextView(this);
        // -1 is MATCH_PARENT, so the empty-view text fills the list area and is centred.
        AbsListView.LayoutParams pm = new AbsListView.LayoutParams(-1, -1);
        tv_nothing.setLayoutParams(pm);
        tv_nothing.setGravity(Gravity.CENTER);
        tv_nothing.setText("还没有资料，赶快邀请好友加入吧");
        tv_nothing.setTextColor(Color.parseColor("#666666"));
        list_message_list.setEmptyView(tv_nothing);
        
        // The list stays hidden until refreshComplete makes it visible, which happens after the
        // first cached result, network result or failure.
        list_message_list.setVisibility(View.INVISIBLE);
        // The first load is not forced, so a cached page 1 for code "00121" with a null keyword is
        // shown without a network call.
        requestDate(1,false);
        
        tv_lists.add(tv_teacher_remmand);
        tv_lists.add(tv_teacher_school);
        tv_lists.add(tv_teacher_organization);
        tv_lists.add(tv_teacher_city);

        ViewTreeObserver vto = iv_teacher_moving_color.getViewTreeObserver(); 
        // The listener is never removed and returns true, so drawing goes on and the stored width
        // follows every layout change.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        
            @Override
            public boolean onPreDraw() {
                iv_message_moving_color_width = iv_teacher_moving_color.getWidth();
                // set the initial position
                Matrix matrix = new Matrix();
                matrix.postTranslate(0, 0);
                iv_teacher_moving_color.setImageMatrix(matrix);    
                return true;
            }
        });
    }

    /**
     * Makes the list visible and closes the pull-to-refresh indicator 200 ms later on the UI
     * thread, rather than at once.
     */
    private void refreshComplete(){
		if (list_message_list != null) {
			list_message_list.setVisibility(View.VISIBLE);
			
			list_message_list.postDelayed(new Runnable() {
				@Override
				public void run() {
					list_message_list.onRefreshComplete();
				}
			}, 200);
		}
	}
    
    private void initController() {
        re_teacher_remmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recommendation tab resets requestStyle to 0 and reloads at once, whereas the
                // other tabs reload only after a picker item is chosen.
                vPager_teacher_fourview.setCurrentItem(0);
                setMovingBackgroundColor(iv_teacher_moving_color, tv_teacher_remmand, iv_teacher_remmand);
                requestStyle = 0;
                requestPage = 1;
				// The forced page-1 reload that a pull-down runs; requestDate shows the refresh indicator.
				requestDate(1, true);
            }
        });
        re_teacher_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager_teacher_fourview.setCurrentItem(1);
                setMovingBackgroundColor(iv_teacher_moving_color2, tv_teacher_school, iv_teacher_school);
                requestStyle = 1;
                // requestStyle is already 1 when the picker opens, so the load triggered by a pick
                // uses code "00125" with the picked keyword.
                selectMajor(1);
            }
        });
        re_teacher_organization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager_teacher_fourview.setCurrentItem(2);
                setMovingBackgroundColor(iv_teacher_moving_color3, tv_teacher_organization, iv_teacher_organization);
                requestStyle = 2;
                selectMajor(2);
            }
        });
        re_teacher_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vPager_teacher_fourview.setCurrentItem(3);
                setMovingBackgroundColor(iv_teacher_moving_color4, tv_teacher_city, iv_teacher_city);
                requestStyle = 3;
                selectCity(v);
            }
        });
        // The header city button behaves exactly like the city tab.
        btn_common_list_right.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				vPager_teacher_fourview.setCurrentItem(3);
				setMovingBackgroundColor(iv_teacher_moving_color4, tv_teacher_city, iv_teacher_city);
				requestStyle = 3;
				selectCity(v);				
			}
		});
        vPager_teacher_fourview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int currentItem) {
                // Swiping the pager recolours the labels and slides the indicator, but it does not
                // change requestStyle or reload the list.
                moveIvFromToWhere(currentItem);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    
    
    // Loads a page of the list, from the cache unless forced; ignored if called again within a second
    private void requestDate(final int page,boolean isForce) {
		// Calls within 1000 ms of the last accepted call are dropped, only closing the refresh
		// indicator, so a second trigger in that window never reaches the cache or the network. The timestamp is
		// taken before any work, so a failed request also blocks retries for that second.
		if (System.currentTimeMillis() - lastRequestDateTime >= 1000L) {

			lastRequestDateTime = System.currentTimeMillis();

			// 如果有缓存首先读取缓存
			
			list_message_list.setRefreshing();
		    // The value set before the switch is kept for any requestStyle outside 0 to 3.
		    requestCode = "00121";
		    switch (requestStyle) {
	        case 0:
	            requestCode = "00121";
	            keyword = null;
	            break;
	        case 1:
	            requestCode = "00125";
	            break;
	        case 2:
	            requestCode = "00125";
	            break;
	        case 3:
	            requestCode = "00125";
	            break;
	        default:
	            break;
	        }
		    
		  //是否需要强制跳过缓存
			if(!isForce  && ApplicationHolder.getInstance().getACache()!=null){
				// 根据参数 请求不同接口 需要拼接参数才能实现缓存
				String cacheKey;
				
				// Java turns a null keyword into the text "null". For example, style 0 with page 2
				// gives "parent_list_data_00121_null_2", the same key onSuccess writes for that
				// request.
				cacheKey = RESULT_CACHE_KEY + requestCode + "_"
							+ (keyword) + "_" + page;

					
				JSONObject cacheJson=null;
				try {
						cacheJson = ApplicationHolder.getInstance().getACache()
								.getAsJSONObject(cacheKey);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i(TAG,"cacheKey = %s, hit cache = %s",cacheKey,cacheJson!=null);
				
				if (null != cacheJson) {
					//数据请求上拉刷新加入停止和在显示数据！！！！！
					refreshComplete();
					blogContentPro.setVisibility(View.INVISIBLE);
					reLoadImage.setVisibility(View.INVISIBLE);
					
					
					// requestPage moves on only if the page had items. Page 1 replaces the
					// adapter, and later pages are appended to it.
					requestPage = page;
					try {
						JSONArray infJsonArray = cacheJson
								.getJSONArray("inf");
						if (infJsonArray.length() > 0) {
							requestPage = requestPage + 1;
						}
						
						if (teacherListAdapter == null || page == 1) {
							teacherListAdapter = new ParentListAdapter(this, infJsonArray);
							list_message_list.setAdapter(teacherListAdapter);
						}
						if (page > 1) {
							dataAppendToAdapter(teacherListAdapter, cacheJson,true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return;
				}
			}
			Log.e(TAG, "requestDate from network:"+page);
			
			// Created on first use, then reused for every later request.
			if (mineBusiness == null) {
				mineBusiness = new MineBusiness(ParentActivity.this);
			}
			
			
			// Captured so the callback can build the cache key and run the staleness check with
			// the values this request was sent with, even if the fields change meanwhile.
			final String reqCode = requestCode;
			final String reqKeyword = keyword;
			mineBusiness.getTeacherParentInfo(page + "", reqCode, reqKeyword,
					city, new DataResponseCallBack() {
						@Override
						public void onAllError(Context context) {
							// The reload image appears only when nothing is on screen: no adapter
							// yet, or an empty adapter after a page-1 request. The indicator is
							// closed in every case.
							super.onAllError(context);
							blogContentPro.setVisibility(View.INVISIBLE);
							if (teacherListAdapter == null) {
								reLoadImage.setVisibility(View.VISIBLE);
							} else if (teacherListAdapter.jsonArray.length() == 0 && page == 1) {
								reLoadImage.setVisibility(View.VISIBLE);
							}
							refreshComplete();

						}
						@Override
						public void onSuccess(JSONObject json) {
							super.onSuccess(json);
							// A response for a code or keyword that has since changed is not shown.
							if (!TextUtils.equals(reqCode, requestCode)
									|| !TextUtils.equals(reqKeyword, keyword)) {
								return;
							}
							refreshComplete();
							blogContentPro.setVisibility(View.INVISIBLE);
							reLoadImage.setVisibility(View.INVISIBLE);

							// The paging and adapter steps match the cache path, so a cached page
							// and a fresh page leave the same state.
							requestPage = page;
							try {
								JSONArray infJsonArray = json
										.getJSONArray("inf");
								if (infJsonArray.length() > 0) {
									requestPage = requestPage + 1;
								}
								if (teacherListAdapter == null || page == 1) {
									teacherListAdapter = new ParentListAdapter(ParentActivity.this, infJsonArray);
									list_message_list.setAdapter(teacherListAdapter);
								}
								if (page > 1) {
									dataAppendToAdapter(teacherListAdapter, json,
											true);
								}
								String cacheKey;
								
								// The key is built from the captured code and keyword, so a later
								// unforced read for the same code, keyword and page finds this
								// reply.
								cacheKey = RESULT_CACHE_KEY + reqCode + "_"
											+ (reqKeyword)+ "_" + page;

								// 添加缓存
								ApplicationHolder.getInstance().getACache()
										.put(cacheKey, json,RESULT_CACHE_EXPIRE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} else {
			// A throttled call still closes the indicator started by the pull gesture that
			// triggered it.
			refreshComplete();
		}
	}
    
    /**
     * isINF selects the "inf" array over "list"; every call in this class passes true. An empty
     * array shows the "all loaded" toast and leaves the adapter unchanged. Otherwise each object
     * is appended to the adapter's own array and the list is notified once.
     */
    private void dataAppendToAdapter(CommonListAdapter adapter, JSONObject json, boolean isINF) {
        try {
            JSONArray jsonArray  = null;
            if (isINF) {
                jsonArray = json.getJSONArray("inf");
            } else {
                jsonArray = json.getJSONArray("list");
            }
            int length = jsonArray.length();
            if (length == 0) {
                Utilities.showShortToast(ParentActivity.this, getString(R.string.all_load_done));
            } else {
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    adapter.jsonArray.put(jsonObject);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
	
	/**
	 * Opens the picker in type 15 and reloads from page 1, skipping the cache, with the city taken
	 * from the right-hand column at the picked position.
	 */
	public void selectCity(View view) {
		pickerView.setType(15,0);
		pickerView.show();
		pickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				pickerView.hide();
				requestPage =1;
				city = pickerView.adapterRight.getDataSource().get(position);
				

				// The labels are set before the mapping below, so they show the picked text while
				// "全国" sends a null city, which means no city filter.
				tv_teacher_city.setText(city);
				btn_common_list_right.setText(city);
				if ("全国".equals(city)) {
					city = null;
				}
				Log.i(TAG, "selectCity onItemClick, requestDate");
				requestDate(requestPage,true);
			}
		});
	}
	
	/**
	 * Opens the picker in type 9 with the given role id. The picked left-column entry becomes
	 * keyword.
	 */
	public void selectMajor(int roleid) {
		pickerView.setType(9,roleid);
		pickerView.show();
		pickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				pickerView.hide();
				requestPage = 1;
				keyword = pickerView.adapterLeft.getDataSource().get(position);
				
				
				Log.i(TAG, "selectMajor onItemClick, requestDate");
				// Not forced, so a cached page 1 for this code and keyword is shown without a
				// network call.
				requestDate(requestPage,false);
			}
		});
	}

	
	private void moveIvFromToWhere(int currentItem){
        Resources mResource = getResources();
        // Highlights the label whose index equals the page and turns the rest grey.
        for(int i=0;i<tv_lists.size();i++){
            TextView tv = tv_lists.get(i);
            if(i==currentItem){
                tv.setTextColor(mResource.getColor(R.color.main_color));
            }else{
                tv.setTextColor(Color.parseColor("#666666"));
            }
        }
        // Slides from the previous tab's offset to the new one. Example: with a width of 180,
        // moving from tab 0 to tab 2 animates x from 0 to 360.
        TranslateAnimation animation = new TranslateAnimation(iv_message_moving_color_width*currentIndex, iv_message_moving_color_width*currentItem, 0, 0);
        currentIndex = currentItem;
        // Without fill-after the bar would jump back to its start when the animation ends.
        animation.setFillAfter(true);
        animation.setDuration(300);
        iv_teacher_moving_color.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                iv_teacher_moving_color.setBackgroundDrawable(null);
            }
        });
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			Log.e(TAG,"resultCode:"+resultCode+"req:"+requestCode);
			switch (requestCode) {
				case 9:
					requestPage = 1;
					keyword = data.getStringExtra("child_grade");
				
					requestDate(1, true);
					break;
				case 15:
					requestPage = 1;
					String[] place = data.getStringArrayExtra("city");
					city = place[1];

					tv_teacher_city.setText(city);
					btn_common_list_right.setText(city);
					
					requestDate(1, true);
					break;
			}
		}
	}
	

}

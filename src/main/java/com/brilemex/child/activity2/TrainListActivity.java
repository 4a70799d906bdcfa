/*
 * Lists training entries near the device's location, with paging and filters. init creates a
 * location client and asks once for consent, which is stored in account preferences. Location
 * starts on consent or directly if consent was already saved. Each fix goes to MyLocationListener,
 * which builds the adapter and wires item clicks, pull-up paging and filter changes, then loads
 * the area list and page 0. getData requests PAGESIZE items from offset page * PAGESIZE, and page
 * advances only when rows come back. onDestroy stops and unregisters the client, and the back key
 * closes an open filter panel before leaving the screen.
 */
package com.brilemex.child.activity2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.adapter2.TrainListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTrainArea;
import com.brilemex.child.entity.ResultTrainingList;
import com.brilemex.child.entity.Training;
import com.brilemex.child.helper.ButtonListener;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.Util;
import com.brilemex.child.widget.TrainFilterView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class TrainListActivity extends BaseActivity {

    public static final String TAG = "childedu.TrainListActivity";

    /**
     * Both the request size and the test for another page: a response of exactly 20 items enables
     * pull-up loading, and fewer disables it.
     */
    private static final int PAGESIZE = 20;

    private PullToRefreshListView listView;
    private TextView mLocationTv;
    private TrainFilterView trainFilterView;

    /**
     * The latest fix. getData and getArea read its coordinates, city code and city, so neither may
     * run before the first callback sets it.
     */
    private BDLocation bdLocation;
    public LocationClient mLocationClient = null;
    private MyLocationListener mMyLocationListener;
    private String city;
    private TrainListAdapter adapter;

    /**
     * Zero-based page index. The request offset is page * PAGESIZE, so page 2 asks for items from
     * offset 40.
     */
    private int page;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_train_list);
        listView=(PullToRefreshListView)findViewById(R.id.listview);
        mLocationTv = (TextView) findViewById(R.id.location);
        trainFilterView = (TrainFilterView)findViewById(R.id.filter);

        //百度定位初始化
        mLocationClient = new LocationClient(context);
        mLocationClient.setLocOption(LocationClientOptionInit());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        //百度定位权限请求
        if (!Utilities.getBooleanFromAccountSharedPreferences(context, "preference_location_permission_is_allow")) {
            UIUtil.showQueryDialog(context,
                    R.string.baidu_location_permission_tip,
                    new ButtonListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onPositive() {
                            Utilities.saveBooleanToAccountSharedPreferences(context, "preference_location_permission_is_allow", true);
                            requestLocationInfo();
                        }

                        @Override
                        public void onNegative() {
                            Utilities.showShortToast(context, R.string.cancel);
                        }
                    });
        } else {
            requestLocationInfo();
        }


    }

    public void stopLocationClient() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    /**
     * 发起定位请求
     */
    public void requestLocationInfo() {
        // Starts the client if needed, then asks for a fix. Each step checks for a null client.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }

    public LocationClientOption LocationClientOptionInit() {
        // 定位结果返回值初始化
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");
        // Because of this interval, updates keep coming until stopLocationClient runs, which
        // happens once a fix carries a city.
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(false);// 返回的定位结果不包含手机机头的方向
        return option;
    }


    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceivePoi(BDLocation arg0) {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each callback overwrites bdLocation and city. A fix with a city stops updates and
            // builds the list. A fix without a city builds the list only while no adapter exists,
            // so the first such fix still shows results and later ones return early. A later fix
            // with a city rebuilds the list and reloads page 0.
            bdLocation = location;
            city = location.getCity();
            if (!TextUtils.isEmpty(city)) {
                Log.i(TAG, "定位成功: %s", location.getCity());
                stopLocationClient();
            } else if (adapter != null) {
                return;
            }

            mLocationTv.setText(bdLocation.getAddrStr());
            // A new adapter replaces any earlier one, so rows loaded before are dropped.
            adapter = new TrainListAdapter(context);
            listView.setAdapter(adapter);

            adapter.setOnItemClickListener(new TrainListAdapter.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    // The item is passed as a Serializable under "training", the key
                    // TrainDetailActivity reads.
                    Training training = adapter.getItem(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("training", training);
                    Util.go2Activity(context, TrainDetailActivity.class, bundle, false);
                }
            });

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    getData();
                }
            });

            trainFilterView.setOnFilterChangeListener(new TrainFilterView.OnFilterChangeListener() {
                @Override
                public void onChange(TrainFilterView filterView) {
                    // Resetting to page 0 makes success clear the adapter, so the new filter's
                    // rows replace the old ones instead of being appended.
                    page = 0;
                    getData();
                }
            });

            getArea();
            page = 0;
            getData();
        }

    }

    private void getData() {
        API.trainList(bdLocation.getLatitude(), bdLocation.getLongitude(), bdLocation.getCityCode(),
                trainFilterView, page * PAGESIZE, PAGESIZE, new CallBack<ResultTrainingList>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        showLoadingDialog(getString(R.string.load_ing));
                    }

                    @Override
                    public void success(ResultTrainingList t) {
                        // On page 0 the adapter is cleared before adding rows. page grows only for
                        // a non-empty response, so an empty result leaves the offset unchanged.
                        listView.onRefreshComplete();
                        if (page == 0) {
                            adapter.clear();
                        }
                        if (t.getInf().getData().size() > 0) {
                            adapter.addData(t.getInf().getData());
                            page++;
                        } else {
                            Utilities.showShortToast(context, getString(R.string.no_data));
                        }
                        // For example, 20 items keeps pull-from-end on for the next page, while 13
                        // or 0 items disables pulling because the end has been reached.
                        if (t.getInf().getData().size() == PAGESIZE) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        listView.onRefreshComplete();
                        Utilities.showShortToast(context, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingDialog();
                    }
                });
    }

    private void getArea() {
        // Area options for the filter come from the located city's code and name. On failure, the
        // filter is left without areas.
        API.trainArea(bdLocation.getCityCode(), bdLocation.getCity(), new CallBack<ResultTrainArea>() {
            @Override
            public void prepare(String url, AjaxParams params) {

            }

            @Override
            public void success(ResultTrainArea t) {
                trainFilterView.setArea(t.getInf());
            }

            @Override
            public void failure(int retCode, AppException e) {

            }

            @Override
            public void end() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The client is stopped and the listener removed before super runs, so no further fix
        // reaches this activity's views.
        stopLocationClient();
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the filter panel is open, back hides it and returns without calling super, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && trainFilterView.isShowing()) {
            trainFilterView.hide();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


}

/*
 * Lists VIP member columns in a pull-to-refresh list under a banner sized to the screen width.
 * Pulling down asks the hosting VipMemberActivity to force a refresh. The new data comes back
 * through `updateUIByData`, which replaces the rows, resizes the list to fit them and stores the
 * VIP purchase info. Tapping a row opens MediaAllSeriesActivity with that row's series and the
 * stored VIP info.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brilemex.child.activity.MediaAllSeriesActivity;
import com.brilemex.child.activity.VipMemberActivity;
import com.brilemex.child.adapter.VipMemberResourceAdapter;
import com.brilemex.child.entity.ResultDailySync;
import com.brilemex.child.entity.ResultSeriesInfo;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.MediaCacheManager;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VipMemberZoneFragment extends BaseFragment {

    private static final String TAG = "childedu.VipMemberZoneFragment";

    private ImageView mBanner;
    private PullToRefreshListView mListView;
    private VipMemberResourceAdapter mAdapter;
    /**
     * Key passed to MediaCacheManager after every successful update.
     */
    private static final String CACHE_KEY = "vip_member_fragment_zone_cache_key";

    /**
     * Null until the first successful `updateUIByData`; it is passed as the second extra on item
     * clicks.
     */
    private ResultDailySync.SyncData.VipInfo mVipInfo;

    @Override
    public void init() {
        mBanner = (ImageView) b.findViewById(R.id.vip_member_zone_banner_iv);
        mListView = (PullToRefreshListView) b.findViewById(R.id.vip_member_zone_listview);

        mAdapter = new VipMemberResourceAdapter(b);
        mListView.setAdapter(mAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView)
            {
            	((VipMemberActivity)b).forceRefreshData();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView)
            {
            }
        });
        // A 720-pixel-wide display gives a banner (int)(720 × 0.44375) = 319 pixels tall.
        final double heightFactor = 0.44375;

        WindowManager wm = b.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        mBanner.getLayoutParams().width = width;
        mBanner.getLayoutParams().height = (int) (width * heightFactor);
        addListener();
    }


    @Override
    public int getLayoutID() {
        return R.layout.fragment_vip_member_zone;
    }

    public void setBanner(String banner_url){
        ImageLoader.getInstance().displayImage(banner_url, mBanner, Utilities.getOptions());
    }

    public PullToRefreshListView getListView(){
        return mListView;
    }

    public void updateUIByData(ResultVipMemberIntro t) {
        // If the result, its data or its columns are null, nothing changes: the old rows, list
        // height and VIP info are kept.
        if (null != t && null != t.getData()
                && null != t.getData().getColumns()) {

            Log.i(TAG, "updateUIByData Success");

            // Clearing first makes the update replace the rows rather than append to them.
            mAdapter.clear();
            mAdapter.addData(t.getData().getColumns());

            MediaCacheManager.getInstance().addMediaCache(CACHE_KEY);

            // size the list to show all items without scrolling inside it
            View item = mAdapter.getView(1, null, mListView);
            // A spec of 0 is UNSPECIFIED in both dimensions, so the row reports its natural
            // height.
            item.measure(0, 0);
            int single_item_height = item.getMeasuredHeight();

            // Each row adds its height plus one divider; for example 5 rows of 200 pixels with a
            // 2-pixel divider give 5 × 200 + 2 × 5 = 1010 pixels.
            int height = single_item_height*mAdapter.getDataSource().size() + mListView.getRefreshableView().getDividerHeight()*mAdapter.getDataSource().size();
            ViewGroup.LayoutParams params = mListView.getLayoutParams();
            params.height = height;
            mListView.setLayoutParams(params);
            mVipInfo = t.getData().getVip_buy();
        }
    }

    private void addListener() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position is offset by the pull-to-refresh header
                ResultSeriesInfo.SeriesInfo seriesInfo = mAdapter.getDataSource().get(position - 1);
                // The first row, at position 1, reads index 0.
                Intent intent = new Intent(b, MediaAllSeriesActivity.class);

                intent.putExtra("item", seriesInfo);
                intent.putExtra("item_1", mVipInfo);

                b.startActivity(intent);
            }
        });
    }
}

/*
 * Loads one batch of goods and shows them in a grid whose adapter also receives the user's credit
 * balance. Tapping a good opens its detail screen, with the good's id added to the launching
 * extras.
 */
package com.brilemex.child.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.GoodDetailActivity;
import com.brilemex.child.adapter2.GoodsGridAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Goods;
import com.brilemex.child.entity.ResultGoodsList;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

public class ScoreShopFragment extends BaseFragment {
    public static final String TAG = "childedu.ScoreShopFragment";
    private GridView mGridView;
    private GoodsGridAdapter mAdapter;
    /**
     * Credit balance read from the intent extra "credits" and handed to the grid adapter.
     */
    private int mCredits = 0;

    @Override
    public int getLayoutID() {
        return R.layout.activity_good_list;
    }
    
    @Override
    public void init() {
        mCredits = activity.getIntent().getExtras().getInt("credits");
        
        mGridView = (GridView) activity.findViewById(R.id.gridview);
        PluginUtil.mobclickAgentEvent(activity, "click_mymoneyshop");
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter is set only after a non-empty load, and before that the grid has no
                // items to tap.
                Goods goods = (Goods) mAdapter.getItem(position);
                Bundle bundle = activity.getIntent().getExtras();
                // The id is added to the bundle returned by getExtras, so "credits" and the other
                // extras travel with it.
                bundle.putString("goodsId", goods.getId());
                Util.go2Activity(activity, GoodDetailActivity.class, bundle, false);
            }
        });
        // The dialog is opened here because prepare does nothing; end() closes it.
        showLoadingDialog("");
        // Page 1 is the only page ever requested.
        getData(1);
    }
    
    private void getData(int page) {
        API.getGoodsList(page, 10, new CallBack<ResultGoodsList>() {

            @Override
            public void prepare(String url, AjaxParams params) {}

            @Override
            public void success(ResultGoodsList result) {
                int size = result.getInf().getShopList().size();
                if (size > 0) {
                    // Each response creates a fresh adapter, which replaces any earlier one.
                    mAdapter = new GoodsGridAdapter(activity, (ArrayList<Goods>) result.getInf().getShopList(), mCredits);
                    mGridView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }  else {
                    // An empty result keeps whatever the grid already shows and only displays the
                    // load_full message.
                    Utilities.showShortToast(activity, getResources().getString(R.string.load_full));
                }
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(activity, e.getErrorMessage());
            }
            
            @Override
            public void end() {
                dismissLoadingDialog();
            }
        });
    }

}

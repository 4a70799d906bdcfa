/*
 * Lists the sub-categories of category type 4 in a pull-to-refresh list. init wires the refresh
 * and click listeners and then loads once, and every pull runs getData again. A successful load
 * replaces the adapter's contents with the sub_types of every returned section, flattened in
 * order. A tap hands the tapped row to LinksListAdapter.handleLinkClick, which decides what to
 * open.
 */
package com.brilemex.child.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.ChildeduLearnResourceAdapter;
import com.zennotra.kindergarten.LinksListAdapter;

import net.tsz.afinal.http.AjaxParams;

/**
 * 为孩子 - 学习资源: 学习资源类型 (4) 的各栏目, 点击按栏目的 link_type 打开.
 */
public class ChildeduLearnResourceFragment extends BaseFragment {
    private static final String TAG = "childedu.ChildeduLearnResourceFragment";
    private static final String LEARNING_RESOURCE_TYPE = "4";// 学习资源类型
    private PullToRefreshListView mListView;
    private ChildeduLearnResourceAdapter mAdapter;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_learn_resource;
    }

    @Override
    public void init() {
        mListView = (PullToRefreshListView) c.findViewById(R.id.learn_resource_lv);
        mAdapter = new ChildeduLearnResourceAdapter(b);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is cast to ResultSchoolLinksType.Data, so the elements added from
                // sub_types in success must be of that type.
                LinksListAdapter.handleLinkClick((ResultSchoolLinksType.Data) parent.getItemAtPosition(position), b);
            }
        });
        getData();
    }

    private void getData() {
        API.schoolGetCategoryPageDataByType(new CallBack<ResultHomePageData>() {
            @Override
            public void prepare(String url, AjaxParams params) {
            }

            @Override
            public void success(ResultHomePageData t) {
                // A null response or null data leaves the list as it was. clear runs only once new
                // data is in hand, so a bad answer does not empty the list.
                if (t != null && t.getData() != null) {
                    mAdapter.clear();
                    for (ResultHomePageData.Data data : t.getData()) {
                        // Sections without sub_types add nothing. The remaining sections are
                        // appended in server order, e.g. sections with 2 and 3 sub-types give 5
                        // rows.
                        if (data.getSub_types() != null)
                            mAdapter.getDataSource().addAll(data.getSub_types());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(int errorNo, AppException e) {
                // A failure is only logged, and the list keeps what it showed.
                Log.e(TAG, "getData failure %s", e.getErrorMessage());
            }

            @Override
            public void end() {
                // Closes the pull indicator that the refresh gesture opened once the request is
                // over.
                mListView.onRefreshComplete();
            }
        }, LEARNING_RESOURCE_TYPE);
    }
}

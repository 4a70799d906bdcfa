/*
 * Loads one page of discover photos through DiscoverBusiness when the screen is created and shows
 * them in a pull-to-refresh list. The response's "inf" array is handed to a new
 * TestPicListAdapter. The success callback and all three failure callbacks end the list's refresh
 * state. No refresh listener is set, so the request runs once per onCreate.
 */
package com.brilemex.child.demo;

import android.content.Context;
import android.os.Bundle;

import com.brilemex.child.R;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestListPicActivity extends BaseActivity {
    private PullToRefreshListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_card_list);
        listView = (PullToRefreshListView) findViewById(R.id.list_test);

        DiscoverBusiness discoverBusiness = new DiscoverBusiness(this);
        // The field ends up holding the list_common_card_list view, and both the callbacks and
        // setAdapter act on that view.
        listView = (PullToRefreshListView) findViewById(R.id.list_common_card_list);
        discoverBusiness.getDisPhoto(1, true, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject responseData) {
                // Called before parsing so the refresh state also ends when "inf" is missing and
                // the catch branch runs.
                TestListPicActivity.this.listView.onRefreshComplete();
                try {
                    JSONArray data = responseData.getJSONArray("inf");
                    TestListPicActivity.this.listView.setAdapter(
                            new TestPicListAdapter(TestListPicActivity.this, data));
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(Context context) {
                // Each failure path keeps the base class handling and only adds ending the
                // refresh; no adapter is set, so the list stays as it was.
                super.onNetworkError(context);
                TestListPicActivity.this.listView.onRefreshComplete();
            }

            @Override
            public void onServerError(Context context, JSONObject jsonObject) {
                super.onServerError(context, jsonObject);
                TestListPicActivity.this.listView.onRefreshComplete();
            }

            @Override
            public void onApiFailure(Context context, String notice) {
                super.onApiFailure(context, notice);
                TestListPicActivity.this.listView.onRefreshComplete();
            }
        });
    }
}

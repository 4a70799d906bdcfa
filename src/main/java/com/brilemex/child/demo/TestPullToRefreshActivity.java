/*
 * Shows forum posts from ForumBusiness.testPullToRefresh as plain text rows in a pull-to-refresh
 * list. onCreate shows a loading layout and sends a first request with null and false. It hides
 * the layout on success and fills the list with the "name" of each object in inf.posts. Pulling
 * down sends the request again with "1" and true and replaces the adapter with the new result;
 * pulling up does nothing. Only onSuccess is overridden here, so nothing in this class hides the
 * loading layout or ends the refresh when a request fails.
 */
package com.brilemex.child.demo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.R;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPullToRefreshActivity extends BaseActivity {
    private static final String TAG = "TestPullToRefreshActivity";

    private PullToRefreshListView pullToRefreshListView;
    private LinearLayout layoutLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_pull_to_refresh);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_list_test);
        layoutLoading = (LinearLayout) findViewById(R.id.layout_loading_progress_bar);

        // Final so the refresh listener below can reuse the same business object for later
        // requests.
        final ForumBusiness forumBusiness = new ForumBusiness(this);
        layoutLoading.setVisibility(View.VISIBLE);
        forumBusiness.testPullToRefresh(null, false, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject responseData) {
                try {
                    // Hidden before parsing so the loading layout goes away even if the response
                    // lacks inf.posts.
                    layoutLoading.setVisibility(View.GONE);
                    JSONArray array = responseData.getJSONObject("inf").getJSONArray("posts");
                    pullToRefreshListView.setAdapter(new MyListAdapter(array));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullDownToRefresh");
                forumBusiness.testPullToRefresh("1", true, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject responseData) {
                        // Ends the pull state first so a JSON error cannot leave the list stuck
                        // refreshing.
                        pullToRefreshListView.onRefreshComplete();
                        try {
                            JSONArray array = responseData.getJSONObject("inf").getJSONArray("posts");
                            // A fresh adapter replaces the old one, so the list shows only the
                            // latest response and never appends to earlier rows.
                            pullToRefreshListView.setAdapter(new MyListAdapter(array));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    /**
     * Wraps the given array without copying it; count and rows follow whatever that array holds
     * when the list asks.
     */
    public class MyListAdapter extends BaseAdapter {
        private JSONArray array;
        MyListAdapter(JSONArray jsonArray) {
            array = jsonArray;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a new TextView and ignores convertView, so rows are never reused.
            TextView tv = new TextView(TestPullToRefreshActivity.this);
            // The height is 80 in pixels, since layout params take raw pixel sizes.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 80);
            tv.setLayoutParams(lp);
            try {
                // A post without "name" leaves its row as an empty 80 px line.
                tv.setText(array.getJSONObject(position).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return tv;
        }
    }
}

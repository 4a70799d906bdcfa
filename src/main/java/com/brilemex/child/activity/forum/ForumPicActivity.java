/*
 * Shows the pictures of one forum, whose fid comes from the intent, in a pull-to-refresh list. The
 * first load calls getForumPic with isNetWorkFirst false, and each pull-down calls it with true.
 * The response's inf array is parsed into ForumPic objects on a background thread and shown
 * through a new ForumPicListAdapter, and every outcome of a request ends the refresh indicator.
 */
package com.brilemex.child.activity.forum;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.adapter.ForumPicListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.entity.ForumPic;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumPicActivity extends BaseActivity {
    private static final String TAG = "ForumPicActivity";

	private ForumBusiness forumBusiness;
    private PullToRefreshListView listView;
    private String fid;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_pic);
		forumBusiness = new ForumBusiness(this);
		listView = (PullToRefreshListView) findViewById(R.id.list_forum_pic_list);
        fid = getIntent().getStringExtra("fid");
        // The 200 ms delay shows the refresh indicator after the view is laid out; the first load
        // starts at once without waiting for it.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
            }
        }, 200);
        initData(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData(true);
            }

            // Pulling up does nothing, so no further pages are loaded.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
	}

    private void initData(boolean isNetWorkFirst){

        forumBusiness.getForumPic(fid, isNetWorkFirst, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject dataObject) {
                new AsyncTask<JSONObject, Integer, List<ForumPic>>(){
                    @Override
                    protected List<ForumPic> doInBackground(JSONObject... params) {
                        // Stays null if the response has no inf array, which leaves the list as it
                        // was.
                        List<ForumPic> forumPics = null;
                        try{
                            forumPics = JSON.parseArray(params[0].getJSONArray("inf").toString(),ForumPic.class);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        return forumPics;
                    }

                    @Override
                    protected void onPostExecute(List<ForumPic> forumPics) {
                       showForumPics(forumPics);
                    }

                    protected void showForumPics(List<ForumPic> forumPics){
                        super.onPostExecute(forumPics);
                        // A null or empty result keeps the previous adapter, so a refresh that
                        // brings nothing leaves the old pictures shown; the indicator is ended in
                        // either case.
                        if(forumPics != null && forumPics.size() > 0){
                            listView.setAdapter(new ForumPicListAdapter(ForumPicActivity.this,forumPics));
                        }
                        listView.onRefreshComplete();
                    }
                }.execute(dataObject);
            }

            @Override
            public void onNetworkError(Context context) {
                super.onNetworkError(context);
                listView.onRefreshComplete();
            }

            @Override
            public void onServerError(Context context, JSONObject errObj) {
                super.onServerError(context, errObj);
                listView.onRefreshComplete();
            }
        });

    }

}

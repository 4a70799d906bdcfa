/*
 * Demonstrates loading more rows when a list is scrolled to its end. The adapter starts with 8
 * generated rows, and arrayInServer holds 33 generated rows, the most the list can grow to. When
 * the last row is visible, at least 5 seconds have passed since the last load and no load is
 * pending, the listener calls testPullToRefresh. On success, loadNewData copies up to 6 further
 * rows into the adapter's dataList, and the list is then refreshed. canLoading is shared by the
 * scroll listener, its callbacks and loadNewData, so the order in which they set it matters.
 */
package com.brilemex.child.demo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.R;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.view.PaginationGroupBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：
 */
public class TestListLoadActivity extends BaseActivity{
    private ListView listView;
    private MyListAdapter adapter;
    private ForumBusiness forumBusiness;
    /**
     * Start time in milliseconds of the last load. It starts at 0, so the first bottom hit is
     * never throttled.
     */
    private long lastLoadingTime = 0;
    /**
     * False while a request is pending and after all rows are loaded. Each callback sets it back
     * to true.
     */
    private boolean canLoading = true;//还能否加载

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_list);
        listView = (ListView) findViewById(R.id.list_test);
        btnPostOption = (ImageView) findViewById(R.id.img_post_option_btn_main);
        layoutOptionBtnGroup = (LinearLayout) findViewById(R.id.layout_post_option_btn_group);
        paginationGroupBar = (PaginationGroupBar) findViewById(R.id.layout_home_forum_pagination_group);

        // Both arrays are built by getInitData, so the first 8 rows of arrayInServer repeat the
        // initial ones. Loading therefore starts at index 8, and no row is added twice.
        adapter = new MyListAdapter(this,getInitData(8));

        listView.setAdapter(adapter);

        arrayInServer = getInitData(33);
        forumBusiness = new ForumBusiness(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last visible row is the last row, and not every row fits on screen at once.
                // If all 8 starting rows fit, no load is ever triggered.
                if(firstVisibleItem+ visibleItemCount == totalItemCount && visibleItemCount < totalItemCount){
                    long currentLoadingTime = System.currentTimeMillis();
                    // Two guards: the 5000 ms gap stops bursts of scroll events from starting
                    // several loads, and canLoading blocks a new load while one is pending.
                    if((currentLoadingTime - lastLoadingTime)>5000 && canLoading ){
                        canLoading = false;
                        lastLoadingTime = currentLoadingTime;
                        //加载新数据的方法
                        forumBusiness.testPullToRefresh(null, true, new DataResponseCallBack() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                // canLoading is set back to true before loadNewData, so the false
                                // that loadNewData sets once everything is loaded is the value
                                // that stays.
                                canLoading = true;
                                Log.e("log","滑到到底部,firstVisibleItem:"+firstVisibleItem+",visibleItemCount:"+visibleItemCount +",totalItemCount:"+totalItemCount);
                                Utilities.showShortToast(TestListLoadActivity.this, "新数据加载完成");
                                // totalItemCount is the row count when the scroll fired, used as
                                // the next start index. From 8 the list grows to 14, 20, 26, 32
                                // and then 33.
                                loadNewData(totalItemCount);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onNetworkError(Context context) {
                                super.onNetworkError(context);
                                // Failures clear the guard too; otherwise a single error would
                                // block every later load.
                                canLoading = true;
                            }

                            @Override
                            public void onServerError(Context context, JSONObject json) {
                                super.onServerError(context, json);
                                canLoading = true;
                            }
                        });

                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("log","setOnItemLongClickListener");
                // Returning false leaves the long press unconsumed, so the list's default
                // long-press handling still runs.
                return false;
            }
        });
    }

    /**
     * Builds ten objects whose fid and name are both the loop index, 0 through 9. On a
     * JSONException the loop stops and returns the objects built so far.
     */
    private JSONArray additionJson(){
        JSONArray newArray = new JSONArray();
        for(int i=0;i<10;i++){
            try {
                JSONObject json = new JSONObject();
                json.put("fid",i);
                json.put("name",i);
                newArray.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return newArray;
    }



    /**
     * Each row holds only a username: the fixed prefix plus its index, so count 3 gives indices 0,
     * 1 and 2. A row whose put throws is skipped, and the loop goes on.
     */
    private JSONArray getInitData(int count){
        JSONArray array = new JSONArray();
        for(int i=0;i<count;i++){
            JSONObject json = new JSONObject();
            try {
                json.put("username","测试数据"+i);

                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  array;
    }

    public class MyListAdapter extends BaseAdapter{
        private Context mContext;
        /**
         * Public so that loadNewData can append straight into it. getCount reads its length on
         * every call, so appended rows appear after notifyDataSetChanged.
         */
        public JSONArray dataList;

        public MyListAdapter(Context context , JSONArray data){
            mContext = context;
            dataList = data;
        }

        @Override
        public int getCount() {
            return dataList.length();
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
            ViewHolder viewHolder;
            // Inflates the row and caches its views in a ViewHolder tag only when there is no view
            // to recycle. A recycled row reuses that holder.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(TestListLoadActivity.this).inflate(R.layout.list_test,null);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_list_test);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img_list_test);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }


            try {
                // If a row lacks username, the exception is logged and a recycled view keeps the
                // text it already had.
                String name = dataList.getJSONObject(position).getString("username");
                viewHolder.tvName.setText(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }
        class ViewHolder{
            TextView tvName;
            ImageView img;
        }
    }

    /******滑动加载的方法***/
    private JSONArray arrayInServer;

    /**
     * Appends rows from arrayInServer starting at index current, at most 6 per call. loadCount is
     * the exclusive end index, capped at the array length. With current 32 and 33 rows, loadCount
     * is 33 and only index 32 is added. With current 33 the other branch shows the done toast and
     * sets canLoading false, so no further load starts.
     */
    private void loadNewData(int current){
        int start = current;
        int loadCount = Math.min(start+ 6, arrayInServer.length());//开始为总数，每次加载6个
        if(start >= arrayInServer.length()){
            Utilities.showShortToast(this,"数据已经全部加载完毕");
            canLoading = false;
        }else{
            for(int i = start ;i<loadCount;i++){
                try {
                    JSONObject json = arrayInServer.getJSONObject(i);
                    adapter.dataList.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ImageView btnPostOption;
    private LinearLayout layoutOptionBtnGroup;
    private PaginationGroupBar paginationGroupBar;
    /**
     * Makes the option button group visible; nothing in this class hides it again.
     */
    public void showBottomOption(View v){
        layoutOptionBtnGroup.setVisibility(View.VISIBLE);

    }

}

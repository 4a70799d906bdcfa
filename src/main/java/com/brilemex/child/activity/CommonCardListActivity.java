/*
 * Shows one pull-to-refresh list whose data source, title and row adapter are picked by the
 * integer "module_code" extra of the launching intent: the member's threads or replies, hot
 * articles, photos, digest picks, a keyword search, likes or favourites. onCreate starts a page-1
 * load, and each pull-down or pull-up calls showContent again. Each success callback either builds
 * a new adapter (page 1, or no adapter yet) or appends rows to the shared adapter, then moves
 * indexPage to the next page. In the likes and favourites lists, a long press opens a delete
 * popup; a successful delete clears the adapter, reloads page 1 and sets flag, which both back
 * paths return to the caller as "data_return".
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brilemex.child.activity.discover.HotDetailActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.DisHotListAdapter;
import com.brilemex.child.adapter.DisPicListAdapter;
import com.brilemex.child.adapter.DisRecomListAdapter;
import com.brilemex.child.adapter.MineFavListAdapter;
import com.brilemex.child.adapter.MineLikeListAdapter;
import com.brilemex.child.adapter.MinePostedListAdapter;
import com.brilemex.child.adapter.MineReplyListAdapter;
import com.brilemex.child.adapter.SearchPostListAdapter;
import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.entity.News;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every case shares the single adapter field and indexPage, and the module code stays the same for
 * the activity's lifetime, so the adapter type, once built, never changes.
 */
public class CommonCardListActivity extends NewBaseActivity {
    private static final String TAG = "childedu." + CommonCardListActivity.class.getSimpleName();
    /**
     * Mode.BOTH is set in onCreate, so pull-down goes to onPullDownToRefresh (page 1) and pull-up
     * goes to onPullUpToRefresh (indexPage).
     */
    private PullToRefreshListView listView;
    /**
     * Null until the first successful load, and set back to null by a successful delete, which
     * makes the next success build a new adapter instead of appending. Appends go into its
     * jsonArray field, except in the hot list, which appends News objects to
     * DisHotListAdapter.data.
     */
    private CommonListAdapter adapter;
    /**
     * Next page to request. It starts at 1 and, on each successful load, becomes the page after the
     * one just loaded. Page 1 always
     * rebuilds the adapter, and higher pages append to it.
     */
    private int indexPage = 1;
    /**
     * tvNone is the empty/error message view. It is hidden before each request and shown on an
     * empty first page, on a network error or, in the favourites list, on a failed first page.
     */
    private TextView tvTitle, tvNone;
    /**
     * Hidden in every case; for search, likes and favourites only once a request succeeds.
     */
    private Button btnRight;
    /**
     * Each business object is built with this activity as its context and is reused for every
     * request.
     */
    private ForumBusiness forumBusiness;
    private DiscoverBusiness discoverBusiness;
    private MineBusiness mineBusiness;
    /**
     * The launching intent, kept so that reloads after refresh gestures or deletions read the same
     * module code, uid and keyword.
     */
    private Intent intent;
    /**
     * Holds the list position of the last long-pressed row, which counts the list's header row and
     * so is one more than the JSON index.
     */
    private int deleteItemNum;
    /**
     * Each long press creates a new popup and stores it here, so the delete callbacks dismiss only
     * the most recent one.
     */
    private PopupWindow popupWindow;
    /**
     * Becomes true when a delete succeeds while its popup is still showing; goBack and
     * onBackPressed return it as "data_return".
     */
    private boolean flag = false;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_common_card_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle = (TextView) findViewById(R.id.header_common_title);
        tvNone = (TextView) findViewById(R.id.tv_none);
        btnRight = (Button) findViewById(R.id.header_common_right_btn);
        forumBusiness = new ForumBusiness(this);
        discoverBusiness = new DiscoverBusiness(this);
        mineBusiness = new MineBusiness(this);
        listView =  (PullToRefreshListView)findViewById(R.id.list_common_card_list);
        // BOTH turns on both gestures, which the listener below maps to page-1 reloads and
        // next-page loads.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        intent = getIntent();
        // After 200 ms, clears any message and puts the list into its refreshing state while the
        // page-1 request issued at the end of onCreate is pending.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvNone.setVisibility(View.GONE);
                listView.setRefreshing();
            }
        }, 200);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // indexPage is still 1 only until a load succeeds, so isNetWorkFirst is false for
                // pull-downs before the first success and true after it. Both branches request
                // page 1.
                if(indexPage == 1) {
                    tvNone.setVisibility(View.GONE);
                    showContent(intent, false, 1);
                } else {
                    tvNone.setVisibility(View.GONE);
                    showContent(intent, true, 1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page. For example, once page 1 has succeeded indexPage is 2, so
                // this requests page 2, which the success branch appends.
                tvNone.setVisibility(View.GONE);
                showContent(intent, true, indexPage);
            }
        });
        // The initial load always asks for page 1 with isNetWorkFirst false.
        showContent(intent, false, 1);
    }

    /**
     * @param requestPage    请求那一页数据
     */
    private void showContent(Intent intent, boolean isNetWorkFirst, final int requestPage) {
        // An absent extra reads as 0. 0 or any unlisted code matches no case, so no request is
        // made and nothing calls refreshComplete.
        int modelCode = intent.getIntExtra("module_code", 0);
        Log.i(TAG, "showContent modelCode = %s", modelCode);
        // Only the posted (18) and replied (19) cases pass uid on.
        String uid = intent.getStringExtra("uid");

        switch (modelCode) {
            // The member's own threads; the rows come from inf.threadlist.
            case 18:
                tvTitle.setText("发表过的帖子");
                btnRight.setVisibility(View.GONE);
                mineBusiness.getMemberPostedList(uid, "thread", requestPage, isNetWorkFirst, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // indexPage moves before parsing, so an empty page or a JSONException
                        // still moves the next pull-up on. For example, requestPage 3 sets it to
                        // 4.
                        indexPage = requestPage + 1;
                        refreshComplete();
                        try {
                            JSONObject inf = json.getJSONObject("inf");
                            JSONArray jsonArray = inf.getJSONArray("threadlist");
                            // An empty first page shows tvNone and keeps any existing adapter. An
                            // empty later page falls through to dataAppendToAdapter, which shows
                            // the "all loaded" toast.
                            if((jsonArray == null || jsonArray.length() == 0) && requestPage == 1) {
                                tvNone.setVisibility(View.VISIBLE);
                            } else {
                                // Page 1 always replaces the adapter even if one exists. A later
                                // page with no adapter also builds one from just that page.
                                if(adapter != null && requestPage != 1) {
                                    dataAppendToAdapter(jsonArray);
                                } else {
                                    adapter = new MinePostedListAdapter(CommonCardListActivity.this, jsonArray);
                                    listView.setAdapter(adapter);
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
                        tvNone.setText("连接网络错误，请检查是否连接了网络");
                        tvNone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete();
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        refreshComplete();
                    }
                });
                break;
            // The member's replies. The server nests posts inside threads, and formatPostJson
            // turns them into one row per post.
            case 19:
                tvTitle.setText("回复过的帖子");
                btnRight.setVisibility(View.GONE);
                mineBusiness.getMemberPostedList(uid, "reply", requestPage, isNetWorkFirst, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Unlike the other cases there is no empty check, and formatPostJson
                        // swallows JSON errors, so an empty or malformed first page gives an empty
                        // list without the tvNone message.
                        refreshComplete();
                        // Page 1, or no adapter yet, builds a new adapter from the flattened rows.
                        // Later pages are appended inside formatPostJson, and only the view is
                        // notified here. indexPage advances in both cases.
                        if(adapter != null && requestPage != 1) {
                            formatPostJson(json, requestPage);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new MineReplyListAdapter(CommonCardListActivity.this, formatPostJson(json, requestPage));
                            listView.setAdapter(adapter);
                        }
                        indexPage = requestPage + 1;

                    }
                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        refreshComplete();
                        tvNone.setText("连接网络错误，请检查是否连接了网络");
                        tvNone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete();
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        refreshComplete();
                    }
                });
                break;
            // The hot list is parsed into News objects off the main thread, so refreshComplete and
            // indexPage change only after parsing ends. Until then a pull-up would request the
            // same page again.
            case 30:
                tvTitle.setText(getString(R.string.dis_hot));
                btnRight.setVisibility(View.GONE);
                discoverBusiness.getHotList(requestPage, isNetWorkFirst, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // A raw AsyncTask is used, so its parameters are Object[]. execute
                        // receives a JSONObject[] as its varargs array, so the cast in
                        // doInBackground holds, and jsons[0] is the response.
                        new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {
                                return parseNews((JSONObject[]) params);
                            }

                            @Override
                            protected void onPostExecute(Object o) {
                                refreshList((List<News>) o);
                            }

                            // Returns an empty list when the response is null or inf/list is
                            // missing. fastjson maps each element of the re-serialised array onto
                            // News.
                            protected List<News> parseNews(JSONObject... jsons) {
                                JSONArray jsonArr;
                                List<News> newsList = new ArrayList<News>();
                                try {
                                    if(jsons[0] != null) {
                                        JSONObject inf = jsons[0].getJSONObject("inf");
                                        jsonArr = inf.getJSONArray("list");
                                        newsList.addAll(JSON.parseArray(jsonArr.toString(), News.class));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return newsList;
                            }
                            // Runs on the UI thread from onPostExecute. An empty first page still
                            // builds an empty adapter here, and tvNone is not shown.
                            protected void refreshList(List<News> topicInfoList) {
                                super.onPostExecute(topicInfoList);
                                // The cast to DisHotListAdapter holds because, with a fixed module
                                // code, only this branch creates the adapter.
                                if(adapter != null && requestPage != 1) {
                                    ((DisHotListAdapter)adapter).data.addAll(topicInfoList);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    adapter = new DisHotListAdapter(CommonCardListActivity.this, topicInfoList);
                                    listView.setAdapter(adapter);
                                }
                                refreshComplete();
                                indexPage = requestPage + 1;
                            }
                        }.execute(new JSONObject[]{json});
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        refreshComplete();
                        tvNone.setText("连接网络错误，请检查是否连接了网络");
                        tvNone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete();
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        refreshComplete();
                    }
                });
                break;
            // Photos, read straight from the inf array rather than a nested list.
            case 31:
                tvTitle.setText("美图");
                btnRight.setVisibility(View.GONE);
                discoverBusiness.getDisPhoto(requestPage, isNetWorkFirst, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // Same order as the posted case: page moves forward and the indicator ends
                        // before parsing, so a parse failure still counts the page as loaded.
                        indexPage = requestPage + 1;
                        refreshComplete();
                        try {
                            JSONArray inf = json.getJSONArray("inf");
                            //inf里面没有数据时显示提示无数据
                            if((inf == null || inf.length() == 0) && requestPage == 1) {
                                tvNone.setVisibility(View.VISIBLE);
                            } else {
                                if(adapter != null && requestPage != 1) {
                                    dataAppendToAdapter(inf);
                                } else {
                                    adapter = new DisPicListAdapter(CommonCardListActivity.this, inf);
                                    listView.setAdapter(adapter);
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
                        tvNone.setText("连接网络错误，请检查是否连接了网络");
                        tvNone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete();
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        refreshComplete();
                    }
                });
                break;
            //精华推荐
            case 32:
                tvTitle.setText(getString(R.string.dis_recom));
                btnRight.setVisibility(View.GONE);
                discoverBusiness.getDigestList(requestPage, isNetWorkFirst, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            indexPage = requestPage + 1;
                            refreshComplete();
                            JSONArray inf = json.getJSONArray("inf");
                            //inf里面没有数据时显示提示无数据
                            if((inf == null || inf.length() == 0) && requestPage == 1) {
                                tvNone.setVisibility(View.VISIBLE);
                            } else {
                                if(adapter != null && requestPage != 1) {
                                    Log.e("childedu.DataResponseCallBack", "往后添加adapter======================");
                                    dataAppendToAdapter(inf);
                                } else {
                                    Log.e("childedu.DataResponseCallBack", "第一次生成adapter======================");
                                    adapter = new DisRecomListAdapter(CommonCardListActivity.this, inf);
                                    listView.setAdapter(adapter);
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
                        tvNone.setText("连接网络错误，请检查是否连接了网络");
                        tvNone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete();
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        refreshComplete();
                    }
                });
                break;
            //搜索文章
            case 45:
                tvTitle.setText("搜索文章");
                String keyWord = intent.getStringExtra("keyword");
                forumBusiness.searchPost(keyWord, requestPage, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        indexPage = requestPage + 1;
                        refreshComplete();
                        btnRight.setVisibility(View.GONE);
                        try {
                            JSONArray jsonArray = json.getJSONArray("inf");
                            if ((jsonArray == null || jsonArray.length() == 0) && requestPage == 1) {
                                tvNone.setVisibility(View.VISIBLE);
                            } else {
                                if (adapter != null && requestPage != 1) {
                                    dataAppendToAdapter(jsonArray);
                                } else {
                                    adapter = new SearchPostListAdapter(CommonCardListActivity.this, jsonArray);
                                    listView.setAdapter(adapter);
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
                        tvNone.setText("连接网络错误，请检查是否连接了网络");
                        tvNone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete();
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        refreshComplete();
                    }
                });
                break;
            //我的赞
            case 47:
                tvTitle.setText("我的赞");
                mineBusiness.getLikeList(requestPage, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(final JSONObject json) {
                        indexPage = requestPage + 1;
                        btnRight.setVisibility(View.GONE);
                        refreshComplete();
                        try {
                            // Both listeners read rows from this captured page-1 array, not from
                            // the adapter.
                            final JSONArray jsonArray = json.getJSONArray("inf");
                            if(adapter != null && requestPage != 1) {
                                dataAppendToAdapter(jsonArray);
                            } else {
                                adapter = new MineLikeListAdapter(CommonCardListActivity.this, jsonArray);
                                listView.setAdapter(adapter);
                                // The long-press listener is set on the inner ListView, and
                                // returning true below consumes the press so no item click
                                // follows.
                                listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                        Log.e("childedu.DataResponseCallBack", "list position:" + position);

                                        try {
                                            // The code treats position 1 as the first data row.
                                            // For example, a long press on the first item logs 1
                                            // and reads index 0.
                                            JSONObject itemJson = jsonArray.getJSONObject(position - 1);
                                            final String tid = itemJson.getString("tid");
                                            final String touid = itemJson.getString("touid");//作者id
                                            String type = itemJson.getString("type");
                                            // The server's type "0" becomes "thread" and "1"
                                            // becomes "article" for delLikePost; any other value
                                            // is passed unchanged.
                                            if("0".equals(type)) {
                                                type = "thread";
                                            } else if("1".equals(type)){
                                                type = "article";
                                            }
                                            Log.e("childedu.DataResponseCallBack", itemJson.toString());
                                            // i[1] is the row's y coordinate on screen, and
                                            // showPopupWindow places the popup 50 px above it.
                                            final int[] i = new int[2];
                                            view.getLocationOnScreen(i);
                                            // delLike returns the popup content with its delete
                                            // action bound to this row's tid, author id and type.
                                            showPopupWindow(i[1], delLike(tid, touid, type));
                                            deleteItemNum = position;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return true;
                                    }
                                });
                                // Type 0 opens the forum thread and type 1 the article, both with
                                // the row's tid and a fixed fid of "1". Any other type ignores the
                                // click.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent i = new Intent();
                                        try {
                                            JSONObject itemJson = jsonArray.getJSONObject(position - 1);
                                            Log.e("childedu.DataResponseCallBack", "itemJson:" + itemJson);
                                            String tid = null;
                                            // Reads type with getInt, while the long press reads
                                            // it as a string; org.json's getInt also accepts a
                                            // numeric string such as "0".
                                            int idType = itemJson.getInt("type");
                                            Log.e("childedu.DataResponseCallBack", "idType:" + idType);
                                            if(idType == 0) {
                                                tid = itemJson.getString("tid");
                                                i.setClass(CommonCardListActivity.this, ForumDetailActivity.class);
                                            } else if(idType == 1) {
                                                tid = itemJson.getString("tid");
                                                i.setClass(CommonCardListActivity.this, HotDetailActivity.class);
                                            } else {
                                                return;
                                            }
                                            i.putExtra("tid", tid);
                                            i.putExtra("fid", "1");
                                            startActivity(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        refreshComplete();
                        tvNone.setText("连接网络错误，请检查是否连接了网络");
                        tvNone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete();
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        refreshComplete();
                    }
                });
                break;
            // Favourites list. It has the same build-or-append shape as likes, but a row is
            // identified by favid for deletion and by id/idtype for opening.
            case 48:
                tvTitle.setText("我的收藏");

                mineBusiness.getFavList(requestPage, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        indexPage = requestPage + 1;
                        btnRight.setVisibility(View.GONE);
                        refreshComplete();
                        try {
                            JSONArray jsonArray = json.getJSONArray("inf");
                            if(adapter != null && requestPage != 1) {
                                dataAppendToAdapter(jsonArray);
                            } else {
                                adapter = new MineFavListAdapter(CommonCardListActivity.this, jsonArray);
                                listView.setAdapter(adapter);
                                // Both final copies refer to the same page-1 array, which the two
                                // listeners capture.
                                final JSONArray finalJsonArray = jsonArray;
                                listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                        Log.e("childedu.DataResponseCallBack", "list position:" + position);

                                        try {
                                            JSONObject itemJson = finalJsonArray.getJSONObject(position - 1);
                                            final String favId = itemJson.getString("favid");
                                            final int[] i = new int[2];
                                            view.getLocationOnScreen(i);
                                            showPopupWindow(i[1], delFav(favId));
                                            deleteItemNum = position;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return true;
                                    }
                                });
                                final JSONArray finalJsonArray1 = jsonArray;
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent i = new Intent();
                                        try {
                                            JSONObject itemJson = finalJsonArray1.getJSONObject(position - 1);
                                            Log.e("childedu.DataResponseCallBack", "itemJson:" + itemJson);
                                            // idtype "tid" opens a forum thread and "aid" an
                                            // article; the row's id travels as the "tid" extra
                                            // either way.
                                            String tid = itemJson.getString("id");
                                            String idType = itemJson.getString("idtype");
                                            Log.e("childedu.DataResponseCallBack", "idType:" + idType);
                                            if("tid".equals(idType)) {
                                                i.setClass(CommonCardListActivity.this, ForumDetailActivity.class);
                                            } else if("aid".equals(idType)) {
                                                i.setClass(CommonCardListActivity.this, HotDetailActivity.class);
                                            } else {
                                                return;
                                            }
                                            i.putExtra("tid", tid);
                                            i.putExtra("fid", "1");
                                            startActivity(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        refreshComplete();
                        tvNone.setText("连接网络错误，请检查是否连接了网络");
                        tvNone.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete();
                        // Only this case shows tvNone on a failed first page and hides it on a
                        // failed later page.
                        if(requestPage == 1) {
                            tvNone.setVisibility(View.VISIBLE);
                        } else {
                            tvNone.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onApiFailure(Context context, String errorMsg) {
                        super.onApiFailure(context, errorMsg);
                        refreshComplete();
                        if(requestPage == 1) {
                            tvNone.setVisibility(View.VISIBLE);
                        } else {
                            tvNone.setVisibility(View.GONE);
                        }
                    }
                });

                break;
        }
    }

    /**
     * i is a screen y coordinate. The popup is centred horizontally at the top, moved 10 px right
     * and placed 50 px above i. For example, a row at y=400 puts the popup at y=350.
     */
    private void showPopupWindow(int i, LinearLayout layoutpop) {
        popupWindow = new PopupWindow(CommonCardListActivity.this);
        // On Android a PopupWindow needs a background drawable for outside touches to dismiss it.
        // Together with outside-touchable and focusable, a tap outside or Back closes it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layoutpop);
        popupWindow.showAtLocation(listView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 10, i - 50);
    }

    /**
     * Inflates the long-click layout, shows only its delete row and binds it to favId. Only
     * onSuccess is overridden, so on failure the popup stays open and the list is not reloaded.
     */
    private LinearLayout delFav(final String favId) {
        LinearLayout layoutPop = (LinearLayout) LayoutInflater.from(CommonCardListActivity.this).inflate(R.layout.activity_long_click, null);
        //删除
        LinearLayout layoutDel = (LinearLayout) layoutPop.findViewById(R.id.layout_long_click_pop_del);
        layoutDel.setVisibility(View.VISIBLE);
        layoutDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forumBusiness.delFavoritePost(favId, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The toast shows the server's own message, taken from the response by
                        // Utilities.getApiMsg.
                        Utilities.showShortToast(CommonCardListActivity.this, Utilities.getApiMsg(json));
                        adapter = null;
                        // Deleting reloads the list from page 1. Because adapter is null, the
                        // success branch builds a fresh adapter rather than appending, and sets
                        // indexPage to 2.

                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            listView.setRefreshing();
                            // flag is set only if this delete's popup was still showing when the
                            // response arrived.
                            flag = true;
                        }
                        showContent(intent, true, 1);
                    }
                });
            }
        });
        return layoutPop;
    }

    /**
     * Same popup as delFav, but it deletes a like by thread id, author id and type, and shows a
     * fixed success toast.
     */
    private LinearLayout delLike(final String tid, final String touid, final String type) {
        LinearLayout layoutPop = (LinearLayout) LayoutInflater.from(CommonCardListActivity.this).inflate(R.layout.activity_long_click, null);
        //删除
        LinearLayout layoutDel = (LinearLayout) layoutPop.findViewById(R.id.layout_long_click_pop_del);
        layoutDel.setVisibility(View.VISIBLE);
        layoutDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forumBusiness.delLikePost(tid, touid, type, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        Utilities.showShortToast(CommonCardListActivity.this, "成功删除");
                        adapter = null;
                        // Same reload as after deleting a favourite: with adapter cleared,
                        // showContent replaces the list with page 1.

                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            // This has the same effect as setting flag to true without the check.
                            if(!flag) {
                                flag = true;
                            }
                            listView.setRefreshing();
                        }
                        showContent(intent, true, 1);
                    }
                });
            }
        });
        return layoutPop;
    }

    /**
     * Turns inf.threadlist[].posts[] into one row per post. username, tid, subject and name come
     * from the thread; message, pid, fid and dateline come from the post. For example, threads
     * with 2 and 1 posts give 3 rows.
     */
    public JSONArray formatPostJson(JSONObject json, int page) {
        JSONArray replyArray = new JSONArray();
        try {
            JSONObject inf = json.getJSONObject("inf");
            JSONArray jsonArr = inf.getJSONArray("threadlist");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject thread = jsonArr.getJSONObject(i);
                JSONArray posts = thread.getJSONArray("posts");
                if (posts != null) {
                    for (int j = 0; j < posts.length(); j++) {
                        JSONObject post = posts.getJSONObject(j);
                        JSONObject reply = new JSONObject();
                        reply.put("username", thread.getString("nickname"));
                        reply.put("tid", thread.getString("tid"));
                        reply.put("subject", thread.getString("subject"));
                        reply.put("message", post.getString("message"));
                        reply.put("pid", post.getString("pid"));
                        reply.put("fid", post.getString("fid"));
                        reply.put("dateline", post.getString("dateline"));
                        reply.put("name", thread.getString("name"));
                        // For page 1 the rows are collected into the returned array. For higher
                        // pages each row is put straight into adapter.jsonArray and the returned
                        // array stays empty, so adapter must already exist when page is above 1.
                        if(page > 1) {
                            adapter.jsonArray.put(reply);
                        } else {
                            replyArray.put(reply);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, replyArray.toString());
        return replyArray;
    }
    /**
     * 把json数组里的数据追加到list适配器中
     */
    private void dataAppendToAdapter(JSONArray arr) {
        int len;
        JSONObject j;
        try {
            // An empty array only shows the "all loaded" toast and leaves the adapter untouched.
            // Otherwise each object is appended and the view is notified once. A JSONException
            // partway keeps the earlier appends, and notifyDataSetChanged is not called.
            len = arr.length();
            if (len == 0) {
                Utilities.showShortToast(this, getString(R.string.all_load_done));
            } else {
                for (int i = 0; i < len; i++) {
                    j = arr.getJSONObject(i);
                    adapter.jsonArray.put(j);
                }
                Log.e(TAG, "==================notifyDataSetChanged======================");
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshComplete() {
        if (listView != null) {
            // The 200 ms delay matches the delayed setRefreshing in onCreate. If a response
            // arrived at once, this completion, posted later with the same delay, runs after that
            // setRefreshing, so the indicator still stops.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }
    }
    @Override
    public void goBack(View v) {
        // Reports RESULT_OK with flag, so the caller learns whether any like or favourite was
        // deleted here.
        Intent intent = new Intent();
        intent.putExtra("data_return", flag);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Does the same as goBack and finishes directly instead of calling the superclass, so
        // system Back also returns the result.
        Intent intent = new Intent();
        intent.putExtra("data_return", flag);
        setResult(RESULT_OK, intent);
        this.finish();
    }
}

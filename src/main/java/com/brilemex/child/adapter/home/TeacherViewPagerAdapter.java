/*
 * Drives a ViewPager of message-list pages from a fixed list of views, one page per position. When
 * a page is instantiated, its widgets are cached in per-position maps keyed by the position as a
 * decimal string. Its pull-to-refresh list is then wired, and page 1 is requested through
 * MineBusiness. Every callback ends in refreshComplete, which stops the refresh animation and sets
 * the reload icon and progress bar. indexMap holds the next page to request for each position, and
 * pulling down or up reads and resets it. Only position 0 parses results into an adapter;
 * positions 1 to 3 only end the refresh.
 */
package com.brilemex.child.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.adapter.TeacherListAdapter;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherViewPagerAdapter extends PagerAdapter {

    MessageActivity messageActivity;
    private MineBusiness mineBusiness;
    /**
     * Last position passed to instantiateItem. ViewPager also instantiates neighbouring pages, so
     * this is not necessarily the visible page.
     */
    private int currentIndex = 0;
    private Activity currentActivity;
    private List<View> listViews;
    private ViewPager viewPager;
    public JSONArray jsonArray;
    private Context mContext;
    /**
     * Number of remaining getItemPosition calls that should answer POSITION_NONE after
     * notifyDataSetChanged.
     */
    private int mChildCount = 0;
    private Map<String, CommonListAdapter> teacherAdapterMap;
    private Map<String, PullToRefreshListView> teacherListMap;
    private Map<String, TextView> tvListNothingMap;
    private Map<String, ImageView> reImageMap;
    private Map<String, ProgressBar> progressBarMap;

    /**
     * Next page number per position, stored as a string. It is set to "1" when a page is first
     * instantiated and advanced after each successful load of position 0.
     */
    private Map<String, String> indexMap;
    private static final String TAG = "childedu.TeacherViewPagerAdapter";

    public TeacherViewPagerAdapter(Context context, ViewPager viewPager, List<View> listViews,
                                MessageActivity messageFragment) {
        mContext = context;
        // The constructor requires an Activity context; any other Context fails this cast with
        // ClassCastException.
        currentActivity = (Activity) context;
        this.listViews = listViews;
        this.viewPager = viewPager;
        messageActivity = messageFragment;
        mineBusiness = new MineBusiness(currentActivity);

        teacherAdapterMap = new HashMap<>();
        teacherListMap = new HashMap<>();
        tvListNothingMap = new HashMap<>();
        reImageMap = new HashMap<>();
        progressBarMap = new HashMap<>();

        indexMap = new HashMap<>();
    }

    @Override
    public void notifyDataSetChanged() {
        // Arms getItemPosition to report POSITION_NONE once per current page, so the ViewPager
        // destroys and re-instantiates every page. Each page then reloads page 1 of its data.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // With 4 pages, the next 4 calls return POSITION_NONE and later calls fall back to the
        // default answer.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }

        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        Log.e(TAG, "___________destroyItem__________________:" + position);
        ((ViewPager) container).removeView(listViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        currentIndex = position;
        ((ViewPager) container).addView(listViews.get(position), 0);

        View v = listViews.get(position);
        Log.e(TAG, "_________初始化position位置的界面:" + position);
        // The order matters. findViewById must fill the maps before initController reads
        // teacherListMap. showContentByDiff and its callbacks then read indexMap and the widget
        // maps.
        initModel(position);
        findViewById(v, position);
        initController(position);
        showContentByDiff(position, true, 1);
        return v;
    }

    private void initModel(int position) {
        // Does not reset an existing counter, so a page that is destroyed and re-instantiated
        // keeps its next-page value. The load below still requests page 1.
        if (!indexMap.containsKey("" + position)) {
            indexMap.put("" + position, "1");
        }
    }

    private void initController(final int position) {
        // BOTH enables pull-down (reload from the first page) and pull-up (load the next page).
        teacherListMap.get("" + position).setMode(PullToRefreshBase.Mode.BOTH);
        teacherListMap.get("" + position).setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // If the counter is still "1", no later page has been loaded, so page 1 is
                        // requested again with isNetWorkFirst false. Otherwise the counter is
                        // reset and page 1 is fetched with isNetWorkFirst true.
                        if (indexMap.get("" + position).equals("1")) {
                            showContentByDiff(position, false, 1);
                        } else {
                            Log.e(TAG, "下拉刷新开始");
                            indexMap.put("" + position, "1");
                            showContentByDiff(position, true, 1);
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Requests the page stored in indexMap. For example, after page 1 of
                        // position 0 succeeds, the counter is "2", so pulling up asks for page 2.
                        showContentByDiff(position, true, Util.getInt(indexMap.get("" + position)));
                    }
                });
    }

    private void findViewById(View v, final int position) {
        // 查询无数据时候的文本
        TextView tvListNothing = (TextView) v
                .findViewById(R.id.tv_message_list_nothing);
        ProgressBar blogContentPro = (ProgressBar) v
                .findViewById(R.id.blogContentPro);
        ImageView reLoadImage = (ImageView) v
                .findViewById(R.id.reLoadImage);

        // Each call overwrites the entries for this position, so the maps always point at the
        // widgets of the current view.
        tvListNothingMap.put("" + position, tvListNothing);
        progressBarMap.put("" + position, blogContentPro);
        reImageMap.put("" + position, reLoadImage);
        // 重新加载
        reImageMap.get("" + position).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the reload icon and shows the spinner before retrying page 1.
                // refreshComplete sets both again when the request ends.
                reImageMap.get("" + position).setVisibility(View.INVISIBLE);
                progressBarMap.get("" + position).setVisibility(View.VISIBLE);
                showContentByDiff(position, true, 1);
            }
        });

        PullToRefreshListView teacherListView = (PullToRefreshListView) v
                .findViewById(R.id.list_message_list);
        teacherListMap.put("" + position, teacherListView);
    }

    /**
     * Dispatches on position to one MineBusiness request. isNetWorkFirst is passed only to
     * getPmList. A position outside 0 to 3 sends no request, so refreshComplete is never called
     * for it.
     */
    private void showContentByDiff(final int position, boolean isNetWorkFirst,
                                   final int requestPage) {
        Log.e(TAG, "刷新：" + position + "," + requestPage);
        final int c_index = requestPage;
        switch (position) {
            case 0:
                mineBusiness.getTeacherInfo(requestPage, new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        super.onSuccess(json);
                        // Runs before parsing, so the pull animation and the progress bar end even
                        // if the JSON lacks "inf".
                        refreshComplete(position, 1);
                        Log.e("childedu.DataResponseCallBack", "indexPage :" + indexMap.get("" + position) + "json:" + json.toString());
                        try {
                            JSONArray inf = json.getJSONArray("inf");
                            int indexPage = c_index;
                            indexPage += 1;
                            // Advances the counter from the requested page, not the stored value.
                            // A successful load of page 3 stores "4" even if the counter was reset
                            // meanwhile.
                            indexMap.put("" + position, "" + indexPage);

                            CommonListAdapter teacherAdapter = teacherAdapterMap
                                    .get("" + position);

                            // Results are appended only when an adapter already exists and this is
                            // not page 1. A first page, or a later page with no adapter yet, takes
                            // the else branch.
                            if (teacherAdapter != null && requestPage != 1) {
                                if (inf.length() == 0) {
                                    tvListNothingMap.get("" + position).setVisibility(
                                            View.VISIBLE);
                                    tvListNothingMap.get("" + position).setText("没有更多信息");
                                } else {
                                    tvListNothingMap.get("" + position).setVisibility(
                                            View.GONE);
                                    dataAppendToAdapter(teacherAdapter, json, true);
                                }
                            } else {
                                // On an empty first page, only the empty text is shown; any
                                // adapter already attached stays on the list.
                                if (inf.length() == 0) {
                                    tvListNothingMap.get("" + position).setVisibility(
                                            View.VISIBLE);
                                    tvListNothingMap.get("" + position).setText("暂时没有信息");
                                } else {
                                    tvListNothingMap.get("" + position).setVisibility(
                                            View.GONE);
                                    // A successful first page replaces the adapter for this
                                    // position with a new TeacherListAdapter over the "inf" array,
                                    // which drops earlier pages.
                                    teacherAdapter = new TeacherListAdapter(
                                            currentActivity, inf);
                                    teacherAdapterMap.put("" + position, teacherAdapter);
                                    teacherListMap.get("" + position).setAdapter(teacherAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                        refreshComplete(position, 0);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                        refreshComplete(position, 0);
                    }
                });
                break;
            case 1:
                // This request ends the refresh on success without parsing the result.
                mineBusiness.getPmList(requestPage, isNetWorkFirst,
                        new DataResponseCallBack() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                Log.e("childedu.DataResponseCallBack",
                                        "------------私信onSuccess--------requestPage:"
                                                + requestPage);
                                refreshComplete(position, 1);
                            }

                            @Override
                            public void onNetworkError(Context context) {
                                super.onNetworkError(context);
                                refreshComplete(position, 0);
                            }

                            @Override
                            public void onServerError(Context context, JSONObject json) {
                                super.onServerError(context, json);
                                refreshComplete(position, 0);
                            }
                        });
                break;
            case 2:
                // Positions 2 and 3 both call getNotifyList with the same arguments and only end
                // the refresh on success.
                mineBusiness.getNotifyList(requestPage,
                        new DataResponseCallBack() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                refreshComplete(position, 1);
                            }

                            @Override
                            public void onNetworkError(Context context) {
                                super.onNetworkError(context);
                                refreshComplete(position, 0);
                            }

                            @Override
                            public void onServerError(Context context, JSONObject json) {
                                super.onServerError(context, json);
                                refreshComplete(position, 0);
                            }
                        });
                break;
            case 3:
                mineBusiness.getNotifyList(requestPage,
                        new DataResponseCallBack() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                refreshComplete(position, 1);
                            }

                            @Override
                            public void onNetworkError(Context context) {
                                super.onNetworkError(context);
                                refreshComplete(position, 0);
                            }

                            @Override
                            public void onServerError(Context context, JSONObject json) {
                                super.onServerError(context, json);
                                refreshComplete(position, 0);
                            }
                        });
                break;
        }
    }

    /**
     * Takes items from "inf" or "list" depending on isINF. It appends each object to the adapter's
     * public jsonArray and then notifies the adapter once. Position 0 calls it only with a
     * non-empty "inf", so the toast branch is not reached from there.
     */
    private void dataAppendToAdapter(CommonListAdapter messageAdapter,
                                     JSONObject json, boolean isINF) {
        try {
            JSONArray array;
            if (isINF) {
                array = json.getJSONArray("inf");
            } else {
                array = json.getJSONArray("list");
            }
            int length = array.length();
            // An empty page shows the "all loaded" toast and leaves the adapter unchanged.
            if (length == 0) {
                Utilities.showShortToast(currentActivity, currentActivity.getString(R.string.all_load_done));
            } else {
                JSONObject j;

                for (int i = 0; i < length; i++) {
                    j = array.getJSONObject(i);
                    messageAdapter.jsonArray.put(j);
                }
                messageAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshComplete(int position, int succ_error) {
        // The list is null only if findViewById has not run for this position. In that case only
        // the animation stop is skipped; the map reads below still expect the widgets to exist.
        final PullToRefreshListView listView = teacherListMap.get("" + position);
        if (listView != null) {
            // onRefreshComplete is posted with a 200 ms delay instead of being called directly
            // inside the callback.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 200);
        }

        CommonListAdapter commonListAdapter = teacherAdapterMap.get("" + position);
        String index = indexMap.get("" + position);
        Log.e(TAG, "index:" + index + ",commonListAdapter:" + commonListAdapter);

        // succ_error is 1 for success and 0 for network or server errors. Success hides both the
        // reload icon and the spinner.
        if (succ_error == 1) {
            reImageMap.get("" + position).setVisibility(View.INVISIBLE);
            progressBarMap.get("" + position).setVisibility(View.INVISIBLE);
        } else {
            // On error with no adapter yet, both widgets keep their current visibility. With an
            // adapter, the reload icon is shown only if it already holds items.
            if (commonListAdapter != null) {
                if (commonListAdapter.jsonArray.length() != 0) {
                    reImageMap.get("" + position).setVisibility(View.VISIBLE);
                    progressBarMap.get("" + position).setVisibility(View.INVISIBLE);
                } else {
                    reImageMap.get("" + position).setVisibility(View.INVISIBLE);
                    progressBarMap.get("" + position).setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Posts the same delayed onRefreshComplete that refreshComplete uses, for a list passed in
     * directly.
     */
    private void onRefreshComplete(final PullToRefreshListView listView) {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 200);
    }

    private void setRefreshing(final PullToRefreshListView listView) {
        // A null list triggers notifyDataSetChanged, which rebuilds every page through
        // getItemPosition. A non-null list starts its refresh state after 200 ms.
        if (listView == null) {
            this.notifyDataSetChanged();
            Log.e(TAG, "————————空值——————————" + listView);
        } else {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setRefreshing();
                }
            }, 200);
        }

    }

}

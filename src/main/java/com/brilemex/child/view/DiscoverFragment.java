/*
 * Builds the discover tab: a pull-to-refresh scroll view holding a hot-content pane, a picture
 * pane and two grid panes, plus six section headers that open list, expert, teacher and training
 * screens. onCreateView wires the headers, then initData fills the container; a pull from the top
 * calls refreshData, which reloads the hot pane. The hot pane's auto-scroll is stopped in onPause
 * and restarted in onResume. Its page changer is also stopped and started when the fragment is
 * hidden or shown, so paging runs only while the tab is visible.
 */
package com.brilemex.child.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.activity.ParentActivity;
import com.brilemex.child.activity.TeacherActivity;
import com.brilemex.child.activity2.TrainListActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.util.Util;
import com.brilemex.child.view.builder.GridItemBuilder;
import com.brilemex.child.view.builder.HotPaneBuilder;
import com.brilemex.child.view.builder.PicPaneBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 发现-tab
 */
public class DiscoverFragment extends Fragment {

    private static final String TAG = "childedu.DiscoverFragment";

    private RelativeLayout contentView;
    HotPaneBuilder hotPaneBuilder;
    PicPaneBuilder picPaneBuilder;
    GridItemBuilder gridItemBuilderFirst,gridItemBuilderSecond;
    private PullToRefreshScrollView pullToRefreshScrollView;
    private LinearLayout root;
    private RelativeLayout layoutHot,layoutRecom,layoutPic,layoutExpert,layoutTeacher,layoutNear;

    private PageAutoChangeListener pageAutoChangeListener;

    /**
     * 不是第一次resume
     */
    private boolean isNotFirstResume = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("childedu." + getClass().getSimpleName(), "onCreateView");
        contentView = (RelativeLayout) inflater.inflate(R.layout.fragment_discover, null);

        layoutHot = (RelativeLayout)contentView.findViewById(R.id.layout_disc_hot);
        layoutRecom = (RelativeLayout)contentView.findViewById(R.id.layout_disc_recomm);
        layoutPic = (RelativeLayout)contentView.findViewById(R.id.layout_disc_pic);
        layoutExpert = (RelativeLayout)contentView.findViewById(R.id.layout_disc_expert);
        layoutTeacher = (RelativeLayout)contentView.findViewById(R.id.layout_disc_teacher);
        layoutNear = (RelativeLayout)contentView.findViewById(R.id.layout_disc_near);

        root = (LinearLayout)contentView.findViewById(R.id.root);
        pullToRefreshScrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.list_discover);
        // Only pull-down from the top is enabled, which is why onPullUpToRefresh has no body.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        initLayoutClick();
        // Must run after root and pullToRefreshScrollView are looked up above, since initData adds
        // panes to one and ends the refresh on the other.
        initData();

        return contentView;
    }

    private void initData(){
        // Clearing root first means a second call replaces the panes instead of appending another
        // set.
        root.removeAllViews();
        hotPaneBuilder = new HotPaneBuilder(getActivity());
        root.addView(hotPaneBuilder.getView());
        // Kept so onHiddenChanged can stop and restart the hot pane's paging without going through
        // the builder.
        this.pageAutoChangeListener = hotPaneBuilder.getPageAutoChangeListener();

        picPaneBuilder = new PicPaneBuilder(getActivity());
        root.addView(picPaneBuilder.getView());

        // The two grid panes come from the same builder and differ only in the number passed to
        // it.
        gridItemBuilderFirst = new GridItemBuilder(getActivity(),12220);
        root.addView(gridItemBuilderFirst.getView());

        gridItemBuilderSecond = new GridItemBuilder(getActivity(),12221);
        root.addView(gridItemBuilderSecond.getView());

        // Ends any refresh indicator and resets root's scroll offset to 0,0.
        pullToRefreshScrollView.onRefreshComplete();
        root.scrollTo(0, 0);
    }
    private void refreshData(){
        if (hotPaneBuilder != null) {
            hotPaneBuilder.refreshData();
            // Auto-scroll is stopped while the hot pane reloads and restarted on the main thread
            // 5000 ms later; the runnable reads the hotPaneBuilder field when it runs.
            hotPaneBuilder.stopAutoScroll();

            MyHandlerThread.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    hotPaneBuilder.startAutoScroll();
                }
            }, 5000L);
        }
        if (pullToRefreshScrollView != null) {
            // The pull indicator is closed as soon as the hot pane's refreshData call returns;
            // nothing here waits for the pane's own loading.
            pullToRefreshScrollView.onRefreshComplete();
        }
    }

    private void initLayoutClick(){
        layoutHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),CommonCardListActivity.class);
                // The three card-list headers open the same activity and differ only in
                // module_code: 30 for hot, 32 for recommended and 31 for pictures.
                i.putExtra("module_code", 30);
                getActivity().startActivity(i);
            }
        });

        layoutRecom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),CommonCardListActivity.class);
                i.putExtra("module_code",32);
                getActivity().startActivity(i);
            }
        });

        layoutPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),CommonCardListActivity.class);
                i.putExtra("module_code",31);
                getActivity().startActivity(i);
            }
        });

        layoutExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(),ParentActivity.class);
                getActivity().startActivity(i);
            }
        });

        layoutTeacher.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A user who is not logged in gets a broadcast with the
				// show_linshiRegBroadcastReceiver action instead of TeacherActivity.
				if(!Utilities.getLoginStatus(getActivity())) {
                    getActivity().sendBroadcast(
                            new Intent("show_linshiRegBroadcastReceiver"));
				}
				else if (Utilities.getLoginStatus(getActivity())) {
					Intent i = new Intent(getActivity(), TeacherActivity.class);
					getActivity().startActivity(i);
				} else {
                    Utilities.showShortToast(getActivity(), getActivity().getString(R.string.need_login_first));
                    ApplicationHolder.getInstance().getIApp().goToSignActivity(getActivity(), new Intent());
                }
			}
        	
        } );

        layoutNear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.go2Activity(getActivity(), TrainListActivity.class, null, false);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("childedu." + getClass().getSimpleName(), "onCreate");
    }

    @Override
    public void onResume() {
        // Auto-scroll runs only between resume and pause; the null check skips this when the panes
        // have not been built.
        if (hotPaneBuilder != null) {
            hotPaneBuilder.startAutoScroll();
        }
        super.onResume();
        Log.w("childedu." + getClass().getSimpleName(), "onResume");
    }

    @Override
    public void onPause() {
        if (hotPaneBuilder != null) {
            hotPaneBuilder.stopAutoScroll();
        }
        super.onPause();
        Log.w("childedu." + getClass().getSimpleName(), "onPause");
    }

    @Override
    public void onDestroy() {
        Log.w("childedu." + getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments that a transaction hides or shows get this callback but not onPause or
        // onResume. A tab switch therefore stops and restarts paging here, through the listener
        // taken from the hot pane.
        if (hidden) {
            if(pageAutoChangeListener != null) {
                pageAutoChangeListener.stopChange();
            }
        } else {
            if(pageAutoChangeListener != null) {
                pageAutoChangeListener.startChange();
            }
        }
        super.onHiddenChanged(hidden);
    }
}

/*
 * Shows a pull-to-refresh list of tasks loaded through API.getTaskList, flattened so that each
 * group's type entry is followed by that group's tasks in one adapter. onCreate wires the adapter
 * and listeners and then loads once. A pull from the top calls getData again, which clears the
 * adapter before refilling it, so each refresh replaces the list. Tapping a row of view type 1
 * opens TaskDetailActivity with the tapped Task added to this activity's own intent extras.
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.adapter2.TaskListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTaskList;
import com.brilemex.child.entity.Task;
import com.brilemex.child.entity.TaskList;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

/**
 * 积分任务列表页
 */
public class TaskListActivity extends NewBaseActivity {
	private static final String TAG = "childedu.TaskListActivity";
	
	private Context mContext;
	
	private PullToRefreshListView listView;
	private TaskListAdapter adapter;
	
	/**
	 * Layout resource handed to NewBaseActivity as this page's container.
	 */
	@Override
	protected int getContainerLayout() { 
		return R.layout.activity_task_list;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.task_reward);

		mContext = this;
		listView = (PullToRefreshListView)findViewById(R.id.listview);
		PluginUtil.mobclickAgentEvent(mContext, "click_taskReword");
		adapter = new TaskListAdapter(mContext);
		listView.setAdapter(adapter);
		// Only pulling from the start is enabled, so only onPullDownToRefresh is reached and the
		// pull-up callback stays empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count the ListView's header views, which the adapter does not
				// hold, so the header count is subtracted first; with one header, a tap at
				// position 3 maps to adapter index 2.
				int type = adapter.getItemViewType(position - listView.getRefreshableView().getHeaderViewsCount());
				// Only rows of view type 1 open a detail page; taps on any other row type do
				// nothing.
				if (type == 1) {
					Task task = (Task) adapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount());
					// The Task goes into the extras this activity was started with, so the detail
					// page receives those extras as well.
					Bundle bundle = getIntent().getExtras();
					bundle.putSerializable("task", task);
					Util.go2Activity(mContext, TaskDetailActivity.class, bundle, true);
				}
			}
		});
		
		getData();
	}

	private void getData() {
		API.getTaskList(new CallBack<ResultTaskList>() {
			@Override
			public void success(ResultTaskList t) {
				// Clearing first makes each load replace the rows instead of appending duplicates
				// after a pull-to-refresh.
				adapter.clear();
				
				// For each TaskList, the group's type entry is added and then each of its tasks,
				// so groups of 2 and 3 tasks give 2 + 3 + 2 = 7 adapter rows.
				for (int i = 0; i < t.getInf().getTaskList().size(); i++) {
					TaskList taskList = t.getInf().getTaskList().get(i);
					adapter.addData(taskList.getType());
					
					for (int j = 0; j < taskList.getTasks().size(); j++) {
						adapter.addData(taskList.getTasks().get(j));
					}
				}
			}
			
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}
			
			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(mContext, e.getErrorMessage() + "");
			}
			
			@Override
			public void end() {
				// Stopping the refresh indicator here as well as hiding the progress keeps a
				// pulled list from staying in its refreshing state.
				dismissLoadingProgress();
				listView.onRefreshComplete();
			}
		});
	}
	
}

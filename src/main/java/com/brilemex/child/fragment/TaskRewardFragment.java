/*
 * Lists tasks grouped by section. Each TaskList from API.getTaskList adds a type row followed by
 * its tasks, and tapping a task row opens TaskDetailActivity with that task. Data loads once in
 * init and again on each pull-down.
 */
package com.brilemex.child.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.TaskDetailActivity;
import com.brilemex.child.adapter2.TaskListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTaskList;
import com.brilemex.child.entity.Task;
import com.brilemex.child.entity.TaskList;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

public class TaskRewardFragment extends BaseFragment {

	private static final String TAG = "childedu.TaskRewardFragment";

	private TaskListAdapter adapter;
	private PullToRefreshListView listView;

	@Override
	public int getLayoutID() {
		return R.layout.activity_task_list;
	}

	@Override
	public void init() {

		listView = (PullToRefreshListView) activity
				.findViewById(R.id.listview);
		//MobclickAgent自定义事件
		PluginUtil.mobclickAgentEvent(activity, "click_taskReword");
		adapter = new TaskListAdapter(activity);
		listView.setAdapter(adapter);
		// Only pull-down is enabled, which matches the one refresh handler that does any work.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Click positions include the ListView's header views, so those are subtracted to
				// get the adapter index. With one header, position 3 maps to item 2.
				int type = adapter.getItemViewType(position
						- listView.getRefreshableView()
								.getHeaderViewsCount());

				// Only type 1 rows are cast to Task and opened; other rows, such as the type rows,
				// are ignored.
				if (type == 1) {
					Task task = (Task) adapter
							.getItem(position
									- listView.getRefreshableView()
											.getHeaderViewsCount());

					// The task is added to the extras this activity was started with, and the
					// whole bundle is passed on.
					Bundle bundle = activity.getIntent().getExtras();
					bundle.putSerializable("task", task);
					Util.go2Activity(activity, TaskDetailActivity.class,
							bundle, true);

				}
			}
		});

		getData();
	}

	private void getData() {
		API.getTaskList(new CallBack<ResultTaskList>() {

			@Override
			public void success(ResultTaskList t) {
				// Clearing first makes a refresh replace the rows instead of appending to them.
				adapter.clear();
				for (int i = 0; i < t.getInf().getTaskList().size(); i++) {
					TaskList taskList = t.getInf().getTaskList().get(i);
					// Rows are stored flat in server order: type, task, task, type, task, and so
					// on.
					adapter.addData(taskList.getType());
					for (int j = 0; j < taskList.getTasks().size(); j++) {
						adapter.addData(taskList.getTasks().get(j));
					}
				}

			}

			@Override
			public void prepare(String url, AjaxParams params) {
				showLoadingDialog("");
			}

			@Override
			public void failure(int retCode, AppException t) {
				Utilities.showShortToast(activity, ""+t.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingDialog();
				// Stops the pull-to-refresh indicator, whether the load came from init or from a
				// pull.
				listView.onRefreshComplete();
			}
		});
	}
}

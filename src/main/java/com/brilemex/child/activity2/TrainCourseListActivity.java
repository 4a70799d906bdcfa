/*
 * Lists the courses of the training passed as the "training" extra and titles the page with its
 * full name. init sets up the adapter and its click listener and then calls getData once. getData
 * requests courses for the training's uid with the fixed arguments 0 and 20 and hands them to the
 * adapter. Tapping a course opens TrainCourseDetailActivity with a new bundle that holds only that
 * course.
 */
package com.brilemex.child.activity2;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.adapter2.TrainCourseListAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTrainingCourseList;
import com.brilemex.child.entity.Training;
import com.brilemex.child.entity.TrainingCourse;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import net.tsz.afinal.http.AjaxParams;

/**
 * 培训课程列表
 */
public class TrainCourseListActivity extends BaseActivity {
	public static final String TAG = "childedu.TrainCourseListActivity";
	
	private TextView title;
	
	private ListView listView;
	private TrainCourseListAdapter adapter;
	
	private Training training;
	
	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_train_course_list);

		listView = (ListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		// The extras must contain "training"; it supplies both the title and the uid for the
		// request.
		training = (Training) getIntent().getExtras().getSerializable("training");

		title.setText(training.getFullname());
		
		adapter = new TrainCourseListAdapter(mContext);
		listView.setAdapter(adapter);
		// The click listener is set on the adapter rather than the ListView, and the position it
		// reports is used directly as the adapter index.
		adapter.setOnItemClickListener(new TrainCourseListAdapter.OnItemClickListener() {
			@Override
			public void onClick(int position) {
				TrainingCourse course = adapter.getItem(position);
				// A fresh bundle means the detail page, and any comment page it opens, sees only
				// "course", so they take their course branch.
				Bundle bundle = new Bundle();
				bundle.putSerializable("course", course);
				Util.go2Activity(mContext, TrainCourseDetailActivity.class, bundle, false);
			}
		});

		getData();
	}
	
	private void getData() {
		API.trainCourseList(training.getUid(), 0, 20, new CallBack<ResultTrainingCourseList>() {
			@Override
			public void success(ResultTrainingCourseList t) {
				// Called only from the single load in init, so the adapter receives this list once
				// per page.
				adapter.addData(t.getInf().getCourse());
			}
			
			@Override
			public void prepare(String url, AjaxParams params) {
				showLoadingDialog(getString(R.string.load_ing));
			}
			
			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}
			
			@Override
			public void end() {
				dismissLoadingDialog();
			}
		});
	}
	
}

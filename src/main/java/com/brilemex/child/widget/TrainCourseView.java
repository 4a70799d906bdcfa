/*
 * A course section that stays hidden until setData receives a non-empty list; it then shows at
 * most six course names as plain text cells in a grid. Tapping a cell passes that course as the
 * serializable "course" extra to TrainCourseDetailActivity. The "more" view opens
 * TrainCourseListActivity with the hosting TrainDetailActivity's extras.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity2.TrainCourseDetailActivity;
import com.brilemex.child.activity2.TrainCourseListActivity;
import com.brilemex.child.activity2.TrainDetailActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.TrainingCourse;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.List;

public class TrainCourseView extends LinearLayout {
	
	private Context context;
	
	private TextView more;
	
	private GridView gridView;
	
	private MyAdapter adapter;
	
	public TrainCourseView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	public TrainCourseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public TrainCourseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	
	public void init() {
		LayoutInflater.from(context).inflate(R.layout.train_course, this);
		gridView=(GridView) findViewById(R.id.gridview);
		more=(TextView) findViewById(R.id.more);
		// Hidden until setData supplies courses.
		setVisibility(View.GONE);
	}
	
	public void setData(List<TrainingCourse> courseList) {
		if(courseList!=null && courseList.size()>0) {
			// Each call replaces the adapter, so cells from an earlier call do not remain.
			adapter=new MyAdapter(context);
			gridView.setAdapter(adapter);
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast requires the context to be a TrainDetailActivity, so this view only
					// works inside that screen.
					Util.go2Activity(context, TrainCourseListActivity.class, 
							((TrainDetailActivity)context).getIntent().getExtras(), false);
				}
			});
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes the trimmed list held by the adapter, so it matches the
					// cell that was tapped.
					TrainingCourse course=adapter.getItem(position);
					Bundle bundle=new Bundle();
					bundle.putSerializable("course", course);
					Util.go2Activity(context, TrainCourseDetailActivity.class, bundle, false);
				}
			});
			
			// 最多只显示6条
			if(courseList.size()>6) {
				// For example, 10 courses become the first 6 (indices 0–5). subList returns a view
				// backed by the caller's list.
				courseList=courseList.subList(0, 6);
			}
			adapter.addData(courseList);
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * Renders each course as a single-line rounded TextView; the items come from the data source
	 * kept by OneDataSourceAdapter.
	 */
	class MyAdapter extends OneDataSourceAdapter<TrainingCourse> {

		Context context;
		
		public MyAdapter(Context context) {
			this.context=context;
		}
		
		@Override
		public int getCount() {
			return getDataSource().size();
		}

		@Override
		public TrainingCourse getItem(int position) {
			return getDataSource().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used, because the click handler looks items up by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is built only when no recycled view is offered. Its text is set on every call
			// because recycled cells still show their old course name.
			if (convertView == null) {
				TextView textView=new TextView(context);
				textView.setBackgroundResource(R.drawable.shape_huati_round);
				textView.setSingleLine(true);
				// 5 dp is converted to pixels so the padding looks the same at any screen density.
				int padding=Util.dp2px(context, 5);
				textView.setPadding(padding, padding, padding, padding);
				convertView = textView;
			}
			TrainingCourse course=getItem(position);
			((TextView)convertView).setText(course.getName());
			return convertView;
		}
	}

}

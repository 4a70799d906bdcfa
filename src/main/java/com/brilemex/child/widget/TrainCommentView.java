/*
 * A comment section that stays hidden until setData receives a non-empty list. It then lists the
 * comments and makes the "more" view open TrainCommentListActivity with the host activity's intent
 * extras.
 */
package com.brilemex.child.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.activity2.TrainCommentListActivity;
import com.brilemex.child.adapter2.TrainingCommentAdapter;
import com.brilemex.child.entity.TrainingComment;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.List;

public class TrainCommentView extends LinearLayout {
	
	private Context context;
	
	private ListView listView;
	
	private TextView more;
	
	public TrainCommentView(Context context) {
		super(context);
		this.context=context;
		init();
	}
	
	public TrainCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public TrainCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	
	public void init() {
		LayoutInflater.from(context).inflate(R.layout.train_comment, this);
		listView=(ListView) findViewById(R.id.listview);
		more=(TextView) findViewById(R.id.more);
		
		// Hidden by default, so it takes no layout space until comments arrive.
		setVisibility(View.GONE);
	}
	
	/**
	 * 点评评论
	 * 
	 * @param comments 评论列表
	 */
	public void setData(List<TrainingComment> comments) {
		// A null or empty list hides the whole section.
		if(comments!=null && comments.size()>0) {
			// Each call builds a new adapter, so the earlier list is replaced rather than added
			// to.
			TrainingCommentAdapter adapter=new TrainingCommentAdapter(context);
			listView.setAdapter(adapter);
			adapter.addData(comments);
			more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast requires this view to be created with an Activity context; it
					// forwards that activity's extras unchanged.
					Util.go2Activity(context, TrainCommentListActivity.class, 
							((Activity)context).getIntent().getExtras(), false);
				}
			});
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

}

/*
 * Collects a text comment and a star rating for either a training or a training course taken from
 * the intent extras, and posts it through API.trainComment. init reads the "training" and "course"
 * extras, preferring training when both are present, and puts the target's name in the title.
 * comment(View) validates the input and submits it; on success it returns RESULT_OK and finishes,
 * so the caller can reload its comments.
 */
package com.brilemex.child.activity2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.Training;
import com.brilemex.child.entity.TrainingCourse;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * 培训详情里面的评论页
 */
public class TrainCommentActivity extends BaseActivity {
	public static final String TAG  = "childedu.TrainCommentActivity";

	private TextView title;
	private EditText editText;
	private RatingBar rate;
	private TextView level;
	
	private Training training;
	private TrainingCourse course;
	
	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_train_comment);

		title = (TextView) findViewById(R.id.title);
		editText = (EditText) findViewById(R.id.edit);
		rate = (RatingBar) findViewById(R.id.rate);
		level = (TextView) findViewById(R.id.level);
		
		Bundle data = getIntent().getExtras();
		training = (Training) data.getSerializable("training");
		course = (TrainingCourse) data.getSerializable("course");
		
		if (training != null) 
			title.setText("评论：" + training.getFullname());
		else if (course != null)
			title.setText("评论：" + course.getName());
		
		rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The label shows the rating truncated to whole stars; a rating of 3.5 displays as
				// 3.
				level.setText((int)rating + "星");
			}
		});
	}

	/**
	 * Public with a View argument so it can serve as a click handler for the submit control.
	 */
	public void comment(View v) {
		String content = editText.getText().toString().trim();
		// The int cast drops any fraction in the same way as the label, so the level sent matches
		// what the user sees.
		int level = (int) rate.getRating();
		
		// The content is trimmed first, so whitespace-only text is also rejected here with a toast
		// and no request is sent.
		if (TextUtils.isEmpty(content)) {
			Utilities.showShortToast(mContext, "评论内容不能为空");
			return;
		}
		
		String trainId = null;
		int type = 0;
		// Same precedence as init: a training gives type 2 and its uid, otherwise a course gives
		// type 11 and its id; with neither extra, trainId stays null and type 0.
		if (training != null) {
			type = 2;
			trainId = training.getUid();
		} else if (course != null) {
			type = 11;
			trainId = course.getId();
		}
		
		API.trainComment(trainId, type, level, content, new CallBack<ResultBase>() {
			@Override
			public void success(ResultBase t) {
				Utilities.showShortToast(mContext, "评论成功！");
				
				// RESULT_OK tells the starting activity that a comment was posted before this page
				// closes.
				setResult(RESULT_OK);
				finish();
			}
			
			@Override
			public void prepare(String url, AjaxParams params) {
				showLoadingDialog();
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

/*
 * Shows one training course. Its name and price come at once from the "course" extra; getData then
 * fetches the full details and loads the course photo, and only after that succeeds does
 * getComment fill the TrainCommentView. A radio group switches the text view between the course's
 * getIntroduce and getApplicable values. Tapping the bottom bar opens TrainCommentActivity for
 * result with request code 10011, and a RESULT_OK return reloads the comments. The share button
 * opens AlertShareActivity with the course name.
 */
package com.brilemex.child.activity2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTrainingCommentList;
import com.brilemex.child.entity.ResultTrainingCourseDetail;
import com.brilemex.child.entity.TrainingCourse;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.PostUtil;
import com.brilemex.child.util.Util;
import com.brilemex.child.widget.TrainCommentView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.http.AjaxParams;

/**
 * 培训课程详情
 */
public class TrainCourseDetailActivity extends BaseActivity {
	public static final String TAG  = "childedu.TrainCourseDetailActivity";
	
	private TextView title;
	private TextView name;
	private ImageView image; // 课程图片
	private TrainCommentView trainCommentView;
	
	/**
	 * Starts as the object from the extras and is replaced by the fetched detail on success, so
	 * later reads for comments and sharing use the fetched copy.
	 */
	private TrainingCourse course;
	
	private ImageButton menu;
	private TextView text;
	private RadioGroup radioGroup;
	private TextView price;
	
	private ListView listView;
	
	private DisplayImageOptions options;
	
	private SimpleImageLoadingListener imageLoadingListener;
	
	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_train_course_detail);

		listView = (ListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.name);
		image = (ImageView) findViewById(R.id.image);
		trainCommentView  = (TrainCommentView) findViewById(R.id.comment);
		menu  = (ImageButton) findViewById(R.id.more);
		radioGroup = (RadioGroup) findViewById(R.id.radio);
		text = (TextView) findViewById(R.id.text);
		price = (TextView) findViewById(R.id.price);
		// The extras must contain "course"; it is read straight away for the title, name and
		// price.
		course = (TrainingCourse) getIntent().getExtras().getSerializable("course");

		title.setText(course.getName());
		name.setText(course.getName());
		price.setText("价格：" + course.getPrice());
		
		// The listener is set before the first button is checked below, so that initial check goes
		// through the listener and fills the text.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radio1)
					text.setText(""+course.getIntroduce());
				else if (checkedId == R.id.radio2) 
					text.setText(""+course.getApplicable());
			}
		});
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		
		options = Utilities.getOptions();
		// Built once here and reused for each photo load.
		imageLoadingListener = PostUtil.getImageLoadingListener(Util.screenWidth(mContext), 0);

		getData();
	}
	
	private void getData() {
		API.trainCourseDetail(course.getUid(), course.getId(), new CallBack<ResultTrainingCourseDetail>() {
			@Override
			public void success(ResultTrainingCourseDetail t) {
				// Replaced before the photo and comment loads so that both use the fetched fields.
				course = t.getInf();
				ImageLoader.getInstance().displayImage(course.getPhoto1(), image, options, imageLoadingListener);
				
				// Comments load only after the detail succeeds, so a failed detail request leaves
				// the comment view unfilled.
				getComment();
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
	
	private void getComment() {
		// Always uses type 11 with the course id, the same pairing the comment pages use for a
		// course; a failure here is ignored without any message.
		API.trainCommentList(course.getId(), 11, 0, 2, new CallBack<ResultTrainingCommentList>() {
			@Override
			public void prepare(String url, AjaxParams params) {
			}
			
			@Override
			public void success(ResultTrainingCommentList t) {
				trainCommentView.setData(t.getInf());
			}

			@Override
			public void failure(int retCode, AppException e) {}

			@Override
			public void end() {}
		});
	}

	private void share() {
		Intent i = new Intent(mContext, AlertShareActivity.class);
		i.putExtra("ShareTitle", course.getName());
		i.putExtra("ShareContent", ""+course.getName());
		startActivity(i);
	}

	private void connection() {
		
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.bottom) {
			// Passes this activity's own extras, which hold the "course" entry that
			// TrainCommentActivity reads.
			Util.go2ActivityForResult(mContext, TrainCommentActivity.class, getIntent().getExtras(), 10011, true);
		} else if (v.getId() == R.id.share) {
			share();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 10011 with RESULT_OK reloads the comments; a cancelled comment page leaves
		// them unchanged.
		switch (requestCode) {
		case 10011:
			if (resultCode == RESULT_OK) {
				getComment();
			}
			break;

		default:
			break;
		}
	}
}

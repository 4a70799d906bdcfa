/*
 * Lists the comments of a training or training course and lets the user filter them by star count
 * from a popup menu. init reads the "training" and "course" extras and calls getComment, which
 * requests comments with the fixed arguments 0 and 100 and keeps the whole result in comments.
 * showMenu builds the popup on first use; each selection rebuilds the adapter's rows from
 * comments, so filtering sends no further request.
 */
package com.brilemex.child.activity2;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.adapter2.TrainingCommentAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTrainingCommentList;
import com.brilemex.child.entity.Training;
import com.brilemex.child.entity.TrainingComment;
import com.brilemex.child.entity.TrainingCourse;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 培训评论列表
 */
public class TrainCommentListActivity extends BaseActivity {
	public static final String TAG = "childedu.TrainCommentListActivity";
	
	private TextView title; // 标题
	private ListView listView;
	
	private Training training;
	private TrainingCourse course;
	/**
	 * Holds the full unfiltered result of the last load; the star filter always reads from this
	 * list, not from the adapter.
	 */
	private List<TrainingComment> comments = new ArrayList<TrainingComment>();
	
	private TextView spinner;
	private TrainingCommentAdapter adapter;
	
	private PopupWindow popupWindow;

	@Override
	protected String getPageName() {
		return TAG;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_train_comment_list);

		listView = (ListView) findViewById(R.id.listview);
		title = (TextView) findViewById(R.id.title);
		spinner = (TextView) findViewById(R.id.spinner);
		
		Bundle data = getIntent().getExtras();
		training = (Training) data.getSerializable("training");
		course = (TrainingCourse) data.getSerializable("course");
		
		title.setText("评论详情");

		adapter = new TrainingCommentAdapter(mContext);
		listView.setAdapter(adapter);
		
		getComment();
	}
	
	private void getComment() {
		String trainId = null;
		int type = 0;
		// Same precedence as the comment page: a training gives type 2 with its uid, otherwise a
		// course gives type 11 with its id.
		if (training != null) {
			type = 2;
			trainId = training.getUid();
		} else if (course != null) {
			type = 11;
			trainId = course.getId();
		}
		
		API.trainCommentList(trainId, type, 0, 100, new CallBack<ResultTrainingCommentList>() {
			@Override
			public void success(ResultTrainingCommentList t) {
				comments = t.getInf();
				
				// The adapter is filled only for a non-empty result; an empty one leaves the list
				// as it was.
				if (comments != null && comments.size()>0) {
					adapter.addData(comments);
				}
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
	
	public void showMenu(final View v) {
		// The popup and its list are built only on the first call and reused afterwards, so the
		// item listener keeps the arrayAdapter and the v of that first call.
		if (popupWindow == null) {
			ListView list = new ListView(mContext);
			popupWindow = new PopupWindow(list, Util.dp2px(mContext, 100) ,Util.dp2px(mContext, 250), true);
			// On older Android versions, a background drawable must be set for setOutsideTouchable
			// to dismiss the popup on outside touches.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, R.layout.spinner_item, 
							new String[] { "全部星级", "五星评价", "四星评价", "三星评价", "二星评价", "一星评价"});
			list.setAdapter(arrayAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					popupWindow.dismiss();

					// Position 0 is the "all ratings" entry and restores the full list.
					if (position == 0) {
						adapter.clear();
						adapter.addData(comments);
					} else {
						// 按星级筛选：第 position 项对应 (总项数 - position) 星
						List<TrainingComment> data = new ArrayList<TrainingComment>();
						for (int i = 0; i < comments.size(); i++) {
							// With 6 menu items, position 1 keeps comments with 5 stars and
							// position 5 keeps those with 1 star.
							if (comments.get(i).getStars() == arrayAdapter.getCount()-position) { 
								data.add(comments.get(i));
							}
						}
						
						adapter.clear();
						adapter.addData(data);
					}
					
					((TextView)v).setText(""+arrayAdapter.getItem(position));
				}
			});
		}
		
		// Each call anchors the popup below the tapped view.
		popupWindow.showAsDropDown(v);
	}

}

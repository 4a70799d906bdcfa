/*
 * Shows per-day learning times for four content kinds, read from the learn_record table of the
 * user database. onCreate titles the screen with the member's nickname or username, sets up the
 * calendar and shows today's figures. Tapping a day calls updateUIByData with that date.
 * updateUIByData queries the rows for that day, resets all four texts to their no-record messages,
 * then overwrites the text for each row whose parent_type_id is 1, 19, 7 or 13.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.dao.DBConstants;
import com.brilemex.child.dao.MyDatabaseDao;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.CalendarView;
import com.brilemex.child.widget.DefinitionCalendarView;

import java.util.Date;
import java.util.List;

public class LearnRecordActivity extends NewBaseActivity {
	private static final String TAG = "childedu.LearnRecordActivity";
	private Context mContext;
	private DefinitionCalendarView mDefinitionCalendarView;

	private TextView mSongInfoTv;
	private TextView mAnimationInfoTv;
	private TextView mStoryInfoTv;
	private TextView mCourseInfoTv;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_learn_record;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		RegInfo info = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
		String name = "";
		// The nickname wins over the username; if both are empty the title falls back to the plain
		// label without a name.
		if (!Util.isNullOrNil(info.nickname)) {
			name = info.nickname;
		} else {
			name = info.username;
		}

		setHeaderTitle(Util.isNullOrNil(name) ? "学习记录" : name + "的学习记录");

		mSongInfoTv = (TextView) findViewById(R.id.learn_record_song_time_tv);
		mAnimationInfoTv = (TextView) findViewById(R.id.learn_record_animation_time_tv);
		mStoryInfoTv = (TextView) findViewById(R.id.learn_record_story_time_tv);
		mCourseInfoTv = (TextView) findViewById(R.id.learn_record_course_time_tv);

		mDefinitionCalendarView = (DefinitionCalendarView) findViewById(R.id.learn_record_calendar_view);
		mDefinitionCalendarView.setmIsSelectDateBefore(true);
		mDefinitionCalendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				// Only downDate is used; the start and end dates passed to the callback are
				// ignored.
				if (downDate != null) {
					updateUIByData(downDate);
				}
			}
		});
		updateUIByData(new Date());
	}

	private void updateUIByData(Date date) {
		if (date != null) {
			MyDatabaseDao myDatabaseDao = new MyDatabaseDao(this);
			String table = "learn_record";
			String[] columns = new String[] { "parent_type_id", "play_time" };
			// Rows are matched on the day string made by formatTimeStampUtilDay, so the stored
			// date column must use the same format.
			String todayDateInfo = Utilities.formatTimeStampUtilDay(date);
			String selection = "date = ?";
			String[] selectionArgs = new String[] { todayDateInfo };
			List<List<Object>> list = myDatabaseDao.queryRecords(DBConstants.DB_USER_SEPERATE, table, columns, selection,
					selectionArgs, null, null, null);
			// A null result leaves the previous texts on screen; a non-null result, even an empty
			// one, resets all four texts first.
			if (list != null) {
				resetUI();
				if (list.size() != 0) {
					for (int i = 0; i < list.size(); i++) {
						List<Object> childList = list.get(i);
						if (childList != null) {
							// play_time is divided by 60 and rounded up: 61 gives ceil(1.02) = 2
							// and 120 gives 2. A result of 0 is shown as 1. A value that does not
							// parse as a number makes parseDouble throw NumberFormatException.
							int palyTime = (int) Math.ceil(Double.parseDouble(Util.nullAsNil(childList.get(1))) / 60);
							if (palyTime == 0) {
								palyTime = 1;
							}
							// If several rows share one parent_type_id, the last row's time
							// replaces the earlier text; rows with any other id are ignored.
							if (Integer.parseInt(Util.nullAsNil(childList.get(0))) == 1) {
								mSongInfoTv.setText("听了" + palyTime + "分钟儿歌");
							} else if (Integer.parseInt(Util.nullAsNil(childList.get(0))) == 19) {
								mAnimationInfoTv.setText("看了" + palyTime + "分钟动画");
							} else if (Integer.parseInt(Util.nullAsNil(childList.get(0))) == 7) {
								mStoryInfoTv.setText("听了" + palyTime + "分钟故事");
							} else if (Integer.parseInt(Util.nullAsNil(childList.get(0))) == 13) {
								mCourseInfoTv.setText("学了" + palyTime + "分钟知识");
							}
						}
					}
				}
			}
		}
	}

	private void resetUI() {
		mSongInfoTv.setText("暂无磨耳朵记录");
		mAnimationInfoTv.setText("暂无看动画记录");
		mStoryInfoTv.setText("暂无听故事记录");
		mCourseInfoTv.setText("暂无学知识记录");
	}
}

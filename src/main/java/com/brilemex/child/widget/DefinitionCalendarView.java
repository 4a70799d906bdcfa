/*
 * Wraps CalendarView in an inflated layout with previous and next arrows and a "year 年 month 月"
 * title. Both arrows step the inner view a month at a time. When mIsSelectDateBefore is set, the
 * next arrow stops at a month limit taken from Utilities. Otherwise the previous arrow stops at
 * the current month. The selection flag and item listener are forwarded so that navigation and
 * tapping follow the same rule.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义DefinitionCalendarView
 */
public class DefinitionCalendarView extends RelativeLayout{

	private static final String TAG = "childedu.DefinitionCalendarView";
	
	private CalendarView mCalendarView;
	private ImageView mPreviousIv;
	private TextView mCenterNameTv;
	private ImageView mNextIv;


	/**
	 * Starts true like the inner view's flag, so both agree until setmIsSelectDateBefore is
	 * called.
	 */
	private boolean mIsSelectDateBefore=true;
	
	public DefinitionCalendarView(Context context) {
		super(context);
		init(context);
	}
	
	public DefinitionCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
	
	
	public DefinitionCalendarView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	public void setmIsSelectDateBefore(boolean mIsSelectDateBefore){
		this.mIsSelectDateBefore = mIsSelectDateBefore;
		mCalendarView.setmIsSelectDateBefore(mIsSelectDateBefore);
		
	}

	public void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_definition_calendar, this);
		initData(context);
	}
	public void initData(Context context){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		mCalendarView=(CalendarView)findViewById(R.id.calendar_view);
		mPreviousIv=(ImageView) findViewById(R.id.calendar_previous_iv);
		mCenterNameTv=(TextView) findViewById(R.id.calendar_tv);
		mNextIv=(ImageView) findViewById(R.id.calendar_next_iv);

		try {
			// Formatting and then parsing drops the time of day, which leaves today at midnight.
			Date date = format.parse(format.format(new Date()));
			mCalendarView.setCalendarData(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// getYearAndmonth returns "yyyy-MM", so splitting on "-" gives the year and the
		// zero-padded month for the title.
		String []ya=mCalendarView.getYearAndmonth().split("-");

		mCenterNameTv.setText(ya[0] + "年" + ya[1] + "月");


		mPreviousIv.setOnClickListener(new OnClickListener() {

		
			@Override
			public void onClick(View v) {
				if(mIsSelectDateBefore){
					String []ya=mCalendarView.clickLeftMonth().split("-");

					mCenterNameTv.setText(ya[0] + "年" + ya[1] + "月");
				}else{
					// This probes one month back and then steps forward again. The move is made
					// for real, and the title updated, only when the probed "yyyy-MM" is not
					// before Utilities' current year-month. Both are compared as strings, which
					// orders correctly for zero-padded values.
					String leftYearMonth=mCalendarView.clickLeftMonth();
					mCalendarView.clickRightMonth();
					String nowYearAndMonth=Utilities.getNowYearAndMonth();
					if(nowYearAndMonth.compareTo(leftYearMonth)<=0){
						String []ya=mCalendarView.clickLeftMonth().split("-");

						mCenterNameTv.setText(ya[0] + "年" + ya[1] + "月");
					}
				}
				
			}


		});
		mNextIv.setOnClickListener(new OnClickListener() {

		
			@Override
			public void onClick(View v) {
				if(!mIsSelectDateBefore){
					String []ya=mCalendarView.clickRightMonth().split("-");

					mCenterNameTv.setText(ya[0] + "年" + ya[1] + "月");

				}else{
					// Same probe in the other direction. Moving forward is allowed only while the
					// probed month sorts before the value from Utilities.getNextMonthAndYear.
					String rightYearMonth=mCalendarView.clickRightMonth();
					mCalendarView.clickLeftMonth();
					String nextYearAndMonth=Utilities.getNextMonthAndYear();
					if(nextYearAndMonth.compareTo(rightYearMonth)>0){
						String []ya=mCalendarView.clickRightMonth().split("-");
						mCenterNameTv.setText(ya[0] + "年" + ya[1] + "月");
					}
				}
			}

		});

	}


	public void setOnItemClickListener(CalendarView.OnItemClickListener onItemClickListener){
		mCalendarView.setOnItemClickListener(onItemClickListener);
	}
	


}

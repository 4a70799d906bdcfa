/*
 * Draws a six-row, Sunday-first month grid and lets the user pick a single day on one side of
 * today. onMeasure fixes the size, onLayout builds the geometry and paints in the inner Surface,
 * and onDraw rebuilds the 42-cell day table with calculateDate before painting the headers,
 * backgrounds and numbers. A touch down records the tapped cell and date in mDownIndex and
 * mDownDate, and the matching up commits that date as the selection and notifies the listener.
 * mCalendar is shared scratch state that every method resets from mCurDate before use. The
 * mIsSelectDateBefore flag decides whether days up to today or from today on are accepted and
 * painted normally.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.brilemex.child.helper.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 
 * 自定义CalendarView
 */
public class CalendarView extends View implements View.OnTouchListener{

	private static final String TAG = "childedu.CalendarView";	
	
	private Surface mSurface;
	private Calendar mCalendar;
	
	private Date mShowFirstDate;		// 记录界面显示的第一个日期
	private Date mShowLastDate;			// 记录界面显示的最后一个日期
	private Date mCurDate;				// 记录当前显示的日期
	private int mCurStartIndex;			// 当前月的第一天所在位置
	private int mCurEndIndex;			// 当前月的最后一天所在位置
	/**
	 * Six rows of seven cells. Each slot holds a day-of-month number; slots before mCurStartIndex
	 * hold previous-month days and slots from mCurEndIndex on hold next-month days.
	 */
	private int[] mDates = new int[42];	// 日期数组
	
	private Date mDownDate;				// 点击处所对应的日期记录
	/**
	 * Grid index of the last accepted press; it is read by both drawDownOrSelectedBg and the
	 * ACTION_UP branch of onTouch.
	 */
	private int mDownIndex;				// 按下时所选择日期的索引
	private Date mTodayDate;            // 今天日期记录（固定不变）
	
	
	public CalendarView(Context context) {
		super(context);
		init();
	}
	
	public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
	
	// 判断只能选择当前日期之前的点击
	private boolean mIsSelectDateBefore=true;
	
	/**
	 * Changing the flag affects only later taps and redraws; it does not clear an existing
	 * selection.
	 */
	public void setmIsSelectDateBefore(boolean mIsSelectDateBefore){
		this.mIsSelectDateBefore = mIsSelectDateBefore;
		
	}

	
	/**
	 * Every date field starts as the same "now" instance, so today is initially pressed and
	 * selected, and mShowMonth and mShowYear start at today's month and year.
	 */
	private void init(){
		mSelectedStartDate=mSelectedEndDate=mCurDate=mTodayDate = new Date();
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(mCurDate);
		mSurface = new Surface();
		// Calendar.MONTH is zero-based, so one is added; mShowMonth is compared with
		// Utilities.getMonth throughout.
		mShowMonth = mCalendar.get(Calendar.MONTH)+1;
		mShowYear = mCalendar.get(Calendar.YEAR);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mSurface.density = dm.density;
		
		setBackgroundColor(mSurface.bgColor);
		setOnTouchListener(this);
		// 因为每次点击列表时，都会默认选中今天
		mDownDate = mCalendar.getTime();			
		mDownDate.getTime();
	}
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored: the view takes the full screen width and two
		// fifths of the screen height. For example, a 1080x1920 screen gives 1080x768.
		mSurface.width = getResources().getDisplayMetrics().widthPixels;
		mSurface.height = getResources().getDisplayMetrics().heightPixels * 2 / 5;
		int width=MeasureSpec.makeMeasureSpec(mSurface.width, MeasureSpec.EXACTLY);
		int height=MeasureSpec.makeMeasureSpec(mSurface.height, MeasureSpec.EXACTLY);
		setMeasuredDimension(width, height);
		super.onMeasure(width, height);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
		if(changed){
			// Surface.init derives cell sizes from width and height and creates the paints. onDraw
			// uses those paints, so the first draw depends on this first layout.
			mSurface.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制星期
		float basicY=mSurface.monthHeight + mSurface.weekHeight * 3/4;
		// Weekday labels are centered in each column. Their baseline sits three quarters of the
		// way down the header band.
		for(int index=0; index<mSurface.weekText.length; index++){
			float strWidth = mSurface.weekPaint.measureText(mSurface.weekText[index]);
			float basicX = index * mSurface.cellWidth + (mSurface.cellWidth - strWidth)/2;
			canvas.drawText(mSurface.weekText[index], basicX, basicY, mSurface.weekPaint);
		}
		
		// 计算日期 
		calculateDate();
		// 绘制点击和选择背景
		drawDownOrSelectedBg(canvas);
		
		// Stays -1 unless the shown month is today's month. Otherwise it holds today's cell index,
		// for example a start index of 3 and the 10th give 12.
		int todayIndex=-1;
		mCalendar.setTime(mCurDate);
		// 当前天的信息
		String currentDay=mCalendar.get(Calendar.YEAR)+""+mCalendar.get(Calendar.MONTH);
		mCalendar.setTime(mTodayDate);
		// 系统今天的日期信息
		String today=mCalendar.get(Calendar.YEAR)+""+mCalendar.get(Calendar.MONTH);
		// 当前天的信息跟系统今天信息一致时
		if(currentDay.equals(today)){
			int todayNumber = mCalendar.get(Calendar.DATE);
			// 通过年月日算出其在数组中的索引位置
			todayIndex=mCurStartIndex+todayNumber-1;
			// 当点击日期的时间跟今天日期的时间一致时
			if(mTodayDate.getTime()==mDownDate.getTime()){
				// The full selected circle is drawn on today only while the pressed date is
				// exactly the same instant as mTodayDate, which is the case right after init.
				drawCellBg(canvas, todayIndex, mSurface.cellSelectedColor);
			}
		}
		// A row made up only of previous-month days is skipped (begin 7), and so is a final row
		// made up only of next-month days (end 35).
		int begin=0;
		int end=42;
		// 当前0索引和6索引均在上个月时
		if(isLastMonth(0) && isLastMonth(6)){
			begin=7;
			end=42;
		}
		if(isNextMonth(35) && isNextMonth(41)){
			end=35;
		}
		
		// 遍历绘制日期
		for(int index=begin; index<end; index++){
			// 设置默认的颜色和数值内容
			int textColor = mSurface.textColor;
			int textColor1=mSurface.textColor1;
			// Cells outside the shown month are blanked below and then skipped by the guard, so
			// parseInt only ever sees a day number.
			String text = mDates[index]+"";
			// 当index在上个月时
			if(isLastMonth(index)){
				textColor = mSurface.borderColor;
				text = "";
			}else if(isNextMonth(index)){
				// 当index在下个月时
				textColor = mSurface.borderColor;
				text = "";
			}
			
			if(todayIndex!=-1){
				if(index==todayIndex){
					textColor=mSurface.todayNumberColor;
				}
			}
			
			// Numbers are painted in layers, and later passes overwrite earlier ones. The normal
			// colour goes down first. In today's month, days on the non-selectable side are
			// redrawn gray. The pressed day is redrawn white on top.
			if(!isLastMonth(index)&&!isNextMonth(index)){
				
				drawCellText(canvas, index, text, textColor);
				// Only the month number is compared here, not the year.
				if(mShowMonth==Utilities.getMonth(new Date())){
					if(mIsSelectDateBefore){
						if(Integer.parseInt(text)<Utilities.getDay(new Date())){
							drawCellText(canvas, index, text, textColor);

						}else if(Integer.parseInt(text)>Utilities.getDay(new Date())){
							drawCellText(canvas, index, text, textColor1);
						}
						
					}else{
						if(Integer.parseInt(text)<Utilities.getDay(new Date())){
							drawCellText(canvas, index, text, textColor1);
						}else if(Integer.parseInt(text)>Utilities.getDay(new Date())){
							drawCellText(canvas, index, text, textColor);
						}
					}					
				}
				
				// 当点击日期的月跟当前月一致，并且日期一致时
				if(mShowMonth==Utilities.getMonth(mDownDate)&&Integer.parseInt(text)==Utilities.getDay(mDownDate)){							
					// The white text sits on the pink circle drawn earlier by
					// drawDownOrSelectedBg.
					drawCellText(canvas, index, text, mSurface.selectedTextColor);
				}
			}
		}
		
		super.onDraw(canvas);
	}
	
	/**
	 * 计算日期
	 */
	private void calculateDate(){
		// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so day-1 is the column of the 1st in
		// the Sunday-first grid. A month starting on a Wednesday gets start index 3.
		mCalendar.setTime(mCurDate);
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		int day = mCalendar.get(Calendar.DAY_OF_WEEK);
		Log.d(TAG, "day in week:"+day);
		mCurStartIndex=day - 1;			// 将1号前的日期置为上个月
		mDates[mCurStartIndex] = 1;
		if(mCurStartIndex>0){
			// On a lenient Calendar, day 0 resolves to the last day of the previous month. The
			// earlier cells are then filled backwards from that day: for a 31-day previous month
			// and start index 3, slots 2, 1 and 0 get 31, 30 and 29.
			mCalendar.set(Calendar.DAY_OF_MONTH, 0);
			int lastDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			for(int index=mCurStartIndex-1; index>=0; index--){
				mDates[index]=lastDay;
				lastDay--;
			}
			// The calendar now points into the previous month, so this yields the date of cell 0,
			// for example the 29th. With start index 0 it stays on the 1st of the shown month.
			mCalendar.set(Calendar.DAY_OF_MONTH, mDates[0]);			
		}
		mShowFirstDate=mCalendar.getTime();					// 存储界面的第一个日期		
		
		mCalendar.setTime(mCurDate);
		mCalendar.add(Calendar.MONTH, 1);
		// Moving one month forward and then to day 0 gives the shown month's last day, and that
		// day is its length, for example 30.
		mCalendar.set(Calendar.DAY_OF_MONTH, 0);
		day = mCalendar.get(Calendar.DAY_OF_MONTH);
		for(int index=1; index<day; index++){
			mDates[mCurStartIndex + index] = index+1;
		}
		// This is one past the last day's index, so with start index 3 and 30 days it is 33. Slots
		// 33 to 41 then get 1 to 9 of the next month.
		mCurEndIndex=mCurStartIndex + day;
		for(int index=mCurEndIndex; index<42; index++){
			mDates[index] = index-mCurEndIndex+1;
		}
		if(mCurEndIndex<42){
			// This steps from the last day into the next month, so the following set of mDates[41]
			// lands on a next-month date such as the 9th.
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		mCalendar.set(Calendar.DAY_OF_MONTH, mDates[41]);
		mShowLastDate = mCalendar.getTime();// 存储界面的最后一个日期
	}
	
	private void drawCellText(Canvas canvas, int index, String text, int color){
		// Column and row come back 1-based from getXByIndex and getYByIndex, hence the (x-1) and
		// (y-1) offsets.
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		mSurface.datePaint.setColor(color);
		float basicY = mSurface.monthHeight + mSurface.weekHeight +
				(y-1)*mSurface.cellHeight + mSurface.cellHeight*3/4;
		float strWidth = mSurface.datePaint.measureText(text);
		float basicX = (x-1)*mSurface.cellWidth + (mSurface.cellWidth - strWidth)/2;
		canvas.drawText(text, basicX, basicY,mSurface.datePaint);
	}
	
	private void drawCellBg(Canvas canvas, int index, int color){
		// Cells that do not belong to the shown month never get a background.
		if(isLastMonth(index) || isNextMonth(index)){
			return;
		}
		int x = getXByIndex(index);
		int y = getYByIndex(index);
		mSurface.cellBgPaint.setColor(color);
		float left = (x-1)*mSurface.cellWidth + mSurface.borderWidth;
		float top = mSurface.monthHeight + mSurface.weekHeight + 
				(y-1)*mSurface.cellHeight + mSurface.borderWidth;
		// The circle fills the cell height and is centered in the cell, shifted 6 pixels down to
		// line up with the text baseline at three quarters height.
		canvas.drawCircle(left + (mSurface.cellWidth - mSurface.borderWidth)/2,
				(top + (mSurface.cellHeight - mSurface.borderWidth)/2+6),
				(mSurface.cellHeight - mSurface.borderWidth)/2,mSurface.cellBgPaint);
	}
	
	/**
	 * 绘制点击背景和已经选择日期的背景
	 * @param canvas
	 */
	private void drawDownOrSelectedBg(Canvas canvas){
		// The pressed cell gets cellDownColor. In today's month this happens only up to today's
		// day, whatever mIsSelectDateBefore says.
		if(mDownDate != null){

			if(mShowMonth==Utilities.getMonth(new Date())){
				if(mDates[mDownIndex]<=Utilities.getDay(new Date())){
					if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){
						drawCellBg(canvas, mDownIndex, mSurface.cellDownColor);

					}
				}
			}else{
				if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex))
					drawCellBg(canvas, mDownIndex, mSurface.cellDownColor);

			}
		}
		// Nothing more is drawn when the selected span lies wholly before the first or after the
		// last grid date.
		if(mSelectedEndDate.before(mShowFirstDate) || mSelectedStartDate.after(mShowLastDate)){
			return;
		}
		// range holds the start and end cell indices. Each month segment is searched with a
		// calendar set to that segment's month, and the search stops once the end index is found.
		int[] range=new int[]{-1,-1};
		mCalendar.setTime(mCurDate);
		mCalendar.add(Calendar.MONTH, -1);
		// 查找上月是否存在已选中日期
		findSelectedIndex(0, mCurStartIndex, mCalendar, range);
		if(range[1]==-1){
			mCalendar.setTime(mCurDate);
			// 查找当月是否存在已选中日期
			findSelectedIndex(mCurStartIndex, mCurEndIndex, mCalendar, range);
		}
		if(range[1]==-1){
			mCalendar.setTime(mCurDate);
			mCalendar.add(Calendar.MONTH, 1);
			// 查找下月是否存在已选中日期
			findSelectedIndex(mCurEndIndex, 42, mCalendar, range);
		}
		// A start before the grid maps to cell 0 and an end after it maps to cell 41, so a span
		// crossing the grid edge is clipped to the grid.
		if(range[0]==-1){
			range[0]=0;
		}
		if(range[1]==-1){
			range[1]=41;
		}
		// 绘制已选中日期背景
		for(int index=range[0]; index<=range[1]; index++){
			// In today's month the selected colour is limited to the selectable side of today,
			// which includes today itself. In other months every cell in range is painted.
			if(mIsSelectDateBefore){
				if(mShowMonth==Utilities.getMonth(new Date())){
					if(mDates[index]<=Utilities.getDay(new Date())){
						drawCellBg(canvas, index, mSurface.cellSelectedColor);
					}
				}else{
					drawCellBg(canvas, index, mSurface.cellSelectedColor);

				}
			}else{
				if(mShowMonth==Utilities.getMonth(new Date())){
					if(mDates[index]>=Utilities.getDay(new Date())){
						drawCellBg(canvas, index, mSurface.cellSelectedColor);
					}
				}else{
					drawCellBg(canvas, index, mSurface.cellSelectedColor);

				}					
			}

		}
	}
	
	// 查找已选中日期索引，并存入数组中
	private void findSelectedIndex(int start, int end, Calendar cal, int[] range){
		Date date=null;
		// Matches use compareTo, which needs exact millisecond equality. Time-of-day therefore
		// matters: cal keeps the time of mCurDate.
		for(int index=start; index<end; index++){
			cal.set(Calendar.DAY_OF_MONTH, mDates[index]);
			date = cal.getTime();
			if(date.compareTo(mSelectedStartDate)==0){
				range[0]=index;
			}
			if(date.compareTo(mSelectedEndDate)==0){
				range[1]=index;
				break;
			}
		}
	}

	// 记录选择开始日期
	private Date mSelectedStartDate;
	// 记录选择结束日期
	private Date mSelectedEndDate;
	public Date getSelectedStartDate() {
		return mSelectedStartDate;
	}
	
	public Date getSelectedEndDate() {
		return mSelectedEndDate;
	}
	
	 public interface OnItemClickListener{
		 void OnItemClick(Date selectedStartDate, Date selectedEndDate,
				 Date downDate);
	 }
	 private OnItemClickListener mOnItemClickListener;

	 private boolean isLastMonth(int index){
		return index<mCurStartIndex;
	}
	
	private boolean isThisMonth(int index){
		return index>=mCurStartIndex && index<mCurEndIndex;
	}
	
	private boolean isNextMonth(int index){
		return index>=mCurEndIndex;
	}
	
	/** 
	 * 根据日期数组定位
	 */
	private int getXByIndex(int index){
		// Columns are 1-based, so index 9 is column 3 and row 2.
		return index%7+1;
	}
	
	private int getYByIndex(int index){
		return index/7+1;
	}
	
	public String getYearAndmonth(){
		mCalendar.setTime(mCurDate);
		int y=mCalendar.get(Calendar.YEAR);
		int m=mCalendar.get(Calendar.MONTH)+1;
		// The month is zero-padded, so the result always reads like "yyyy-MM", for example month 3
		// gives "03".
		String month=m<10?"0"+m:""+m;
		return y+"-"+month;
	}
	
	
	// 点击退一个月时触发的方法
	public String clickLeftMonth(){
		mCalendar.setTime(mCurDate);
		mCalendar.add(Calendar.MONTH, -1);
		// Calendar.add clamps the day to the target month's length, so the 31st stepping into a
		// 30-day month becomes the 30th. invalidate only schedules a draw, so updating mShowMonth
		// and mShowYear after it is still in time.
		mCurDate = mCalendar.getTime();
		invalidate();
		mShowMonth=mCalendar.get(Calendar.MONTH)+1;
		mShowYear = mCalendar.get(Calendar.YEAR);
		return getYearAndmonth();
	}
	
	/**
	 * 主要用于将当前View的年月和点击的年月转换为标准的日期格式传出
	 * @param date 点击获取的日期
	 * @return 返回标准 的日期格式
	 */
	public String getShowDateInfo(int date){
		
		// All fields other than year, month and day keep the current time. A lenient calendar
		// rolls an out-of-range day into the neighbouring month.
		Calendar calendar=Calendar.getInstance();
		calendar.set(Calendar.YEAR, mShowYear);
		calendar.set(Calendar.MONTH, mShowMonth-1);
		calendar.set(Calendar.DAY_OF_MONTH, date);
		Date date1=calendar.getTime();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date1);
		
	}
	private int mShowMonth;
	private int mShowYear;
	// 点击进一个月时触发的方法
	public String clickRightMonth(){
		mCalendar.setTime(mCurDate);
		mCalendar.add(Calendar.MONTH, 1);
		mCurDate = mCalendar.getTime();
		invalidate();	
		mShowMonth=mCalendar.get(Calendar.MONTH)+1;
		mShowYear=mCalendar.get(Calendar.YEAR);
		return getYearAndmonth();
	}
	
	// 设置内部日历的时间并重绘
	public void setCalendarData(Date date){
		mCalendar.setTime(date);
		invalidate();
	}
	
	public void getCalendatData(){
		mCalendar.getTime();
		
	}

	private class Surface{
		public float density;
		public int width;				// 日历宽
		public int height;				// 日历高
		public int bgColor=Color.parseColor("#FFFFFF");		// 背景颜色
		private int textColor=Color.BLACK;		// 文本颜色
		private int textColor1=Color.GRAY;		// 文本颜色
		private int selectedTextColor=Color.WHITE;// 选中日期文本颜色
		private int btnColor=Color.parseColor("#666666");// 按钮颜色
		private int borderColor=Color.parseColor("#CCCCCC");	// 边框颜色
		
		public int todayNumberColor=Color.RED;

		
		public int cellDownColor=Color.parseColor("#FFFFFF");
		public int cellSelectedColor=Color.parseColor("#F3007F");
		
		public Path boxPath;
		public float monthHeight;		// 月显示高度
		public float weekHeight;		// 星期显示高度
		public float cellHeight;		// 单元格高度
		public float cellWidth;			// 单元格宽度
		
		public Paint borderPaint;		// 边框画笔
		public float borderWidth;		// 边框宽度
		
		public Paint monthPaint;		// 月显示画笔
		public Paint monthChangeBtnPaint;// 月切换按钮画笔
		public Paint weekPaint;			// 星期显示画笔
		public Paint datePaint;			// 日期显示画笔
		public String[] weekText=new String[]{"日", "一", "二", "三", "四", "五", "六"};
		
		public Paint cellBgPaint;		// 背景画笔
		
		public void init(){
			

			// One seventh of the height is the base unit. The week header is 0.91 of it and the
			// six rows share the rest. For a 768-pixel height that gives a header of about 99.8
			// and cells about 111.4 high, with a 1080 width giving cells about 154.3 wide.
			float _h = height/7f;
			monthHeight=0;
			weekHeight = (float)((_h+_h*3/10f)*0.7);
			cellHeight = (height - monthHeight - weekHeight)/6f;
			cellWidth = width/7f;

			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			// Half a density unit, but never below one pixel.
			borderWidth = (float)(0.5*density);
			borderWidth = borderWidth<1?1:borderWidth;
			borderPaint.setStrokeWidth(borderWidth);
			
			monthPaint = new Paint();
			monthPaint.setColor(textColor);
			monthPaint.setAntiAlias(true);
			float size = cellHeight*0.4f;
			Log.d(TAG, "text size:"+size);
			monthPaint.setTextSize(size);
			monthPaint.setTypeface(Typeface.DEFAULT);
			
			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
			size = weekHeight*0.5f;
			weekPaint.setTextSize(size);
			weekPaint.setTypeface(Typeface.DEFAULT);
			
			datePaint = new Paint();
			datePaint.setColor(textColor);
			datePaint.setAntiAlias(true);
			size = cellHeight*0.4f;
			datePaint.setTextSize(size);
			datePaint.setTypeface(Typeface.DEFAULT);

			boxPath=new Path();
			boxPath.rLineTo(width, 0);
			boxPath.moveTo(0, monthHeight + weekHeight);
			boxPath.rLineTo(width, 0);
			for(int index=1; index<6; index++){
				boxPath.moveTo(0, monthHeight + weekHeight + (index*cellHeight));
				boxPath.rLineTo(width, 0);
				boxPath.moveTo(index*cellWidth, monthHeight);
				boxPath.rLineTo(0, height-monthHeight);
			}
			boxPath.moveTo(cellWidth*6, monthHeight);
			boxPath.rLineTo(0, height-monthHeight);
			
			monthChangeBtnPaint = new Paint();
			monthChangeBtnPaint.setAntiAlias(true);
			monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			monthChangeBtnPaint.setColor(btnColor);
			
			cellBgPaint = new Paint();
			cellBgPaint.setAntiAlias(true);
			cellBgPaint.setStyle(Paint.Style.FILL);
			cellBgPaint.setColor(cellSelectedColor);
			
			
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// true is returned for every action so the view keeps receiving the gesture. Selection is
		// finished on ACTION_UP, using the index recorded on ACTION_DOWN.
		switch(event.getAction()){
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_DOWN:
			setSelectedDateByCoor(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// The selection is committed and the listener called only when a listener is set.
			// Without one, a tap only moves the pressed highlight.
			if(mDownDate != null){
				if(mIsSelectDateBefore){
					if(mOnItemClickListener != null){
						if(isShowingThisMonth()){
							if(mDates[mDownIndex]<=Utilities.getDay(new Date())){
								if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){

									// Start and end are always set to the same date, so the
									// selection is a single day.
									mSelectedStartDate = mSelectedEndDate = mDownDate;

									mOnItemClickListener.OnItemClick(mSelectedStartDate, mSelectedEndDate, mDownDate);
									invalidate();
								}	

							}
						}else if(mDownDate.before(new Date())){
							if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){
								mSelectedStartDate = mSelectedEndDate = mDownDate;

								mOnItemClickListener.OnItemClick(mSelectedStartDate, mSelectedEndDate, mDownDate);
								invalidate();
							}	
						}
					}
				}else{
					if(mOnItemClickListener != null){
						if(isShowingThisMonth()){
							if(mDates[mDownIndex]>=Utilities.getDay(new Date())){
								if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){

									mSelectedStartDate = mSelectedEndDate = mDownDate;

									mOnItemClickListener.OnItemClick(mSelectedStartDate, mSelectedEndDate, mDownDate);
									invalidate();
								}	

							}
						}else if(mDownDate.after(new Date())){
							if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){
								mSelectedStartDate = mSelectedEndDate = mDownDate;

								mOnItemClickListener.OnItemClick(mSelectedStartDate, mSelectedEndDate, mDownDate);
								invalidate();
							}	
						}
					}
				}
			}
			break;
		}
		return true;
	}
	
	/**
	 * True when the shown month is today's month of today's year.
	 */
	private boolean isShowingThisMonth(){
		return mShowYear==Calendar.getInstance().get(Calendar.YEAR) && mShowMonth==Utilities.getMonth(new Date());
	}

	/** 
	 * 记录选择的位置坐标对应的日期
	 */
	private void setSelectedDateByCoor(float x, float y){
		// Taps on or above the weekday header are ignored.
		if(y <= mSurface.monthHeight+mSurface.weekHeight){
			return;
		}
		
		// Coordinates become 1-based column and row. For example, with 154.3-wide cells and a 99.8
		// header, x=400 and y=320 give column 3 and row 2, which is index 9.
		int xPos = (int)(Math.floor(x/mSurface.cellWidth)+1);
		int yPos = (int)(Math.floor((y-(mSurface.monthHeight+mSurface.weekHeight))/
				Float.valueOf(mSurface.cellHeight))+1);

		mDownIndex = (yPos-1)*7 + xPos-1;
		Log.d(TAG, "downIndex:" + mDownIndex);
		mCalendar.setTime(mCurDate);
		// The calendar is moved to the month that the tapped cell belongs to before its day is
		// set, so the day lands in the right month.
		if(isLastMonth(mDownIndex)){
			mCalendar.add(Calendar.MONTH, -1);
		}else if(isNextMonth(mDownIndex)){
			mCalendar.add(Calendar.MONTH, 1);
		}
		mCalendar.set(Calendar.DAY_OF_MONTH, mDates[mDownIndex]);
		// Only cells of the shown month are accepted. In today's month, mIsSelectDateBefore limits
		// taps to days up to today; otherwise it limits them to days from today on. Other months
		// accept their days only on that same side of today.
		if(mIsSelectDateBefore){
			if(isShowingThisMonth()){
				if(mDates[mDownIndex]<=Utilities.getDay(new Date())){
					if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){

						mDownDate = mCalendar.getTime();
						invalidate();
					}	

				}
			}else if(mCalendar.getTime().before(new Date())){
				if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){

					mDownDate = mCalendar.getTime();
					invalidate();
				}	
			}
		}else{
			if(isShowingThisMonth()){
				if(mDates[mDownIndex]>=Utilities.getDay(new Date())){
					if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){

						mDownDate = mCalendar.getTime();
						invalidate();
					}	

				}
			}else if(mCalendar.getTime().after(new Date())){
				if(!isLastMonth(mDownIndex)&&!isNextMonth(mDownIndex)){

					mDownDate = mCalendar.getTime();
					invalidate();
				}	
			}			
		}
	
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
}

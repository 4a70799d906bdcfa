/*
 * A ViewPager whose swipe paging can be switched off. While scroll is true, which is the default,
 * both touch methods return false, so the pager neither intercepts nor handles touches and they
 * reach its pages. setScroll(false) restores normal ViewPager swiping.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HomeViewpager extends ViewPager{
	private boolean scroll;
	
	public HomeViewpager(Context context) {
		super(context);
		scroll = true;
	}

	public HomeViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroll = true;
	}
	 @Override
	 public boolean onTouchEvent(MotionEvent arg0) {
		 if(scroll)
		 return false;
		 else
		 return super.onTouchEvent(arg0);
	 }
	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent arg0) {
		 if(scroll)
		 return false; 
		 else
		 return super.onInterceptTouchEvent(arg0);
	 }
	 
}

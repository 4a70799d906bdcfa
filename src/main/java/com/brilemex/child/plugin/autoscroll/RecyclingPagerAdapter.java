/*
 * The subclass builds pages in getView. When ViewPager destroys a page, its view goes into a scrap
 * list and is handed back for the next page created.
 */
package com.brilemex.child.plugin.autoscroll;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter that keeps the views of destroyed pages and hands them back to getView as
 * convertView, like an adapter of a ListView.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> mScrapViews = new ArrayList<View>();

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Last in, first out. A scrap view may have shown any position, so getView must reset
		// everything it shows.
		View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrapViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the page's view itself as the key.
		return view == object;
	}

	/**
	 * convertView is a view of a destroyed page to reuse, or null.
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);
}

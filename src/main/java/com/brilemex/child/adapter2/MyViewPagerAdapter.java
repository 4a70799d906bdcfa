/*
 * Pages through a fixed list of existing views, where each page's object is the view itself. The
 * view is added to the container when the pager instantiates it and removed when the page is
 * destroyed, which makes isViewFromObject an identity check. Titles are looked up by position when
 * an array was given.
 */
package com.brilemex.child.adapter2;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager of ready-made views, with an optional title per page (null titles: no titles).
 */
public class MyViewPagerAdapter extends PagerAdapter {
    private String[] mTitles;
    private List<View> mViews;

    public MyViewPagerAdapter(String[] titles, List<View> views) {
        this.mTitles = titles;
        this.mViews = views;
    }

    @Override
    public int getCount() {
        // A null view list counts as zero pages.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing or too short title array gives null for that page. For example, 2 titles with
        // 3 views leave page 2 untitled.
        if (mTitles == null || position >= mTitles.length) {
            return null;
        }
        return mTitles[position];
    }
}

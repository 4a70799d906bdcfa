/*
 * Builds one ImageView per selected ImageItem up front, so mViews and Bimp.tempSelectBitmap stay
 * aligned by index. Delete removes the same index from both lists, sets a new adapter and keeps
 * the position within range, and the title always shows position + 1 over the count.
 */
package com.brilemex.child.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.photo.util.Bimp;
import com.brilemex.child.photo.util.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the pictures picked in AlbumActivity (Bimp.tempSelectBitmap), one page each. Delete
 * drops the shown picture from the selection; AlbumActivity shows the selection again when it
 * comes back (onRestart). With nothing left picked, the preview closes.
 */
public class GalleryActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.GalleryActivity";

	private ViewPager mPager;
	private List<View> mViews = new ArrayList<View>();

	@Override
	protected int getContainerLayout() {
		return R.layout.plugin_camera_gallery;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header's right button is the only view using this listener, so every onClick is a
		// delete.
		setHeaderRightButton(R.string.delete, 0, this);
		mPager = (ViewPager) findViewById(R.id.gallery_pager);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		for (ImageItem item : Bimp.tempSelectBitmap) {
			ImageView imageView = new ImageView(this);
			mImageLoader.displayImage("file://" + item.getImagePath(), imageView, Utilities.getViewpagerOptions());
			mViews.add(imageView);
		}
		mPager.setAdapter(new MyViewPagerAdapter(null, mViews));
		showTitle(0);
	}

	private void showTitle(int position) {
		setHeaderTitle((position + 1) + "/" + mViews.size());
	}

	@Override
	public void onClick(View v) {
		int position = mPager.getCurrentItem();
		// With no views left there is nothing to remove.
		if (position >= mViews.size()) {
			return;
		}
		// Both lists lose the same index, which keeps them aligned.
		Bimp.tempSelectBitmap.remove(position);
		mViews.remove(position);
		if (mViews.isEmpty()) {
			finish();
			return;
		}
		// A fresh adapter is set so the pager draws the shortened list.
		mPager.setAdapter(new MyViewPagerAdapter(null, mViews));
		// Deleting the last of 3 pictures, at index 2, leaves 2 views and moves to index 1, titled
		// 2/2.
		position = Math.min(position, mViews.size() - 1);
		mPager.setCurrentItem(position);
		showTitle(position);
	}
}

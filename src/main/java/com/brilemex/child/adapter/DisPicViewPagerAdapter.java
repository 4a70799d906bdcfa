/*
 * Pages through a JSON array of picture entries, inflating for each position a page that shows the
 * entry's summary text and loads its attachment image, with a spinner visible while loading.
 * instantiateItem adds the page to the container and returns the page itself as the key, which
 * isViewFromObject matches and destroyItem later removes.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片ViewPager
 */
public class DisPicViewPagerAdapter extends PagerAdapter {
	private JSONArray array;

	private Context mContext;

	public DisPicViewPagerAdapter(Context context,JSONArray images) {
		array = images;
		mContext = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		String picUrl = null;
		String summary = null;
		// If attachment is missing, getString throws before summary is read, so both stay null; if
		// only summary is missing, the image still loads and the text shows empty.
		try {
			JSONObject details = array.getJSONObject(position);
			picUrl = details.getString("attachment");
			summary = details.getString("summary");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		View imageLayout = LayoutInflater.from(mContext).inflate(R.layout.item_dis_pic_viewpager, view, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.img_dis_pic_viewpager);
		TextView tvSummary = (TextView)imageLayout.findViewById(R.id.tv_pic_viewpager);
		tvSummary.setText(summary);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading_dis_pic_viewpager);
		
		Utilities.imageLoader.displayImage(picUrl, imageView , Utilities.getViewpagerOptions(),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);

					}
		});
		// The page is inserted at child index 0 and returned as this position's key.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// View does not override equals, so this is an identity check between the page and the key
		// from instantiateItem.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null here and ignoring restoreState means this adapter saves and restores no pager
	 * state.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

}

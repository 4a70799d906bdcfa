/*
 * Feeds a pager one full-size, center-cropped image per JSON array item, loading the first URL of
 * the item's "attachments" array. Tapping a page opens the hot detail screen with the item's
 * "aid". The page count equals the array length, and no pager state is saved or restored.
 */
package com.brilemex.child.plugin.autoscroll;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilemex.child.activity.discover.HotDetailActivity;
import com.brilemex.child.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestScrollAdapter extends RecyclingPagerAdapter {

	private Context mContext;
	private JSONArray array;
	private boolean isInfiniteLoop;


	public TestScrollAdapter(Context context, JSONArray images) {
		this.mContext = context;
		this.array = images;
		this.isInfiniteLoop = false;
	}
	
	/**
	 * If reading the item throws, the URL and id stay null, yet a page is still built, given a
	 * click listener and returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		String picUrl = null;
		String tid = null;
		try {
			JSONObject json = array.getJSONObject(position);
			picUrl = json.getJSONArray("attachments").getString(0);
			tid = json.getString("aid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ImageView imageView = new ImageView(mContext);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		Utilities.imageLoader.displayImage(picUrl, imageView, Utilities.getOptions());
		
		// Copied to a final local so the anonymous listener can capture it; it is read from "aid"
		// but sent under the key "tid".
		final String finalTid = tid;
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HotDetailActivity.class);
				intent.putExtra("tid", finalTid);
				mContext.startActivity(intent);
			}
		});
		return imageView;
	}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}
	/**
	 * Returning null keeps no state, which matches the empty restoreState above.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public int getCount() {
		return array.length();
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this adapter so the setter can be chained right after construction.
	 */
	public TestScrollAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
	

}

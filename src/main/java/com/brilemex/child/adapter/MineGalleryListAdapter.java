/*
 * Shows a gallery list in which each entry of jsonArray is itself an array of picture objects that
 * share one date. getView takes the year, month and day from the first picture and fills up to
 * three thumbnails through setPicUrl. Slots with no picture are cleared. Tapping a row opens
 * PicViewPagerActivity with that row's whole array as JSON text. setPicUrl maps a slot index to
 * one of the three ImageViews and loads the URL through the image loader of whichever base
 * activity hosts the list.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineGalleryListAdapter extends CommonListAdapter {

	public MineGalleryListAdapter(Context context, JSONArray jsonArray) {
		super(context, jsonArray);
	}

	private static final String TAG = "childedu.MineGalleryListAdapter";
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String year = null, day = null;
		int monthNum = 0;
		// Inflation and binding both sit inside the try. On a JSONException, the row view is
		// returned with its binding incomplete.
		try {
			// Each entry must be a JSONArray; any other value throws here, before any view is
			// inflated.
			final JSONArray array = jsonArray.getJSONArray(position);
			
			
			// picNum is the smaller of the array length and 3. For example, 5 pictures give 3 and
			// 2 pictures give 2.
			int picNum = 0;
				if (array.length() > 3) {
					picNum = 3;
				} else {
					picNum = array.length();
				}
				
			ViewHolder viewHolder;
	
			if (convertView == null) {
				viewHolder = new ViewHolder();
	
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_mine_gallery, parent, false);
	
				viewHolder.pic1Image = (ImageView) convertView
						.findViewById(R.id.img_list_mine_gallery_pic1);
				viewHolder.pic2Image = (ImageView) convertView
						.findViewById(R.id.img_list_mine_gallery_pic2);
				viewHolder.pic3Image = (ImageView) convertView
						.findViewById(R.id.img_list_mine_gallery_pic3);
				viewHolder.yearText = (TextView) convertView
						.findViewById(R.id.tv_list_mine_gallery_year);
				viewHolder.monthText = (TextView) convertView
						.findViewById(R.id.tv_list_mine_gallery_month);
				viewHolder.dayText = (TextView) convertView
						.findViewById(R.id.tv_list_mine_gallery_day);
	
				convertView.setTag(viewHolder);
	
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The date comes from the first picture only. An empty array throws here, after the
			// holder has been fetched.
			JSONObject object = array.getJSONObject(0);
				year = object.getString("year");
				monthNum = object.getInt("month");
				day = object.getString("day");
	
			//设置文本
			viewHolder.yearText
					.setText(year+"年");
			Log.e(TAG, "_____________"+year+"年"+monthNum+"月"+day+"日");
			// The month is read as an int and converted by Utilities.getNumUppercase before "月" is
			// appended.
			viewHolder.monthText.setText(Utilities.getNumUppercase(monthNum)+"月");
			viewHolder.dayText.setText(day);
			
			for (int i=0; i < picNum; i++) {
				
				JSONObject picObject = array.getJSONObject(i);
				String picUrl = picObject.getString("attachment");
				
				// 根据传入的 index 加载对应 id 的 image, 的url
				setPicUrl(i, viewHolder, picUrl);
			}
			// The remaining slots are set to null so a recycled row loses its old thumbnails. With
			// picNum 1, slots 1 and 2 are cleared.
			for (int i = picNum; i < 3; i++) {
				setPicUrl(i, viewHolder, null);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext, PicViewPagerActivity.class);
					// The whole array is sent, including pictures beyond the three shown.
					intent.putExtra("pic_urls", array.toString());
					mContext.startActivity(intent);
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	// 根据传入的 index 加载对应 id 的 image的url
	private void setPicUrl(int i, ViewHolder viewHolder, String picUrl) {
		
		// An index outside 0 to 2 leaves imageView null, so nothing happens. A non-null URL is
		// loaded only when mContext is a BaseActivity or a NewBaseActivity.
		ImageView imageView = null;
		switch (i) {
		case 0:
			imageView = viewHolder.pic1Image;
			break;
		case 1:
			imageView = viewHolder.pic2Image;
			break;
		case 2:
			imageView = viewHolder.pic3Image;
			break;
		default:
			break;
		}
		
		if(imageView != null) {
			if (picUrl == null) {
				imageView.setImageDrawable(null);
			} else if (mContext instanceof BaseActivity) {
				((BaseActivity)mContext).imageLoader.displayImage(picUrl, imageView, Utilities.getOptions());
			} else if (mContext instanceof NewBaseActivity) {
				((NewBaseActivity)mContext).mImageLoader.displayImage(picUrl, imageView, Utilities.getOptions());
			}
		}
	}

	@Override
	public int getCount() {
		// Counts date groups, not pictures.
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView pic1Image;
		ImageView pic2Image;
		ImageView pic3Image;
		TextView yearText;
		TextView monthText;
		TextView dayText;
	}

}

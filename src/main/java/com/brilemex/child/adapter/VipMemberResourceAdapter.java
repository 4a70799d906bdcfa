/*
 * Shows each series item as one image row, loading its image URL and sizing the view to the full
 * screen width with a fixed height-to-width ratio.
 */
package com.brilemex.child.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSeriesInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VipMemberResourceAdapter extends OneDataSourceAdapter<ResultSeriesInfo.SeriesInfo> {
	
	private static final String TAG = "childedu.VipMemberResourceAdapter";
	
	private Context mContext;
	
	/**
	 * Height-to-width ratio of each image: at a screen width of 1080 pixels the height is
	 * (int)(1080 × 0.3125) = 337.
	 */
	double imageRatio = 0.3125;
	
	public VipMemberResourceAdapter(Context context) 
	{
		mContext = context;
	}
	
	private class ViewHolder
	{
		ImageView image;
	}
	
	@Override
	public int getCount() 
	{
		return this.getDataSource().size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vip_member_res, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView.findViewById(R.id.item_vip_member_res_iv);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ResultSeriesInfo.SeriesInfo item = getDataSource().get(position);
		if(item != null)
		{
			ImageLoader.getInstance().displayImage(item.getImg_url(), viewHolder.image,Utilities.getOptions());
			
			// mContext must be an Activity, or this cast throws ClassCastException; the layout
			// params from the inflated view are changed in place on every bind.
			WindowManager wm = ((Activity) mContext).getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			viewHolder.image.getLayoutParams().width = width;
			viewHolder.image.getLayoutParams().height = (int) (width * imageRatio);
		}

		return convertView;
	}
}

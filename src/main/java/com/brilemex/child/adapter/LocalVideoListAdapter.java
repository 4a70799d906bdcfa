/*
 * Shows an array of local videos as thumbnail rows with their duration, and draws a gray mask over
 * the one selected position. setmSelectedPosition moves that selection and calls
 * notifyDataSetChanged so visible rows rebind with the mask in its new place. The selection starts
 * at position 0.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.VideoInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Util;

public class LocalVideoListAdapter extends ArrayAdapter<VideoInfo>{

	private static final String TAG = "childedu.LocalVideoListAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	private int mSelectedPosition = 0;
	
	public LocalVideoListAdapter(Context context, VideoInfo data[]) {
		super(context, R.layout.item_local_video_list, data);
		this.mContext = context;
		mInflater= (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Any int is accepted; a position outside the data shows the mask on no row.
	 */
	public void setmSelectedPosition(int selectedPosition) {
		this.mSelectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder= new ViewHolder();
			convertView =mInflater.inflate(R.layout.item_local_video_list, parent, false);
			 holder.thumbnail= (ImageView)convertView.findViewById(R.id.item_local_video_list_iv);
			 holder.timeText = (TextView)convertView.findViewById(R.id.item_local_video_list_time_tv);
			 holder.selectedMask=(TextView) convertView.findViewById(R.id.item_local_video_list_gray_tv);
			 convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoInfo info = getItem(position);
		if (null != info) {
			// The thumbnail is loaded from the video's local file path on each bind, and only when
			// that path is non-empty.
			if (false == Util.isNullOrNil(info.getThumbnails())){
				holder.thumbnail.setImageBitmap(
						Utilities.getLoacalBitmap(info.getThumbnails()));
			}
			// The mask is set visible or gone on every bind, because a recycled view may still
			// carry the state of the row it last showed.
			if (position == mSelectedPosition){
				holder.selectedMask.setVisibility(View.VISIBLE);
			} else {
				holder.selectedMask.setVisibility(View.GONE);
			}
			holder.timeText.setText(StrTime.getTime(info.getTime()));
		}
		return convertView;
	}
	
	private class ViewHolder {
        ImageView thumbnail;
		TextView timeText;
		TextView selectedMask;
    }

}

/*
 * Adapter that turns play-record rows (DataPlus) from the inherited data source into list rows
 * showing thumbnail, name, duration and last play time. The activity fills it through clear and
 * addData and reads the same rows back through getDataSource. getView inflates a row only when no
 * recycled view is passed, keeping its four child views in a ViewHolder stored as the view's tag.
 */
package com.brilemex.child.mediaplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSchoolMediaInfo.DataPlus;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaPlayRecordByTypesIdAdapter extends OneDataSourceAdapter<DataPlus>{
	private static final String TAG = "childedu.MediaPlayRecordByTypesIdAdapter";
	private Context mContext;

	public MediaPlayRecordByTypesIdAdapter(Context context) {
		super();
		this.mContext = context;
	}
	
	
	@Override
	public int getCount() {
		return getDataSource().size();
	}
	
	@Override
	public Object getItem(int position) {
		return getDataSource().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the rows are reloaded in a new order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view arrives with its holder already tagged, so the child lookups run once
		// per inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_media_play_record, null);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.item_media_play_record_thumb_iv);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_media_play_record_name_tv);
			holder.timeText = (TextView)convertView.findViewById(R.id.item_media_play_record_time_tv);
			holder.lastPlayText = (TextView)convertView.findViewById(R.id.item_media_play_record_last_play_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DataPlus data = getDataSource().get(position);
		if (data != null) {
			
			// The placeholder is set explicitly because a recycled view would otherwise keep the
			// previous row's image.
			if (!Util.isNullOrNil(data.getThumb_img())) {
				ImageLoader.getInstance().displayImage(data.getThumb_img(), holder.thumbImage, Utilities.getOptions());
			} else {
				holder.thumbImage.setImageResource(R.drawable.iv_loading);
			}
			holder.nameText.setText(Util.nullAsNil(data.getName()));
			// Seconds are multiplied by 1000 before formatting, e.g. 90 becomes 90000.
			holder.timeText.setText(StrTime.gettim(data.getSeconds() * 1000));
			holder.lastPlayText.setText(Utilities.showDateInfo(data.getLastPlayTime()));
		}

		return convertView;
	}
	
	/**
	 * Child views of one inflated row, filled once and reused each time that view is recycled.
	 */
	private class ViewHolder {
		ImageView thumbImage;
		TextView nameText;
		TextView timeText;
		TextView lastPlayText;
	}
	
}

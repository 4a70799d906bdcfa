/*
 * Binds a list of favourited media entries to rows, each showing a cover image, a title, a length
 * line and the time the entry was favourited. Rows are recycled through a ViewHolder stored as the
 * row's tag, and each bind resets every field, so a recycled row never keeps the previous entry's
 * text. Entries with a non-zero series id show the series name and its episode count. Entries with
 * series id 0 show the media name and a formatted duration.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AudioVideoCollectionAdapter extends OneDataSourceAdapter<ResultMediaCollectionList.MediaCollectionInfo> {

	private static final String TAG = "childedu.AudioVideoCollectionAdapter";
	private Context mContext;
	
	public AudioVideoCollectionAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	@Override
	public void addData(List<ResultMediaCollectionList.MediaCollectionInfo> dataSource) {
		if (dataSource != null) {
			super.addData(dataSource);
		}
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
		// The row position is used as the id, so an id follows the slot rather than the entry when
		// items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the four findViewById lookups happen only for a new row; a recycled row
		// reuses the holder saved in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_audio_video_collection, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_list_audio_video_collection_iv);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_list_audio_video_collection_name);
			viewHolder.lengthText = (TextView) convertView.findViewById(R.id.item_list_audio_video_collection_long);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.item_list_audio_video_collection_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ResultMediaCollectionList.MediaCollectionInfo info = getDataSource().get(position);
		ImageLoader.getInstance().displayImage(info.getImage_url(), viewHolder.icon, Utilities.getOptions());
		// A series id of 0 selects the standalone branch. For example, series_id 5 with
		// video_count 12 shows the series name and 共12集, while series_id 0 with 95 seconds shows
		// the media name and passes 95 to formatMinuteSecond.
		if (info.getSeries_id() != 0) {
			viewHolder.nameText.setText(info.getSeries_name());
			viewHolder.lengthText.setText("共" + info.getVideo_count() + "集");
		} else {
			viewHolder.nameText.setText(info.getMedia_name());
			viewHolder.lengthText.setText(Utilities.formatMinuteSecond(info.getSeconds()));
		}
		viewHolder.timeText.setText(Utilities.formatTimeStampUtilDay(info.getFav_time()));
		return convertView;
	}
	
	private class ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView lengthText;
		TextView timeText;
	}
}

/*
 * Lists the media items of a course, each row showing the item's name, a duration formatted by
 * StrTime and a VIP icon. Rows are recycled through a ViewHolder kept in the row's tag. Items for
 * which Utilities.judgeMediaCanPlay returns any non-zero value are drawn in gray with the icon
 * shown. Items that return 0 are drawn in black with the icon hidden.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.StrTime;
import com.brilemex.child.sdk.Util;

public class CurriculumListAdapter extends OneDataSourceAdapter<ResultSchoolMediaInfo.Data> {

	private static final String TAG = "childedu.CurriculumListAdapter";
	private Context mContext;

	public CurriculumListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its three views are looked up once; later binds reuse them
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_curriculum_list, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_curriculum_list_name_tv);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.item_curriculum_list_time_tv);
			viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.item_curriculum_list_vip_iv);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ResultSchoolMediaInfo.Data info = getDataSource().get(position);
		if (info != null) {
			viewHolder.nameText.setText(Util.nullAsNil(info.getName()));
			// The item's length in milliseconds is passed to StrTime.getTime to produce the
			// displayed text.
			viewHolder.timeText.setText(StrTime.getTime(info.getMilliseconds()));
			// Both branches set the icon visibility and both text colors, because a recycled row
			// may come from the opposite case.
			if (Utilities.judgeMediaCanPlay(info) != 0) {
				viewHolder.vipIcon.setVisibility(View.VISIBLE);
				viewHolder.nameText.setTextColor(mContext.getResources().getColor(R.color.res_gray));
				viewHolder.timeText.setTextColor(mContext.getResources().getColor(R.color.res_gray));
			}else {
				viewHolder.vipIcon.setVisibility(View.GONE);
				viewHolder.nameText.setTextColor(mContext.getResources().getColor(R.color.res_black));
				viewHolder.timeText.setTextColor(mContext.getResources().getColor(R.color.res_black));
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView nameText;
		TextView timeText;
		ImageView vipIcon;
	}
}

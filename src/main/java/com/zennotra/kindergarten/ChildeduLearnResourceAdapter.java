/*
 * List adapter that shows ResultSchoolMediaInfo.Data items from the inherited data source as rows
 * with a thumbnail, a name and a play count. getView inflates a row only when no recycled view is
 * given and keeps its child views in a ViewHolder stored as the view's tag, so reused rows skip
 * the lookups. Thumbnails load through the shared ImageLoader.
 */
package com.zennotra.kindergarten;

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
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChildeduLearnResourceAdapter extends OneDataSourceAdapter<ResultSchoolMediaInfo.Data> {
	private static final String TAG = "childedu.ChildeduLearnResourceAdapter";
	
    private Context mContext;

    public ChildeduLearnResourceAdapter(Context context) {
        this.mContext = context;
    }

    public int getCount() {
        return getDataSource().size();
    }

    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    /**
     * The row position serves as the item id.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null parent, the row root's layout_width and layout_height are not applied as
            // list layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.media_info_list_item_pic_and_text_course, null);
         
            viewHolder.thumbIv = (ImageView) convertView.findViewById(R.id.media_info_thumb_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.media_info_name);
            viewHolder.shortDescTv = (TextView) convertView.findViewById(R.id.media_info_short_desc);
            viewHolder.playCountTv = (TextView) convertView.findViewById(R.id.media_info_play_count);
            viewHolder.durationTv = (TextView) convertView.findViewById(R.id.media_info_dulation);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResultSchoolMediaInfo.Data data = getDataSource().get(position);

        if (data != null) {
            // An image is requested only for a non-empty thumbnail URL.
            if (!Util.isNullOrNil(data.getThumb_img())) {
                ImageLoader.getInstance().displayImage(data.getThumb_img(), viewHolder.thumbIv, Utilities.getOptions());
            }
            viewHolder.nameTv.setText(Util.nullAsNil(data.getName()));
            // The short description is always hidden in this list.
            viewHolder.shortDescTv.setVisibility(View.GONE);
            // Play counts are shown in units of 万 (ten thousand) by integer division plus one:
            // 25,000 gives 3万 and exactly 10,000 gives 2万. A null count or one below 10,000 shows
            // 1万.
            if (!Util.isNullOrNil(data.getPlay_count()) && data.getPlay_count() >= 10000) {
            	int tmp = data.getPlay_count()/10000 + 1;
            	viewHolder.playCountTv.setText(tmp+"万");
            } else {
            	viewHolder.playCountTv.setText("1万");
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView thumbIv;
        TextView nameTv, shortDescTv, playCountTv, durationTv;
    }
}

/*
 * Lists series entries from the shared data source in the recommendation row layout, loading each
 * entry's cover image by URL through the image loader. getView fills only the cover. The title,
 * description and VIP icon views are looked up and held in the ViewHolder for each inflated row.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultSeriesInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MediaSeriesAdapter extends OneDataSourceAdapter<ResultSeriesInfo.SeriesInfo> {

    private static final String TAG = "childedu.MediaSeriesAdapter";
    private Context mContext;

    public MediaSeriesAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Count and items come straight from getDataSource(), so the list reflects whatever list the
     * base adapter currently holds.
     */
    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    /**
     * The id is the position, so ids are not stable when the data source is reordered or replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated without a parent, so the list view supplies its layout params
            // when it attaches the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vip_recommend, null);

            viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.item_vip_recommend_iv);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.item_vip_recommend_title_tv);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.item_vip_recommend_desc_tv);
            viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.item_vip_recommend_vip_iv);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null entry is skipped, leaving the row's views as they were last bound.
        ResultSeriesInfo.SeriesInfo item = getDataSource().get(position);
        if (null != item) {
            ImageLoader.getInstance().displayImage(item.getImg_url(),viewHolder.cover,Utilities.getOptions());
        }

        return convertView;
    }

    /**
     * Kept in the row's tag so each inflated view runs its findViewById lookups only once.
     */
    private class ViewHolder {
        ImageView cover;
        TextView titleText;
        TextView descText;
        ImageView vipIcon;
    }

}

/*
 * Turns a list of album (collection) records into list rows, each showing a thumbnail, name, short
 * description and media count. getView inflates a row only when no recycled view is offered, keeps
 * its child views in a ViewHolder stored as the view's tag, then fills them from the record at
 * that position in the shared data source.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 名师音频专辑Adapter
 */
public class GoldAnchorAlbumAdapter extends OneDataSourceAdapter<ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo> {

    private static final String TAG = "childedu." + GoldAnchorAlbumAdapter.class.getSimpleName();

    private Context mContext;

    public GoldAnchorAlbumAdapter(Context context) {
        super();
        mContext = context;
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
        // The row position doubles as the item id, so ids shift when the data source is cleared or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflates without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gold_anchor_album, null);
            viewHolder.thumbIv = (ImageView) convertView.findViewById(R.id.item_gold_anchor_album_thumb_iv);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_gold_anchor_album_name_tv);
            viewHolder.descTv = (TextView) convertView.findViewById(R.id.item_gold_anchor_album_desc_tv);
            viewHolder.countTv = (TextView) convertView.findViewById(R.id.item_gold_anchor_album_count_tv);
            // Storing the holder as the tag lets the else branch reuse the same views without
            // repeating the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ResultGoldAnchorPerson.GoldAnchorPerson.CollectionInfo collectionInfo = getDataSource().get(position);

        // A null record leaves the row showing whatever the reused view already held.
        if(collectionInfo != null) {
            // The image load is skipped for a null or empty URL rather than passing it to
            // ImageLoader.
            if(!Util.isNullOrNil(collectionInfo.getThumb_img())) {
                ImageLoader.getInstance().displayImage(collectionInfo.getThumb_img(), viewHolder.thumbIv, Utilities.getOptions());
            }
            viewHolder.nameTv.setText(Util.nullAsNil(collectionInfo.getCollection_name()));
            viewHolder.descTv.setText(Util.nullAsNil(collectionInfo.getShort_desc()));
            // The count gets a "个" suffix, so a media count of 12 shows as "12个".
            viewHolder.countTv.setText(collectionInfo.getMedia_count() + "个");
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView thumbIv;
        TextView nameTv;
        TextView descTv;
        TextView countTv;
    }

}

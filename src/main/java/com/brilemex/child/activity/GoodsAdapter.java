/*
 * Fills a grid with goods. Each cell reuses its views through a ViewHolder and shows a thumbnail
 * loaded from mBaseUrl plus the item's thumb path, with the price and the name. Tapping a cell
 * opens mBaseUrl plus the item's url in a web view. setmBaseUrl has to be called with a non-empty
 * prefix, or images are never requested and taps do nothing.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultGoods;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GoodsAdapter extends OneDataSourceAdapter<ResultGoods.GoodsData.Goods> implements View.OnClickListener {
    private Context mContext;
    /**
     * This prefix is joined to each item's relative thumb path and url. If it is null or empty,
     * both loading and clicking are skipped.
     */
    private String mBaseUrl;
    private static final String TAG = "childedu.GoodsAdapter";

    public GoodsAdapter(Context context) {
        mContext = context;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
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
        // The row position is used as the id, so ids change whenever the data source is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflation and the findViewById lookups happen only for a new cell. Recycled cells get
        // their ViewHolder back from the view's default tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_grid, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.item_goods_grid_iv);
            viewHolder.price = (TextView) convertView
                    .findViewById(R.id.item_goods_grid_price_tv);
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_goods_grid_title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResultGoods.GoodsData.Goods tmpGoods = getDataSource().get(position);
        if (tmpGoods != null) {
            // An image is requested only when both the prefix and the item's thumb path are
            // present. In any other case the recycled ImageView keeps whatever image it showed
            // before.
            if (!Util.isNullOrNil(mBaseUrl) && !Util.isNullOrNil(tmpGoods.getGoods_thumb())) {
                ImageLoader.getInstance().displayImage(mBaseUrl + tmpGoods.getGoods_thumb(),
                        viewHolder.image, Utilities.getOptions());
            }

            viewHolder.price.setText("￥ " + Util.nullAsNil(Float.valueOf(tmpGoods.getShop_price())));
            viewHolder.title.setText(Util.nullAsNil(tmpGoods.getName()));

            // The item is stored under its own tag key so it does not overwrite the ViewHolder
            // kept in the default tag. onClick reads it back from there.
            convertView.setTag(R.id.tag_item, tmpGoods);
            convertView.setOnClickListener(this);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        TextView price;
        TextView title;
    }

    @Override
    public void onClick(View v) {
        // Gets the item that getView bound to the tapped cell. The cell must have a complete url
        // and a base prefix before the web view opens.
        ResultGoods.GoodsData.Goods tmpGoods = (ResultGoods.GoodsData.Goods) v.getTag(R.id.tag_item);
        if (tmpGoods != null) {
            if (!Util.isNullOrNil(tmpGoods.getUrl()) && !Util.isNullOrNil(mBaseUrl)) {
                UIUtil.openWebView(mContext, "", mBaseUrl + tmpGoods.getUrl());
            }
        }
    }

}

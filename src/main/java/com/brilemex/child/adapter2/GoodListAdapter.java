/*
 * Binds each row of a goods list from the OneDataSourceAdapter data source. A row is inflated only
 * when there is none to recycle, and its four views are kept in a Holder tag. Every bind then
 * loads the picture through the shared ImageLoader and sets the name, price and stock texts. Item
 * ids are the positions.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.Goods;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of exchangeable goods: picture, name, credit price and stock.
 */
public class GoodListAdapter extends OneDataSourceAdapter<Goods> {

    private Context context;
    /**
     * Taken once from Utilities.getOptions and reused for every picture this adapter loads.
     */
    private DisplayImageOptions options;

    public GoodListAdapter(Context context) {
        this.context = context;
        options = Utilities.getOptions();
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Goods getItem(int index) {
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // No view to recycle: inflate the row and cache its view lookups in the tag. A recycled
        // view gets its Holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.good_list_item, null);
            holder = new Holder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.stock = (TextView) view.findViewById(R.id.stock);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        Goods goods = getItem(position);
        // Runs on every bind, not only for new rows, so a recycled row's picture is replaced by
        // this item's picture.
        ImageLoader.getInstance().displayImage(goods.getPic(), holder.image, options);
        holder.name.setText(goods.getName());
        // The price is the credit value followed by the integral string; for example, credit 200
        // prints 200 and then the unit text. Stock is the surplus string followed by the count.
        holder.price.setText(goods.getCredit() + context.getString(R.string.integral));
        holder.stock.setText(context.getString(R.string.surplus) + goods.getCount());
        return view;
    }

    class Holder {
        ImageView image;
        TextView name;
        TextView price;
        TextView stock;
    }
}

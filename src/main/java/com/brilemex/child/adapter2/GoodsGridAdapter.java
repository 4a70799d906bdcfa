/*
 * Builds grid cells for goods from a given list and the user's credit balance, both fixed at
 * construction. Each cell is inflated once and its views cached in a Holder tag. Binding loads the
 * picture with shared display options, sets the name and price, and colours the price by comparing
 * the balance with the parsed credit. Since credits is set only by the constructor, a new balance
 * needs a new adapter.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.Goods;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid cells of the score shop: picture, name and credit price; a price the user's credits don't
 * exceed is shown grey, as the detail screen refuses that exchange.
 */
public class GoodsGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Goods> goodsList;
    /**
     * The user's credit balance, compared with each item's price in getView.
     */
    private int credits;
    private DisplayImageOptions options;

    public GoodsGridAdapter(Context context, ArrayList<Goods> goodsList, int credits) {
        this.context = context;
        this.goodsList = goodsList;
        this.credits = credits;
        options = Utilities.getOptions();
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Goods as a plain Object, so callers must cast it.
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.goods_grid_item, null);
            holder = new Holder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.price = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        Goods goods = goodsList.get(position);
        ImageLoader.getInstance().displayImage(goods.getPic(), holder.image, options);
        holder.name.setText(goods.getName());
        holder.price.setText(goods.getCredit() + context.getString(R.string.integral));
        // The credit string is parsed as a whole number for the comparison, so a price must be
        // plain digits.
        int price = Integer.parseInt(goods.getCredit());
        // The comparison is strictly greater: with 100 credits, a price of 99 uses header_bg and a
        // price of 100 uses gray_font.
        holder.price.setTextColor(context.getResources().getColor(credits > price ? R.color.header_bg : R.color.gray_font));
        return view;
    }

    class Holder {
        ImageView image;
        TextView name;
        TextView price;
    }
}

/*
 * Fills each row of a credit record list from the data source kept by OneDataSourceAdapter. A row
 * view is inflated once, its three text views are looked up once and kept in a Holder set as the
 * view's tag, and later binds only rewrite the text. Item ids are simply the positions.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.entity.Credit;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

/**
 * Rows of a points or exchange record: what for, when, and the credits gained or spent.
 */
public class CreditListAdapter extends OneDataSourceAdapter<Credit> {

    /**
     * Used only to get the LayoutInflater when a new row has to be built.
     */
    private Context context;

    public CreditListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Credit getItem(int index) {
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // A null view means the list has no row to recycle, so one is inflated and its lookups
        // cached. Otherwise the Holder tagged on creation is reused without any findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.credit_list_item, null);
            holder = new Holder();
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.credit = (TextView) view.findViewById(R.id.credit);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        Credit credit = getItem(position);
        holder.title.setText(credit.getTitle());
        holder.time.setText(Utilities.formatTimeStamp(credit.getDateline()));
        // Only positive amounts get an explicit plus sign: 5 shows "+5", while -5 shows "-5" and 0
        // shows "0".
        holder.credit.setText(credit.getCredit() > 0 ? "+" + credit.getCredit() : "" + credit.getCredit());
        return view;
    }

    class Holder {
        TextView title;
        TextView time;
        TextView credit;
    }
}

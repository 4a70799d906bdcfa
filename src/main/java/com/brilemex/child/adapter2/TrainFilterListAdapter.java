/*
 * Lists one set of TrainFilter choices and marks the chosen one by setting its title view
 * selected. selected and text are public so the owning TrainFilterView can set the choice and the
 * tab label that shows it. API.trainList reads selected.value from each of these adapters.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.widget.TrainFilterView.TrainFilter;

/**
 * One list of a TrainFilterView: its choices, the chosen one, and the tab label that shows it.
 */
public class TrainFilterListAdapter extends OneDataSourceAdapter<TrainFilter> {

    /**
     * Compared by reference in getView, so it must be one of the listed objects to be marked.
     * API.trainList reads its value, so it must be set before a training list request.
     */
    public TrainFilter selected;
    /**
     * The tab label passed to the constructor; this adapter never writes to it.
     */
    public TextView text;

    private Context context;

    public TrainFilterListAdapter(Context context, TextView text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public TrainFilter getItem(int index) {
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.train_filter_item, null);
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(getItem(position).title);
        // Selection is set or cleared on every bind, so a recycled row loses the mark when it
        // shows a different choice.
        title.setSelected(getItem(position) == selected);
        return view;
    }
}

/*
 * Shows each string of the data source as the title of a knowledge_left_item row. A row is reused
 * when the list offers one, and the title view is looked up on every bind because no holder is
 * kept.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.R;

/**
 * The left column of the knowledge screen: one title per stage.
 */
public class KnowledgeLeftListAdapter extends OneDataSourceAdapter<String> {

    private Context context;

    public KnowledgeLeftListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public String getItem(int index) {
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflated with a null parent, so the layout root's own layout attributes are not applied
        // and the list gives the row its default ones.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.knowledge_left_item, null);
        }
        ((TextView) view.findViewById(R.id.title)).setText(getItem(position));
        return view;
    }
}

// Stand-in for multilistview's MultiSubAdapter (the library is not served), written for this
// project: the right list of the two-level forum picker, the names of row `position` of the
// two-level array.
package com.example.multilistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MultiSubAdapter extends BaseAdapter {

    private final Context context;
    private final String[] names;

    public MultiSubAdapter(Context context, String[][] names, int position) {
        this.context = context;
        this.names = names == null || position >= names.length ? new String[0] : names[position];
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        tv.setText(names[position]);
        tv.setPadding(20, 20, 20, 20);
        return tv;
    }
}

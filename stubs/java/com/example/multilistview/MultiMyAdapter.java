// Stand-in for multilistview's MultiMyAdapter (the library is not served), written for this
// project: the left list of the two-level forum picker, a name and an icon a row, the selected
// row marked.
package com.example.multilistview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class MultiMyAdapter extends BaseAdapter {

    private final Context context;
    private final String[] names;
    private final int[] icons;
    private int selectedPosition = -1;

    public MultiMyAdapter(Context context, String[] names, int[] icons) {
        this.context = context;
        this.names = names;
        this.icons = icons;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.length;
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
        if (icons != null && position < icons.length) {
            tv.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
        }
        tv.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.TRANSPARENT);
        return tv;
    }
}

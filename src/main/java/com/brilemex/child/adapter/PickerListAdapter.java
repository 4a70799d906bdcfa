/*
 * Draws one column of the two-column picker from the string data source that OneDataSourceAdapter
 * keeps. The caller sets selected and showRight directly, then refreshes. Each row compares its
 * position with selected to choose its background and text color.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.lib.R;

/**
 * 选择器（PickerView）的一栏：左栏或右栏的文字列表。selected 行高亮（-1 为没有选中）；
 * 左栏在 showRight 时每行带“>”，表示点了之后右栏跟着变。
 */
public class PickerListAdapter extends OneDataSourceAdapter<String> {

    private Context mContext;
    private boolean isLeft;

    /**
     * Public and read on every getView, so a change shows only after notifyDataSetChanged; -1
     * matches no row.
     */
    public int selected = -1;
    public boolean showRight = true;

    public PickerListAdapter(Context context, boolean isLeft) {
        this.mContext = context;
        this.isLeft = isLeft;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picker_list, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_picker_item);
        text.setText(getDataSource().get(position));
        boolean isSelected = position == selected;
        // Background and text color are both set on every bind, so a recycled row never keeps
        // another row's highlight. For example, with selected 2, row 2 is white with main_color
        // text and every other row is light gray with black text.
        convertView.setBackgroundResource(isSelected ? R.color.white : R.color.light_gray);
        text.setTextColor(mContext.getResources().getColor(isSelected ? R.color.main_color : R.color.black));
        // A right column (isLeft false) never shows the arrow, whatever showRight is.
        convertView.findViewById(R.id.tv_picker_arrow).setVisibility(isLeft && showRight ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

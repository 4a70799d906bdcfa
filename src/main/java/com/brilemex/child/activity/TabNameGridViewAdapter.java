/*
 * Feeds a grid of tab names from the adapter's single data source: each cell shows the name of the
 * TabCode at its position, so the cell order is exactly the list order.
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.lib.R;
import com.zennotra.kindergarten.TabCode;

/**
 * 标签选择面板的网格：每格一个标签名，位置与标签栏、页面一一对应。
 */
public class TabNameGridViewAdapter extends OneDataSourceAdapter<TabCode> {
	private static final String TAG = "childedu.TabNameGridViewAdapter";

	private Context mContext;

	public TabNameGridViewAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The count follows the data source's size, so an empty list gives an empty grid.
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
			// Inflated without a parent and only when the grid has no cell to recycle; a recycled
			// cell just gets its text replaced.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tab_name_grid, null);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.item_tab_name_tv);
		nameTv.setText(getDataSource().get(position).getName());
		return convertView;
	}
}

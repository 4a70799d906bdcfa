/*
 * Base class for left-pane name lists. A subclass only says how to get an item's name. getView
 * inflates list_forum_main rows, writes the name with null turned into empty text, and paints the
 * row at selected white and every other row transparent.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * A left pane of names (list_forum_main rows), the row at `selected` marked.
 */
public abstract class NameListAdapter<T> extends OneDataSourceAdapter<T> {
	private Context mContext;

	/**
	 * Index of the highlighted row, starting at the first. Callers set it directly, and nothing
	 * here refreshes the list, so the caller must do that for the mark to move.
	 */
	public int selected = 0;

	public NameListAdapter(Context context) {
		super();
		this.mContext = context;
	}

	protected abstract String nameOf(T item);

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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_forum_main, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_forum_main_name);
		name.setText(Util.nullAsNil(nameOf(getDataSource().get(position))));
		// Both colours are set on every bind, because a recycled row may still carry the white of
		// an earlier selected position.
		convertView.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
		return convertView;
	}
}

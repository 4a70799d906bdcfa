package com.brilemex.child.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * The left pane of the category page: the categories by name, the row at `selected` marked.
 */
public class KindergartenCategoryListAdapter extends OneDataSourceAdapter<ResultHomePageData.Data> {
	private static final String TAG = "childedu.KindergartenCategoryListAdapter";
	private Context mContext;

	public int selected = 0;

	public KindergartenCategoryListAdapter(Context context) {
		super();
		this.mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_forum_main, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_forum_main_name);
		name.setText(Util.nullAsNil(getDataSource().get(position).getType_name()));
		convertView.setBackgroundColor(position == selected ? Color.WHITE : Color.TRANSPARENT);
		return convertView;
	}
}

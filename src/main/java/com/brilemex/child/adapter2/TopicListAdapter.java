/*
 * Lists Topic subjects in list_huati_forum rows and makes each row open SubHuatiActivity for its
 * topic. The topic's id, subject and icon go as the extras hid, subject and icon.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.activity.forum.SubHuatiActivity;
import com.brilemex.child.entity.Topic;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

/**
 * The topics of the forum's topic tab: a row shows the subject and opens the topic's threads
 * (SubHuatiActivity with its hid, subject and icon).
 */
public class TopicListAdapter extends OneDataSourceAdapter<Topic> {
	private static final String TAG = "childedu.TopicListAdapter";
	private Context mContext;

	public TopicListAdapter(Context context) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_huati_forum, parent, false);
		}
		final Topic topic = getDataSource().get(position);
		((TextView) convertView.findViewById(R.id.tv_huati_item_content)).setText(Util.nullAsNil(topic.getSubject()));
		// A new listener is set on every bind and captures the topic at this position, so a
		// recycled row opens the topic it now shows, not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, SubHuatiActivity.class);
				i.putExtra("hid", topic.getId());
				i.putExtra("subject", topic.getSubject());
				i.putExtra("icon", topic.getIcon());
				mContext.startActivity(i);
			}
		});
		return convertView;
	}
}

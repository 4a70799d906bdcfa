/*
 * Lists forum topic subjects from a JSON array. Each subject is passed through
 * Utilities.forumDataFilterQQCode and shown as HTML. Callers can set the public keyword field, and
 * from the next getView on every occurrence of it is wrapped in bold coloured markup before
 * rendering. An empty keyword leaves subjects unchanged.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;

public class HuatiAdapter extends BaseAdapter {

	private static final String TAG = "childedu.HuatiAdapter";
	private Context mContext;
	public String keyword = "";
	private JSONArray array;

	public HuatiAdapter(Context context, JSONArray array) {
		mContext = context;
		this.array = array;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// 处理html标签
		String subject = "";
		// If the object or its "subject" key is missing, subject stays empty and the row shows no
		// text.
		try {
			subject = Utilities.forumDataFilterQQCode((array.getJSONObject(position)
                    .getString("subject")));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_huati_forum, parent, false);

			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.tv_huati_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 关键字高亮显示
		if (!keyword.equals("") && keyword.length() > 0) {
			// String.replace wraps every literal, case-sensitive occurrence. For example, keyword
			// "ab" in "abcab" is wrapped twice.
			subject = subject.replace(keyword, "<b><font color=\"#66ccff\">"
					+ keyword + "</b>");
			// The logged index is taken from the row's current text, which still holds the
			// previous bind's content because setText runs after this.
			Log.e(TAG,
					"高亮的范围:x:"
							+ viewHolder
									.contentView
									.getText()
									.toString()
									.indexOf(
											keyword)
							+ ",l:"
							+ keyword.length() + ",subject:" + subject);
		}
		viewHolder.contentView.setText(Html.fromHtml(subject));
		return convertView;
	}

	@Override
	public int getCount() {
		// The array must be non-null, because its length is used directly.
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index rather than the JSON object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView contentView;
	}

}

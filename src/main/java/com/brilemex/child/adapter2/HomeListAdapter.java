/*
 * Renders each Post as a home-list card with its name, avatar and up to three thread subjects in
 * fixed rows. The number of threads decides which of the second and third row containers are
 * visible. Subjects are parsed as HTML. Tapping the card starts SubForumActivity with the post's
 * fid as the "fid" extra.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.forum.SubForumActivity;
import com.brilemex.child.entity.Post;
import com.brilemex.child.entity.ThreadData;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeListAdapter extends OneDataSourceAdapter<Post> {
	private static final String TAG = "childedu.HomeListAdapter";
	private Context mContext;
	private static final String PREFIX = "● ";

	public HomeListAdapter(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return getDataSource().size();
	}

	@Override
	public Object getItem(int paramInt) {
		return getDataSource().get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(final int position, View contentView,
			ViewGroup paramViewGroup) {
		ViewHolder viewHolder;
		if (contentView == null) {
			viewHolder = new ViewHolder();
			// Passing the parent with attach set to false lets the parent's layout params apply
			// while leaving ListView to attach the row itself.
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.list_home_forum, paramViewGroup, false);
			viewHolder.name = (TextView) contentView
					.findViewById(R.id.tv_home_list_name);
			viewHolder.avatar = (ImageView) contentView
					.findViewById(R.id.img_home_list_avatar);
			viewHolder.text1 = (TextView) contentView
					.findViewById(R.id.tv_home_list_text1);
			viewHolder.text2 = (TextView) contentView
					.findViewById(R.id.tv_home_list_text2);
			viewHolder.text3 = (TextView) contentView
					.findViewById(R.id.tv_home_list_text3);
			viewHolder.ll1 = (LinearLayout) contentView
					.findViewById(R.id.home_list_ll1);
			viewHolder.ll2 = (LinearLayout) contentView
					.findViewById(R.id.home_list_ll2);
			viewHolder.ll3 = (LinearLayout) contentView
					.findViewById(R.id.home_list_ll3);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		final Post data = getDataSource().get(position);
		if (data != null) {
			viewHolder.name.setText(Util.nullAsNil(data.getName()));
			if (!Util.isNullOrNil(data.getIcon())) {
				ImageLoader.getInstance().displayImage(data.getIcon(),
						viewHolder.avatar, Utilities.getAvatarOptions(true));
			}
			if (data.getThreadlist() != null) {
				// max is capped at 3: a list of 5 threads gives 3, and a list of 2 gives 2.
				int max = data.getThreadlist().size() > 2 ? 3 : data
						.getThreadlist().size();
				// ll1 is never hidden. A max of 0 falls to the last branch, so ll2 and ll3 are
				// shown while the loop sets no text.
				if (max == 1) {
					viewHolder.ll2.setVisibility(View.GONE);
					viewHolder.ll3.setVisibility(View.GONE);
				} else if (max == 2) {
					viewHolder.ll2.setVisibility(View.VISIBLE);
					viewHolder.ll3.setVisibility(View.GONE);
				} else {
					viewHolder.ll2.setVisibility(View.VISIBLE);
					viewHolder.ll3.setVisibility(View.VISIBLE);
				}
				// Loop index 0, 1 and 2 maps to text1, text2 and text3. A null thread skips its
				// row, leaving that TextView's previous text.
				for (int i = 0; i < max; i++) {
					ThreadData t = data.getThreadlist().get(i);
					if (t != null) {
						switch (i) {
						case 0:
							// Html.fromHtml turns markup in the subject into styled text instead
							// of showing raw tags.
							viewHolder.text1.setText(Html.fromHtml(Util
									.nullAsNil(t.getSubject())));
							break;
						case 1:
							viewHolder.text2.setText(Html.fromHtml(Util
									.nullAsNil(t.getSubject())));
							break;
						case 2:
							viewHolder.text3.setText(Html.fromHtml(Util
									.nullAsNil(t.getSubject())));
							break;
						default:
							break;
						}
					}
				}
			}
			// A new listener is created on each bind and captures the current Post, so a recycled
			// card opens the forum it now shows.
			contentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SubForumActivity.class);
					intent.putExtra("fid", Util.nullAsNil(data.getFid()));
					mContext.startActivity(intent);
				}
			});
		}

		return contentView;
	}

	class ViewHolder {
		TextView name;
		ImageView avatar;
		TextView text1, text2, text3;
		LinearLayout ll1, ll2, ll3;
	}

}

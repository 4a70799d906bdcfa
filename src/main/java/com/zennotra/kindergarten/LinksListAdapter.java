/*
 * Shows a list of link entries, each with an icon and a name, and opens the entry's target when a
 * row is tapped. setData swaps in the response's list, and getView binds each row together with
 * its click. handleLinkClick is static, so other screens can open an entry the same way. Entries
 * of link_type 5 or 6 are rewritten in place into a playable media item before playing.
 */
package com.zennotra.kindergarten;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.MediaSeriesDetailActivity;
import com.brilemex.child.activity.ShowLockActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaApplication;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目列表: 每行一个栏目的图标和名称, 点击按栏目的 link_type 打开 (同首页的栏目点击).
 */
public class LinksListAdapter extends BaseAdapter {
	private static final String TAG = "childedu.LinksListAdapter";
	private Context mContext;
	private List<ResultSchoolLinksType.Data> listData = new ArrayList<ResultSchoolLinksType.Data>();

	public LinksListAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Replaces the list without notifying. The caller must call notifyDataSetChanged for the rows
	 * to change.
	 */
	public void setData(ResultSchoolLinksType data) {
		listData = data.getData();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_links_list, parent, false);
		}
		final ResultSchoolLinksType.Data item = listData.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.item_links_icon_iv);
		TextView name = (TextView) convertView.findViewById(R.id.item_links_name_tv);
		name.setText(Util.nullAsNil(item.getType_name()));
		ImageLoader.getInstance().displayImage(item.getIcon_img(), icon);
		// The listener is set on every bind, so a recycled row always opens the item it currently
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleLinkClick(item, mContext);
			}
		});
		return convertView;
	}

	/**
	 * 按栏目的 link_type 打开: 1/10 网页, 0 媒资分类, 2 栏目列表, 3 帖子, 4 论坛, 5/6 播放音频/视频,
	 * 7 栏目页签, 8 主播, 11 系列.
	 */
	public static void handleLinkClick(ResultSchoolLinksType.Data tag, Context context) {
		// Any link_type not matched below does nothing.
		if (tag.getLink_type() == 1 || tag.getLink_type() == 10) {
			if (!Util.isNullOrNil(tag.getLink()))
				UIUtil.openWebView(context, "", tag.getLink());
		} else if (tag.getLink_type() == 0) {
			if (!Util.isNullOrNil(tag.getMedia_types())) {
				Intent intent = new Intent(context, MediaTypeActivity.class);
				intent.putExtra("is_from_kindergarten", false);
				intent.putExtra("school_media_type_id", tag.getMedia_types());
				intent.putExtra("school_show_type_banner", tag.getShow_type());
				intent.putExtra("school_links_type_ids", tag.getResource_type());
				// The banner is passed only for show types 10 and 20.
				if (tag.getShow_type() == 20 || tag.getShow_type() == 10)
					intent.putExtra("school_media_type_banner", Util.nullAsNil(tag.getBanner_img()));
				intent.putExtra("school_media_type_title", Util.nullAsNil(tag.getType_name()));
				context.startActivity(intent);
			}
		} else if (tag.getLink_type() == 2) {
			Intent intent = new Intent(context, LinksActivity.class);
			intent.putExtra("school_links_type_ids", tag.getType_id());
			intent.putExtra("school_links_title", Util.nullAsNil(tag.getType_name()));
			context.startActivity(intent);
		} else if (tag.getLink_type() == 3) {
			if (!Util.isNullOrNil(tag.getLink())) {
				Intent i = new Intent(context, ForumDetailActivity.class);
				i.putExtra("tid", tag.getLink());
				// Posts opened from here always use forum id 1.
				i.putExtra("fid", "1");
				context.startActivity(i);
			}
		} else if (tag.getLink_type() == 4) {
			context.startActivity(new Intent(context, ForumActivity.class));
		} else if (tag.getLink_type() == 5 || tag.getLink_type() == 6) {
			ArrayList<ResultSchoolMediaInfo.Data> mediaList = new ArrayList<ResultSchoolMediaInfo.Data>();
			// The entry itself is filled in as a media item: its link becomes the media id, type 5
			// becomes is_audio 1 and type 6 becomes 2, and the banner becomes the thumbnail. These
			// fields stay set on the object that was passed in.
			tag.setIs_favorite(0);
			tag.setMedia_id(Util.getInt(tag.getLink()));
			tag.setName(Util.nullAsNil(tag.getType_name()));
			tag.setIs_audio(tag.getLink_type() == 5 ? 1 : 2);
			tag.setThumb_img(Util.nullAsNil(tag.getBanner_img()));
			mediaList.add(tag);
			// A result of 0 means playable. A result of 1 shows the single-purchase tip and any
			// other non-zero value shows the VIP tip. In both cases the alert screen then opens
			// with module code 85.
			int canPlayOrNot = Utilities.judgeMediaCanPlay(tag);
			if (canPlayOrNot != 0) {
				Utilities.showShortToast(context, canPlayOrNot == 1 ? R.string.single_buy_to_watch_tip : R.string.open_vip_to_watch_tip);
				Intent intent = new Intent(context, AlertButtonActivity.class);
				intent.putExtra("module_code", 85);
				intent.putExtra("item", tag);
				context.startActivity(intent);
			} else if (tag.isShareLocked()) {
				Intent intent = new Intent(context, ShowLockActivity.class);
				intent.putExtra("is_from_kindergarten", Util.isKindergarten(context));
				intent.putExtra("key_is_play_pos", 0);
				intent.putExtra("key_is_play_new", true);
				intent.putExtra("item", mediaList);
				intent.putExtra("school_links_type_ids", tag.getResource_type());
				context.startActivity(intent);
			} else {
				// The play list must be set on MediaApplication before the player starts, because
				// the intent carries only position 0.
				MediaApplication.getInstance(context).setMediaListAndPlayPos(mediaList, 0);
				Intent intent = new Intent(context, MediaPlayerActivity.class);
				intent.putExtra("key_is_play_pos", 0);
				intent.putExtra("key_is_play_new", true);
				intent.putExtra("school_links_type_ids", tag.getResource_type());
				context.startActivity(intent);
			}
		} else if (tag.getLink_type() == 7) {
			Intent intent = new Intent(context, LinkListTabActivity.class);
			intent.putExtra("title", tag.getType_name());
			// Here the link holds the tab screen's type id, read with Util.getInt.
			intent.putExtra("school_links_type_ids", Util.getInt(tag.getLink()));
			intent.putExtra("is_from_kindergarten", false);
			intent.putExtra("key_show_title_back_btn", true);
			context.startActivity(intent);
		} else if (tag.getLink_type() == 8) {
			// An empty link opens the full anchor list; otherwise the link is the anchor id.
			if (Util.isNullOrNil(tag.getLink())) {
				context.startActivity(new Intent(context, GoldAnchorListActiviy.class));
			} else {
				ResultGoldAnchorInfo.GoldAnchorInfo info = new ResultGoldAnchorInfo.GoldAnchorInfo();
				// The link must be a decimal integer here, since Integer.parseInt throws
				// NumberFormatException otherwise. The GoldAnchorInfo built here carries only the
				// id and a name for the header title.
				info.setAnchor_id(Integer.parseInt(tag.getLink()));
				info.setAnchor_name(Util.nullAsNil(tag.getType_name()));
				Intent intent = new Intent(context, GoldAnchorInfoActivity.class);
				intent.putExtra("item", info);
				context.startActivity(intent);
			}
		} else if (tag.getLink_type() == 11) {
			Intent intent = new Intent(context, MediaSeriesDetailActivity.class);
			// The whole entry goes to the series screen under "item".
			intent.putExtra("item", tag);
			context.startActivity(intent);
		}
	}
}

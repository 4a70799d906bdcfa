/*
 * Shows a list of home-page function entries, each with an icon and a title taken from a school
 * link type record, and sends a tap to a screen or web page chosen by the record's show type. Show
 * types 0 and 2 open the link list tab screen using the record's own title and type id. Type 1
 * opens the record's link in a web view. Types 101 to 110 are fixed entries for messages, media
 * show tabs, micro lessons, the thread class list and a game page. Most branches first call
 * reportOperate, which adds an entry to the app's report map and then asks the app to send its
 * report.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.activity.MediaShowTabActivity;
import com.brilemex.child.activity.mine.MessageActivity;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.LinkListTabActivity;
import com.zennotra.kindergarten.ThreadClassAllActivity;

import java.util.List;

public class HomePagerFunctionAdapter extends RecyclerView.Adapter<HomePagerFunctionAdapter.ViewHolder> {
	private Context mContext;
	/**
	 * Held by reference, not copied. getItemCount treats null as an empty list, but binding and
	 * clicks index it directly.
	 */
	private List<ResultSchoolLinksType.Data> listData;

	public HomePagerFunctionAdapter(Context context,
			List<ResultSchoolLinksType.Data> listData) {
		this.mContext = context;
		this.listData = listData;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing attachToRoot false lets the RecyclerView attach the row itself. The row still
		// takes its layout params from the parent.
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.home_pager_fountion_item_show, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder,
								 final int position) {
		// A record that Util.isNullOrNil does not reject has its icon URL loaded by ImageLoader.
		// Otherwise the default drawable is set as the background.
		if (!Util.isNullOrNil(listData.get(position))) {
			ImageLoader.getInstance().displayImage(listData.get(position).getIcon_img(), holder.iconView);
		} else {
			holder.iconView.setBackgroundResource(R.drawable.ic_childedu_default);
		}
		if (!Util.isNullOrNil(listData.get(position))) {
			holder.titleView.setText(listData.get(position).getType_name());
		}
		// The listener captures the position at bind time. On a click it reads whatever record is
		// at that index in listData.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch compares the same show_type value. A value that matches no branch
				// makes the click do nothing.
				if (listData.get(position).getShow_type() == 0) {
					Intent intent = new Intent(mContext,
							LinkListTabActivity.class);
					intent.putExtra("title", listData.get(position)
							.getType_name());
					intent.putExtra("school_links_type_ids", listData.get(
							position).getType_id());
					intent.putExtra("is_from_kindergarten",
							Util.isKindergarten(mContext));
					intent.putExtra("key_show_title_back_btn", true);
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 1) {
					// For example, reportOperate(10002, 10, 0, 0) calls
					// addOrUpdateToReportMap(10002, 10, 0) and then reportToServer(0).
					reportOperate(10002, 10, 0, 0);
					UIUtil.openWebView(mContext, "",
							listData.get(position).getLink());
				} else if (listData.get(position).getShow_type() == 2) {
					Intent intent = new Intent(mContext,
							LinkListTabActivity.class);
					intent.putExtra("title", listData.get(position)
							.getType_name());
					intent.putExtra("school_links_type_ids", listData.get(
							position).getType_id());
					intent.putExtra("is_from_kindergarten",
							Util.isKindergarten(mContext));
					intent.putExtra("key_show_title_back_btn", true);
					// Apart from this extra child id, type 2 builds the same intent as type 0.
					intent.putExtra("school_sub_links_type_pos",
							listData.get(position).getChild_id());
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 101) {
					// When the user is not logged in, only a broadcast with this action is sent.
					// Nothing is reported and no screen opens.
					if (!Utilities.getLoginStatus(mContext)) {
						// 未登录时发广播提示注册
						mContext.sendBroadcast(new Intent(
								"show_linshiRegBroadcastReceiver"));
					} else {
						reportOperate(
								10005,
								11,
								0, 0);
						Intent i = new Intent(mContext, MessageActivity.class);
						mContext.startActivity(i);
					}
				} else if (listData.get(position).getShow_type() == 102) {
					reportOperate(
							10005,
							9,
							0, 0);
					// The media show entry is stored in the ConstantInfo singleton before the
					// activity starts. Types 104 to 107 do not set it, so they keep whichever
					// entry was set last.
					ConstantInfo.getInstance().setmMediaShowEntry(
							ConstantInfo.ENTRY_BABY_SHOW);
					Intent intent = new Intent(mContext,
							MediaShowTabActivity.class);
					// The key_typeid values sent to MediaShowTabActivity are 4 for type 102, 3 for
					// 103, 1 for 104, 2 for 105, 33 for 106 and 17 for 107.
					intent.putExtra("key_typeid",
							4);
					intent.putExtra("title", mContext.getResources()
							.getString(R.string.mengbao_show));
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 103) {
					reportOperate(
							10005,
							8,
							0, 0);
					ConstantInfo.getInstance().setmMediaShowEntry(
							ConstantInfo.ENTRY_WORK_SHOW);
					Intent intent = new Intent(mContext,
							MediaShowTabActivity.class);
					intent.putExtra("key_typeid",
							3);
					intent.putExtra("title", mContext.getResources()
							.getString(R.string.works_show));
					mContext.startActivity(intent);

				} else if (listData.get(position).getShow_type() == 104) {
					reportOperate(
							10005,
							6,
							0, 0);
					Intent intent = new Intent(mContext,
							MediaShowTabActivity.class);
					intent.putExtra("key_typeid",
							1);
					intent.putExtra("title", mContext.getResources()
							.getString(R.string.video_show));
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 105) {
					reportOperate(
							10005,
							7,
							0, 0);
					Intent intent = new Intent(mContext,
							MediaShowTabActivity.class);
					intent.putExtra("key_typeid",
							2);
					intent.putExtra("title", mContext.getResources()
							.getString(R.string.story_show));
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 106) {
					reportOperate(
							10005,
							10,
							0, 0);
					Intent intent = new Intent(mContext,
							MediaShowTabActivity.class);
					intent.putExtra("key_typeid",
							33);
					intent.putExtra("title", mContext.getResources()
							.getString(R.string.draw_books_story_show));
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 107) {
					Intent intent = new Intent(mContext,
							MediaShowTabActivity.class);
					intent.putExtra("key_typeid",
							17);
					intent.putExtra("title", mContext.getResources()
							.getString(R.string.draw_video_story_show));
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 108) {
					reportOperate(
							10005,
							1,
							0, 0);
					Intent intent = new Intent(mContext,
							LinkListTabActivity.class);
					intent.putExtra("title",
							mContext.getString(R.string.kindergarten_micro_lesson));
					// Unlike type 0, this branch ignores the record. It sends a fixed type id of
					// 85 and is_from_kindergarten false.
					intent.putExtra("school_links_type_ids", 85);
					intent.putExtra("is_from_kindergarten", false);
					intent.putExtra("key_show_title_back_btn", true);
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 109) {
					reportOperate(
							10005,
							4,
							0, 0);
					Intent intent = new Intent(mContext,
							ThreadClassAllActivity.class);
					mContext.startActivity(intent);
				} else if (listData.get(position).getShow_type() == 110) {
					// The URL is built from ConstantCode.SCHOOL_WEB_HOST_PREFIX followed by a
					// fixed path and query.
					UIUtil.openWebView(mContext, "益智游戏", ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=game");
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return listData != null ? listData.size() : 0;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView iconView;
		TextView titleView;
		LinearLayout functionItemLayout ;

		public ViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.item_iv);
			titleView = (TextView) itemView.findViewById(R.id.item_tv);
			functionItemLayout = (LinearLayout) itemView.findViewById(R.id.function_item_ll);
		}
	}

	/**
	 * timeCost goes only to reportToServer, and type becomes the third argument of
	 * addOrUpdateToReportMap. Every caller in this adapter passes 0 for both.
	 */
	private void reportOperate(int functionType, int op, int timeCost, int type) {
		ApplicationHolder.getInstance().getIApp().
				addOrUpdateToReportMap(functionType, op, type);
		ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
	}
}

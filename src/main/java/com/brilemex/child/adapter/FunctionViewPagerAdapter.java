/*
 * Builds the pages of a home-screen function grid for a ViewPager. Each page holds a GridView of
 * ten cells, and page i shows entries i*10 to i*10+9 of the shared listData. All page views are
 * inflated up front in the constructor and are then only attached and detached by instantiateItem
 * and destroyItem. Tapping a cell branches on the entry's show_type to open a link list, a web
 * view, messages, a media tab or the class screen. Most branches also record the tap through
 * reportOperate.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.List;

public class FunctionViewPagerAdapter extends PagerAdapter{
	private List<ResultSchoolLinksType.Data> listData;
	private List<View> itemList;
	private Context mContext;
	/**
	 * The caller supplies the page count, and entries past count*10 are never shown. For example,
	 * 25 entries need 3 pages; with 2 pages, entries 20 to 24 are dropped.
	 */
	private int functionPagerCount = 1;
	
	public FunctionViewPagerAdapter(Context context,List<ResultSchoolLinksType.Data> listData,int functionPagerCount){
		this.mContext = context;
		this.listData = listData;
		this.itemList = new ArrayList<View>();
		this.functionPagerCount = functionPagerCount;
		// Must run after mContext and listData are assigned, since it reads both when building
		// each page's grid.
		createItemView(functionPagerCount);
	}
	
	@Override
	public int getCount() {
		return functionPagerCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same cached view is added and returned as the page key, so isViewFromObject matches
		// by identity. It can only be added again after destroyItem has removed it from the
		// container.
		container.addView(itemList.get(position));
		return itemList.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	/**
	 * The page index i is passed to each grid's Adapter so that it picks its own ten-entry slice
	 * of the shared list.
	 */
	private void createItemView(int itemCount){
		for (int i = 0; i < itemCount; i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.home_pager_function_item, null);
			itemList.add(view);
			GridView gridview = (GridView) view.findViewById(R.id.item_gridview);
			gridview.setAdapter(new Adapter(mContext, listData,i));
		}	
	}

	class ViewHolder{
		public ImageView image;
		public TextView title;
		public LinearLayout ll;
	}
	
	public class Adapter extends BaseAdapter{
		private List<ResultSchoolLinksType.Data> listData;
		private Context context;
		private int index;

		public Adapter(Context context,List<ResultSchoolLinksType.Data> listData,int index){
			this.context = context;
			this.listData = listData;
			this.index = index;
		}
		
		@Override
		public int getCount() {
			// Always ten cells per page, whatever the data size; cells with no entry stay blank
			// and disabled.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data, and cells index listData directly through
			// dataPosition.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(null == convertView){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.home_pager_fountion_item_show, null);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.item_iv);
				viewHolder.title = (TextView) convertView.findViewById(R.id.item_tv);
				viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.function_item_ll);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			 
			// Maps a cell to its entry in the full list. For example, page 2 cell 3 gives 23; with
			// 21 entries, 23 >= 21, so that cell takes the disabled branch.
			final int dataPosition = (index * 10) + position;
			if(dataPosition < listData.size()){
				ImageLoader.getInstance().displayImage(listData.get(dataPosition).getIcon_img(), viewHolder.image);
				viewHolder.title.setText(listData.get(dataPosition).getType_name());
				// The click handler reads the entry again at tap time through dataPosition, so it
				// uses whatever the list holds then.
				viewHolder.ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Show types 0 and 2 both open LinkListTabActivity with the entry's type
						// id, and 2 also passes child_id as the sub-tab position. Types from 101
						// up open fixed screens that ignore the entry's own link and ids, and an
						// unmatched type does nothing.
						if(listData.get(dataPosition).getShow_type() == 0){
							Intent intent = new Intent(mContext, LinkListTabActivity.class);
							intent.putExtra("title", listData.get(dataPosition).getType_name());
							intent.putExtra("school_links_type_ids", listData.get(dataPosition).getType_id());
							intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
							intent.putExtra("key_show_title_back_btn", true);
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 1){
							//单独的页面
							reportOperate(10002, 10,0,0);
							// Opens the entry's own link with an empty title.
							UIUtil.openWebView(mContext, "", listData.get(dataPosition).getLink());
						}else if(listData.get(dataPosition).getShow_type() == 2){
							Intent intent = new Intent(mContext, LinkListTabActivity.class);
							intent.putExtra("title", listData.get(dataPosition).getType_name());
							intent.putExtra("school_links_type_ids", listData.get(dataPosition).getType_id());
							intent.putExtra("is_from_kindergarten", Util.isKindergarten(mContext));
							intent.putExtra("key_show_title_back_btn", true);
							intent.putExtra("school_sub_links_type_pos", listData.get(dataPosition).getChild_id());
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 101){
							//消息（聊天）
							if(!Utilities.getLoginStatus(mContext)){
								// Logged-out users get a broadcast instead of the message screen,
								// and no report is made for them.
								mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
							}else{
								reportOperate(10005, 11,0,0);
								Intent i = new Intent(mContext, MessageActivity.class);
								mContext.startActivity(i);
							}
						}else if(listData.get(dataPosition).getShow_type() == 102){
							//萌宝
							reportOperate(10005, 9,0,0);
							// Stores the entry point on the ConstantInfo singleton before
							// launching. Branches 104 to 107 leave it unchanged, so it keeps
							// whatever an earlier tap set.
							ConstantInfo.getInstance().setmMediaShowEntry(ConstantInfo.ENTRY_BABY_SHOW);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid",
									4);
							intent.putExtra("title", mContext.getResources().getString(R.string.mengbao_show));
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 103){
							//作品
							reportOperate(10005, 8,0,0);
							ConstantInfo.getInstance().setmMediaShowEntry(ConstantInfo.ENTRY_WORK_SHOW);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid",
									3);
							intent.putExtra("title", mContext.getResources().getString(R.string.works_show));
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 104){
							//视频
							reportOperate(10005, 6,0,0);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid",
									1);
							intent.putExtra("title", mContext.getResources().getString(R.string.video_show));
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 105){
							//故事
							reportOperate(10005, 7,0,0);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid",
									2);
							intent.putExtra("title", mContext.getResources().getString(R.string.story_show));
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 106){
							//绘本故事
							reportOperate(10005, 10,0,0);
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid",
									33);
							intent.putExtra("title", mContext.getResources().getString(R.string.draw_books_story_show));
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 107){
							//绘本视频故事
							Intent intent = new Intent(mContext, MediaShowTabActivity.class);
							intent.putExtra("key_typeid",
									17);
							intent.putExtra("title", mContext.getResources().getString(R.string.draw_video_story_show));
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 108){
							//微课
							reportOperate(10005, 1,0,0);
							Intent intent = new Intent(mContext, LinkListTabActivity.class);
							intent.putExtra("title", mContext.getString(R.string.kindergarten_micro_lesson));
							// Uses a fixed link type id and always sends is_from_kindergarten
							// false, unlike the 0 and 2 branches, which ask Util.
							intent.putExtra("school_links_type_ids",85);
							intent.putExtra("is_from_kindergarten", false);
							intent.putExtra("key_show_title_back_btn", true);
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 109){
							//班级
							reportOperate(10005, 4,0,0);
							Intent intent = new Intent(mContext, ThreadClassAllActivity.class);
							mContext.startActivity(intent);
						}else if(listData.get(dataPosition).getShow_type() == 110){
							//游戏
							UIUtil.openWebView(mContext, "益智游戏", ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/mobile/school.php?m=default&c=game");
						}
					}
				});
			}else{
				// Cells past the end of the data keep their layout but are disabled, and a
				// disabled view does not deliver clicks.
				viewHolder.ll.setEnabled(false);
			}
			
			return convertView;
		}
		
		/**
		 * Records the operation under the function type, then asks the app to report to the
		 * server. Every call here passes zero for both timeCost and type.
		 */
		private void reportOperate(int functionType,int op,int timeCost,int type){
			ApplicationHolder.getInstance().getIApp().addOrUpdateToReportMap(functionType, op, type);
			ApplicationHolder.getInstance().getIApp().reportToServer(timeCost);
		}
	}
}

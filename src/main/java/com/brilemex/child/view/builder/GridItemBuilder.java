/*
 * Builds a titled grid section whose title, icon, data request and "more" action are chosen by the
 * item type given to the constructor. The constructor inflates the layout and calls refreshData,
 * which can be called again to reload. The "inf" array of each successful response is shown
 * through GridItemAdapter as up to twelve avatar tiles. Types 33, 12220 and 12221 fetch data, type
 * 34 only sets the title and the link, and any other type leaves the inflated views as they are.
 * The "more" link and each tile check the login state before opening another screen.
 */
package com.brilemex.child.view.builder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.ParentActivity;
import com.brilemex.child.activity.TeacherActivity;
import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridItemBuilder {
	private Context mContext;

	/**
	 * This value is passed as the page to every request and is never changed here, so each refresh
	 * asks for page 1.
	 */
	private int indexPage = 1;
	private int mItemType = 0;
	private LinearLayout mainLayout;
	private TextView tvTitle;
	private ImageView imgTitle;
	private GridView gridView;
	private LinearLayout layoutMore;

	private ForumBusiness forumBusiness;
	private MineBusiness mineBusiness;
	/**
	 * Holds the last accepted response for type 33, used to skip rebuilding the adapter when a
	 * refresh returns identical text; mineJson does the same for type 12220 only.
	 */
	private JSONObject forumJson;
	private JSONObject mineJson;

	public GridItemBuilder(Context context, int itemType) {
		this.mContext = context;
		this.mItemType = itemType;

		initView();
	}

	private void initView() {

		mainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.list_dis_expert, null);

		tvTitle = (TextView) mainLayout
				.findViewById(R.id.tv_dis_list_grid_title);
		imgTitle = (ImageView) mainLayout
				.findViewById(R.id.img_dis_list_grid_title);
		layoutMore = (LinearLayout) mainLayout
				.findViewById(R.id.layout_dis_list_grid_more);
		gridView = (GridView) mainLayout.findViewById(R.id.gv_dis_list_grid);
		forumBusiness = new ForumBusiness(mContext);
		mineBusiness = new MineBusiness(mContext);

		refreshData();
	}

	/**
	 * Rerunning this replaces the title, icon and "more" listener rather than stacking them, since
	 * each set call overwrites the previous value.
	 */
	public void refreshData() {

		switch (mItemType) {

		case 33:

			tvTitle.setText(mContext.getString(R.string.dis_expert));
			imgTitle.setImageResource(R.drawable.ic_disc_expert);

			forumBusiness.getExpertList(indexPage, new DataResponseCallBack() {

				@Override
				public void onSuccess(JSONObject responseObj) {
						
						if(responseObj == null){
							return;
						}
						
						// The cache check compares the serialized JSON text, so the grid keeps its
						// current adapter when nothing changed.
						try {
							// skip reloading when the data is unchanged
							if (forumJson != null && forumJson.toString().equals(responseObj.toString())) {
								Log.i("childedu.DataResponseCallBack", "no need to loadData GridItem forumJson");
								return;
							}
							
							// The cache is updated only after the comparison fails, so the next
							// response is compared with this accepted one.
							forumJson = responseObj;
							
							JSONArray array = responseObj.getJSONArray("inf");
							gridView.setAdapter(new GridItemAdapter(array));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}

				// errors are silently ignored for this grid
				@Override
				public void onNetworkError(Context context) {
				}

				@Override
				public void onServerError(Context context, JSONObject responseObj) {
				}

				@Override
				public void onApiFailure(Context context) {
				}

				@Override
				public void onApiFailure(Context context, String msg) {
				}
			});
			layoutMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// When the user is not logged in, this shows a toast, sends the user to the
					// sign-in screen and returns without opening the list.
					if (!Utilities.getLoginStatus(mContext)) {
						Utilities.showShortToast(mContext,
								mContext.getString(R.string.need_login_first));
						ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, new Intent());
						return;
					}
					
					Intent intent = new Intent(mContext, CommonListActivity.class);
					intent.putExtra(
							"module_code",
							33);
					mContext.startActivity(intent);
				}
			});
			break;

		// Type 34 makes no request, so its grid keeps whatever adapter it has, which is none after
		// construction.
		case 34:
			
			tvTitle.setText(mContext.getString(R.string.dis_near));
			imgTitle.setImageResource(R.drawable.ic_disc_near);

			layoutMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if (!Utilities.getLoginStatus(mContext)) {
						Utilities.showShortToast(mContext,
								mContext.getString(R.string.need_login_first));
						ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, new Intent());
						return;
					}
					
					Intent intent = new Intent(mContext, CommonListActivity.class);
					intent.putExtra(
							"module_code",
							34);
					mContext.startActivity(intent);
				}
			});
			break;
			
		case 12220:

			tvTitle.setText(mContext.getString(R.string.dis_teacher));
			imgTitle.setImageResource(R.drawable.iv_dis_teacher);

			// The page number is sent as text here, unlike the integer used for type 33.
			mineBusiness.getTeacherParentInfo(indexPage + "", "00118", null, null,
					new DataResponseCallBack() {

				@Override
				public void onSuccess(JSONObject responseObj) {
					// Delegates to the base callback before handling the response.
					super.onSuccess(responseObj);
					
					if(responseObj == null){
						return;
					}
					
					try {
						// skip reloading when the data is unchanged
						if (mineJson != null && mineJson.toString().equals(responseObj.toString())) {
							Log.i("childedu.DataResponseCallBack", "no need to loadData GridItem mineJson");
							return;
						}
						
						mineJson = responseObj;
						
						JSONArray array = responseObj.getJSONArray("inf");
						gridView.setAdapter(new GridItemAdapter(array));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			
				@Override
				public void onAllError(Context mContext) {
					super.onAllError(mContext);
				}				
			});
			layoutMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if (!Utilities.getLoginStatus(mContext)) {
						Utilities.showShortToast(mContext,
								mContext.getString(R.string.need_login_first));
						ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, new Intent());
						return;
					}
					
					Intent intent = new Intent(mContext, TeacherActivity.class);
					intent.putExtra(
							"module_code",
							12220);
					mContext.startActivity(intent);
				}
			});
			break;
			
		case 12221:

			tvTitle.setText(mContext.getString(R.string.dis_parent));
			imgTitle.setImageResource(R.drawable.ic_disc_expert);

			mineBusiness.getTeacherParentInfo(indexPage + "", "00121", null, null,
					new DataResponseCallBack() {


						
				@Override
				public void onSuccess(JSONObject responseObj) {
					super.onSuccess(responseObj);
					// Unlike types 33 and 12220, this path keeps no cache, so every successful
					// refresh sets a new adapter.
					if(responseObj == null){
						return;
					}
					JSONArray array;
					try {
						array = responseObj.getJSONArray("inf");
						
						gridView.setAdapter(new GridItemAdapter(array));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			
				@Override
				public void onAllError(Context mContext) {
					super.onAllError(mContext);
				}				
			});
			layoutMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					if (!Utilities.getLoginStatus(mContext)) {
						Utilities.showShortToast(mContext,
								mContext.getString(R.string.need_login_first));
						ApplicationHolder.getInstance().getIApp().goToSignActivity(mContext, new Intent());
						return;
					}
					
					// This link opens ParentActivity without a module_code extra, unlike the other
					// three types.
					Intent intent = new Intent(mContext, ParentActivity.class);
					mContext.startActivity(intent);
				}
			});
			break;
		}

	}
	/**
	 * Presents the "inf" array as grid tiles; getItem and getItemId return placeholders, so
	 * per-tile behavior lives in the click listeners set during binding.
	 */
	class GridItemAdapter extends BaseAdapter {

		private JSONArray array;

		public GridItemAdapter(JSONArray data) {
			this.array = data;
		}

		@Override
		public int getCount() {
			// Caps the grid at 12 tiles: 20 entries show 12, and 5 entries show 5.
			return array.length() <= 12 ? array.length() : 12;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The values start as null so a malformed entry still yields a tile; for example, if
			// avatar is missing, that getString throws before uid is read, which leaves both null.
			String text = null;
			String img_url = null;
			String uid = null;
			try {
				JSONObject jsonObj = array.getJSONObject(position);
				
				// username is optional; without it the label is set to null, which TextView shows
				// as empty.
				if(jsonObj.has("username")){
					text = jsonObj.getString("username");
				}
				img_url = jsonObj.getString("avatar");
				uid = jsonObj.getString("uid");
				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ViewHolder viewHolder;
			// Recycled views reuse their ViewHolder from the tag, which avoids repeated
			// findViewById lookups; new views are inflated and tagged once.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_gridview, null);
				viewHolder.itemText = (TextView) convertView.findViewById(R.id.ItemText);
				viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.ItemImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.itemText.setText(text);
			
			ImageLoader.getInstance().displayImage(img_url, viewHolder.itemImage, Utilities.getAvatarOptions(true));
			
			// The uid is copied into a final local so the listener captures this position's uid;
			// the listener is reset on every bind, so a recycled view never keeps an earlier uid.
			final String finalId = uid;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Logged-in users open the member page; otherwise a broadcast is sent instead
					// of a screen being opened.
					if(Utilities.getLoginStatus(mContext)){
						Intent intent = new Intent(mContext, OtherMemberActivity.class);
						intent.putExtra("uid", finalId);
						mContext.startActivity(intent);
					}else{
						mContext.sendBroadcast(
								new Intent("show_linshiRegBroadcastReceiver"));
					}
				}
			});
						
			return convertView;
		}

		class ViewHolder {
			TextView itemText;
			ImageView itemImage;
		}
	}

	/**
	 * The same layout instance is returned on every call, and refreshData updates it in place.
	 */
	public LinearLayout getView() {
		return mainLayout;
	}
}

/*
 * Builds a picture grid pane from the list_dis_pic layout and fills it from
 * DiscoverBusiness.getHomeDisPhoto. A single callback, created in initView and kept in dataRespCB,
 * serves both the construction-time request and every refreshData call. Each response therefore
 * passes the same check: one whose string form equals the last stored one is skipped, and any
 * other replaces the grid adapter. PicGridItemAdapter binds items of the "inf" array to recycled
 * cells, and each cell opens PicViewPagerActivity with that item's images.
 */
package com.brilemex.child.view.builder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicPaneBuilder {
	private Context mContext;
	
	private LinearLayout mainLayout;
	/**
	 * Last accepted response. It is set before "inf" is read, so a response lacking "inf" is still
	 * remembered, and an identical one later is skipped.
	 */
	private JSONObject mJsonData;
	
	protected LinearLayout moreLayout;
	private GridView gridViewPic;
	private DiscoverBusiness discoverBusiness;
	
	/**
	 * Kept so that refreshData reuses the same callback and its duplicate check.
	 */
	private DataResponseCallBack dataRespCB;
	
	public PicPaneBuilder(Context context) {
		mContext = context;
		discoverBusiness = new DiscoverBusiness(mContext);
		initView();
	}
	
	private void initView() {
		mainLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.list_dis_pic, null);
		moreLayout = (LinearLayout)mainLayout.findViewById(R.id.layout_dis_pane_pic_more);
		gridViewPic = (GridView)mainLayout.findViewById(R.id.gv_dis_pane_pic_grid);
		dataRespCB = new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				if(json != null) {
					try {
						// The first response always loads because mJsonData starts null.
						if(mJsonData != null && mJsonData.toString().equals(json.toString())) {
							Log.i("childedu.DataResponseCallBack","no need to loadData PicPane");
						} else {
							mJsonData = json;
							JSONArray array = json.getJSONArray("inf");
							// A fresh adapter replaces the old one, so the grid rebinds all of its
							// cells from the new array.
							gridViewPic.setAdapter(new PicGridItemAdapter(array));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Errors are ignored silently for this pane
			@Override
			public void onNetworkError(Context context) {
			}

			@Override
			public void onServerError(Context context, JSONObject json) {
			}

			@Override
			public void onApiFailure(Context context) {
			}

			@Override
			public void onApiFailure(Context context, String msg) {
			}
		};
		discoverBusiness.getHomeDisPhoto(dataRespCB);
		
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommonCardListActivity.class);
				intent.putExtra("module_code", 31);
				mContext.startActivity(intent);
			}
		});
	}
	
	/**
	 * Sends the same request again; the stored callback decides whether the grid changes.
	 */
	public void refreshData() {
		if (discoverBusiness != null && dataRespCB != null) {
			discoverBusiness.getHomeDisPhoto(dataRespCB);
		}
	}
	
	public LinearLayout getView() {		
		return mainLayout;
	}
	
	/**
	 * An inner, non-static class, so cells can inflate layouts and start activities with the
	 * builder's mContext.
	 */
	class PicGridItemAdapter extends BaseAdapter {
		private JSONArray array;
		
		public PicGridItemAdapter(JSONArray array) {
			this.array = array;
		}
		
		@Override
		public int getCount() {
			// At most 6 pictures are shown
			return Math.min(6, array.length());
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
			ViewHolder viewHolder = null;
			// A new cell is inflated only when no recycled view is offered. Its holder is kept in
			// the view's tag so later binds skip the findViewById lookups.
			if(convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_gridview_dis_pic, null);
				viewHolder.itemText = (TextView)convertView.findViewById(R.id.ItemText);
				viewHolder.thumbImage = (ImageView)convertView.findViewById(R.id.ItemImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				final JSONObject json = array.getJSONObject(position);
				// The subject goes through Utilities.forumDataFilterQQCode before the setText
				// below renders it as HTML.
				String subject = Utilities.forumDataFilterQQCode(json.getString("subject"));
				String picUrl = json.getString("attachment");
				// A missing "images" key throws and lands in the catch, which blanks the cell.
				final JSONArray jsonArray = json.getJSONArray("images");
				// With no "images", a copy of the item is put into its own "images" array so the
				// pager gets one entry. The put changes the stored array, so later binds of this
				// position see length 1 and add nothing.
				if (jsonArray.length() == 0) {
					jsonArray.put(new JSONObject(json.toString()));
				}
				
				viewHolder.itemText.setText(Html.fromHtml(subject));
				ImageLoader.getInstance().displayImage(picUrl, viewHolder.thumbImage, Utilities.getOptions());
				
				// Set on every bind, because a recycled cell would otherwise keep the listener of
				// the item it showed before.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, PicViewPagerActivity.class);
						// The images array, or the single copied item, is passed to the activity
						// as a JSON string.
						intent.putExtra("pic_urls", jsonArray.toString());
						intent.putExtra("module_code", 64);
						mContext.startActivity(intent);
					}
				});
				
			} catch (JSONException e) {
				// A bad item blanks the recycled cell: the text is cleared, any pending image load
				// is cancelled, the image is removed and clicks are disabled, so nothing from the
				// previous item shows or opens.
				e.printStackTrace();
				viewHolder.itemText.setText("");
				ImageLoader.getInstance().cancelDisplayTask(viewHolder.thumbImage);
				viewHolder.thumbImage.setImageDrawable(null);
				convertView.setOnClickListener(null);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView itemText;
			ImageView thumbImage;
		}
	}
	
}

/*
 * Builds a pane view from the list_dis_hot layout and fills it from the response that
 * DiscoverBusiness.getHotPane hands to a callback. The request is sent from the constructor, and
 * each accepted response goes through loadData. loadData clears both containers and rebuilds them:
 * the whole "inf" array feeds a HotScrollAdBuilder carousel, and items at indexes 3 to 5 become
 * tappable thumbnail rows. refreshData requests again but reloads only when the response text
 * differs from the last one stored. The scroll methods and the listener accessor forward to the
 * carousel and do nothing until a response with at least three items has been loaded.
 */
package com.brilemex.child.view.builder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.activity.discover.HotDetailActivity;
import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.plugin.autoscroll.PageAutoChangeListener;
import com.brilemex.child.sdk.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotPaneBuilder {
	private Context mContext;
	
	private static final String TAG = "HotItemBuilder";
	
	private LinearLayout mainLayout;
	/**
	 * Last response passed to loadData; refreshData compares its string form with each new
	 * response to skip identical reloads.
	 */
	private JSONObject mJsonData;
	
	private LinearLayout layoutContainer;
	private LinearLayout layoutSubjectGroup;
	protected LinearLayout moreLayout;
	/**
	 * Created anew by each loadData whose "inf" array has at least three items; it stays null
	 * before that, which is why the scroll methods check it.
	 */
	protected HotScrollAdBuilder scrollAdBuilder;
	protected DiscoverBusiness discoverBusiness;
	
	private DataResponseCallBack dataRespCB;
	
	public HotPaneBuilder(Context context) {
		Log.e(TAG, "HotItemBuilder init");
		mContext = context;
		initView();
	}
	
	private void initView() {
		discoverBusiness = new DiscoverBusiness(mContext);
		mainLayout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.list_dis_hot, null);
		moreLayout = (LinearLayout)mainLayout.findViewById(R.id.layout_dis_list_hot_more);
		layoutContainer = (LinearLayout)mainLayout.findViewById(R.id.layout_dis_list_hot_container);
		layoutSubjectGroup = (LinearLayout)mainLayout.findViewById(R.id.layout_dis_list_hot_subject_group);
		
		dataRespCB = new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				loadData(json);
			}
		};
		// The callback above routes this request's success straight into loadData, with no
		// duplicate check.
		discoverBusiness.getHotPane(dataRespCB);
		
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CommonCardListActivity.class);
				intent.putExtra("module_code", 30);
				mContext.startActivity(intent);
			}
		});
	}
	
	private void loadData(JSONObject json) {
		if(json != null) {
			try {
				mJsonData = json;
				// Both containers are emptied first so a reload replaces the earlier rows instead
				// of adding to them; they stay empty if "inf" has fewer than three items.
				layoutSubjectGroup.removeAllViews();
				layoutContainer.removeAllViews();
				JSONArray infArray = json.getJSONArray("inf");
				if(infArray.length() >= 3) {
					scrollAdBuilder = new HotScrollAdBuilder(mContext);
					scrollAdBuilder.loadData(infArray);
					layoutContainer.addView(scrollAdBuilder.getView());
					
					// Thumbnails cover indexes from 3 up to, but not including, the smaller of the
					// array length and 6: with 8 items that is 3, 4 and 5; with 4 items only index
					// 3.
					final int total = infArray.length() <= 6 ? infArray.length() : 6;
					for(int index = 3; index < total; ++index) {
						final JSONObject hot = infArray.getJSONObject(index);
						// Read into a final local so the click listener below can pass it as the
						// "tid" extra; a missing key throws and ends the loop, keeping the rows
						// already added.
						final String tid = hot.getString("aid");
						LinearLayout layoutSubject = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.item_pane_dis_hot_thumb, null);
						TextView tvSubject = (TextView)layoutSubject.findViewById(R.id.tv_dis_item_list_hot_subject);
						ImageView ivThumb = (ImageView)layoutSubject.findViewById(R.id.iv_dis_item_list_hot_thumb);
						tvSubject.setText(Html.fromHtml(hot.getString("hot_title")));
						String thumbUrl = hot.getString("pic");
						// A non-empty relative path gets IMAGE_PREFIX and "data/attachment/" put
						// in front of it; an empty one leaves the thumbnail unset.
						if(!"".equals(thumbUrl) && thumbUrl != null) {
							thumbUrl = ConstantCode.IMAGE_PREFIX + "data/attachment/" + thumbUrl;
							Utilities.imageLoader.displayImage(thumbUrl, ivThumb, Utilities.getOptions());
						}
						layoutSubjectGroup.addView(layoutSubject);
						
						layoutSubject.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, HotDetailActivity.class);
								intent.putExtra("tid", tid);
								mContext.startActivity(intent);
							}
						});
					}
				}
			} catch (JSONException e) {
				// A malformed response is only printed; anything built before the failure stays on
				// screen.
				e.printStackTrace();
			}
		}
	}
	
	public void stopAutoScroll() {
		if (scrollAdBuilder != null) {
			scrollAdBuilder.stopChange();
		}
	}
	
	public void startAutoScroll() {
		if (scrollAdBuilder != null) {
			scrollAdBuilder.startChange();
		}
	}
	
	public void refreshData() {
		if (discoverBusiness != null && dataRespCB != null) {
			Log.i(TAG, "refreshData");
			// A separate callback is used so refreshes skip identical data, while the
			// construction-time callback always loads.
			DataResponseCallBack dataRespCBRefresh = new DataResponseCallBack() {
				@Override
				public void onSuccess(JSONObject json) {
					// Reloads when no previous response was stored or the new one serializes
					// differently.
					if(json != null) {
						if(mJsonData != null && mJsonData.toString().equals(json.toString())) {
							Log.i("childedu.DataResponseCallBack","no need to loadData HotPane");
						} else {
							loadData(json);	
						}
					} else {
						Log.i("childedu.DataResponseCallBack","no need to loadData HotPane");
					}
				}
			};
			discoverBusiness.getHotPane(dataRespCBRefresh);
		} else {
			// Logs which of the two references is null, as true or false values.
			Log.e(TAG, "some thing null %s, %s", discoverBusiness == null, dataRespCB == null);
		}
	}
	
	public PageAutoChangeListener getPageAutoChangeListener() {
		// The carousel builder is itself the listener, so this is null until a load with at least
		// three items.
		return scrollAdBuilder != null ? scrollAdBuilder : null;
	}	
	
	public LinearLayout getView() {
		return mainLayout;
	}
}

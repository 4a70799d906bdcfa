/*
 * Builds a digest pane. The constructor inflates the pane, starts an asynchronous request through
 * DiscoverBusiness and wires the "more" link. When the response arrives, its "inf" array fills two
 * groups: the first three entries become picture tiles, and the fourth to sixth entries become
 * text rows with reply counts, added only when the array holds at least six entries. Each tile and
 * row opens ForumDetailActivity with that entry's tid and fid. getView can be called right after
 * construction, and the groups stay empty until the response is handled.
 */
package com.brilemex.child.view.builder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.business.DiscoverBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精选
 * 
 * 三个图片，三个热帖
 * 
 *
 */

public class DigestPaneBuilder {

	private Context mContext;
	
	private LinearLayout mainLayout;
	private LinearLayout layoutSubjectGroup;
	private LinearLayout layoutPicGroup;
	
	private final static String TAG = "DigestItemBuilder";
	private int indexPage = 0;
	
	public DigestPaneBuilder(Context context) {
		this.mContext = context;
		
		initView();
	}

	private void initView() {
		
		final DiscoverBusiness discoverBusiness = new DiscoverBusiness(mContext);
		
		mainLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_dis_digest, null);
		LinearLayout layoutMore = (LinearLayout) mainLayout.findViewById(R.id.layout_list_dis_digest_more);
		
		layoutSubjectGroup = (LinearLayout) mainLayout.findViewById(R.id.layout_dis_pane_digest_subject_group);
		layoutPicGroup = (LinearLayout) mainLayout.findViewById(R.id.layout_dis_pane_digest_pic_group);
		// The pane is returned before this request completes, so the groups fill in later; a
		// response without an "inf" array throws inside onSuccess, is caught there, and leaves
		// both groups empty.
		discoverBusiness.getDigestPane(new DataResponseCallBack(){

			@Override
			public void onSuccess(JSONObject responseObj) {
				try {
					JSONArray array = responseObj.getJSONArray("inf");
					
					// Both methods read the same array but disjoint index ranges, 0 to 2 for
					// pictures and 3 to 5 for text rows.
					setPicData(array);
					setTextData(array);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// errors are silently ignored for this pane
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
			}});
		
		//点击更多
		layoutMore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CommonCardListActivity.class);
				intent.putExtra("module_code", 32);
				mContext.startActivity(intent);
			}
			
		});
	}

	private void setPicData(JSONArray array){
		
		// Caps the tiles at three: an array of 5 entries gives 3 tiles, and an array of 2 gives 2.
		int length = array.length() >= 3 ? 3 : array.length();
		
		for(int i=0;i<length;i++){
			// The try sits inside the loop, so an entry missing a field is skipped and the loop
			// goes on with the next one.
			try {
				final JSONObject obj = array.getJSONObject(i);
				JSONArray jsonArr = obj.getJSONArray("attachments");
				
				// Only the first attachment is shown; the URL stays null when the entry has no
				// attachments.
				String img_url = null;
				if(jsonArr.length() >= 1){
					img_url = jsonArr.getString(0);
				}
				final String tid = obj.getString("tid");
				final String fid = obj.getString("fid");
				
				Log.e("DigestItemBuilder", "imgUrl:" + img_url);
				
				LinearLayout layoutPic = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_pane_dis_digest_pic, null);
				ImageView imgPic = (ImageView) layoutPic.findViewById(R.id.img_dis_pane_digest_item_pic);
				TextView tvSubject = (TextView) layoutPic.findViewById(R.id.img_dis_pane_digest_item_pic_subject);
				
				Utilities.imageLoader.displayImage(img_url, imgPic, Utilities.getOptions());
				tvSubject.setText(Utilities.forumDataFilterQQCode(obj.getString("subject")));
				
				// Each tile gets a 100-pixel width and weight 1, so the tiles share the group's
				// spare space equally.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						100, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.weight = 1;
				layoutPic.setLayoutParams(layoutParams); 
				layoutPicGroup.addView(layoutPic);
				
				layoutPic.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext, ForumDetailActivity.class);
						intent.putExtra("tid", tid);
						intent.putExtra("fid", fid);
						mContext.startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setTextData(JSONArray array){
		
		// The try wraps the whole loop, so a missing field stops the remaining rows while rows
		// already added stay.
		try {
			// Rows are added only when entries 3, 4 and 5 all exist; an array of 5 entries adds no
			// rows at all.
			if(array.length() >= 6){
				for(int i=3;i<6;i++){
					JSONObject obj = array.getJSONObject(i);
					
					final String tid = obj.getString("tid");
					final String fid = obj.getString("fid");
					LinearLayout layoutSubject = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_pane_dis_hot, null);
					TextView tvSubject = (TextView) layoutSubject.findViewById(R.id.tv_dis_item_list_hot_subject);
					TextView tvReplyNum = (TextView) layoutSubject.findViewById(R.id.tv_dis_item_list_hot_reply_num);
					
					tvSubject.setText(Utilities.forumDataFilterQQCode(obj.getString("subject")));
					tvReplyNum.setText(obj.getString("replies"));
					layoutSubjectGroup.addView(layoutSubject);
					layoutSubject.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(mContext, ForumDetailActivity.class);
							intent.putExtra("tid", tid);
							intent.putExtra("fid", fid);
							mContext.startActivity(intent);
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Each call returns the same view instance, and an Android view can have only one parent at a
	 * time.
	 */
	public LinearLayout getView() {
		return mainLayout;
	}
}

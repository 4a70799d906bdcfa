/*
 * Binds each JSON object of a teacher list to a recycled row showing avatar, name, gender icon,
 * three text lines, an optional detail block and a follow or unfollow button. getView parses the
 * row's fields with fallbacks, reuses the row's ViewHolder, then picks the follow button from
 * followStates, a per-adapter map keyed by uid that is seeded from the server's isfollowing value
 * only the first time a uid is seen. Follow and unfollow clicks call ForumBusiness.memberFollow
 * and, on success, update both the buttons and followStates, so later rebinds keep the new state
 * while jsonArray is unchanged. Logged-out users get a broadcast instead of a server call, for the
 * buttons and the row click alike.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListAdapter extends CommonListAdapter{
	
	private static final String TAG ="childedu.TeacherListAdapter";
	ForumBusiness forumBusiness ;
	/**
	 * Entries are added only in getView and in the follow callbacks and never removed, so a uid's
	 * state lasts as long as the adapter; a uid with no entry shows the add-follow button.
	 */
	HashMap<String,Boolean> followStates ;//标记uid对应的用户是否已经关注。false:没有关注，true:已经关注了

	
	public TeacherListAdapter(Context context, JSONArray jsonArray) {
		super(context, jsonArray);
		this.mContext=context;
		// One ForumBusiness per adapter, shared by every row's follow and unfollow listeners.
		forumBusiness =new ForumBusiness(context);
		
		followStates=new HashMap<String,Boolean>();
	}

	/**
	 * Child views of one row, stored as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		ImageView headImage,dividerImage;
		TextView  nameView,positionView,organizeView,aboutView,bigAboutView;
		ImageView genderImage;
		TextView addFollowView,delFollowView;
	}
	
	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every field starts with a default so the binding below still runs when parsing stops
		// early.
		String uid="",username="",nickname="",gender="0",isFollowing="",avtarUrl="";
		String major="",field11="",field12="",field13 ="",field14 ="",bio="";//各字段赋初始值值
		
		try {
			//从jsonArray中解析出各个字段的值
			JSONObject jsonObj = jsonArray.getJSONObject(position);
			uid = jsonObj.getString("uid");
			
			if(jsonObj.has("username"))username = jsonObj.getString("username");
			if(jsonObj.has("nickname"))nickname = jsonObj.getString("nickname");
			if(jsonObj.has("major"))major = jsonObj.getString("major");
				
			// getString throws JSONException for a missing key, so uid, gender, isfollowing and
			// avatar are required; a throw at gender skips everything after it, leaving
			// isFollowing, avatar, bio and field11 to field14 empty and skipping the fallbacks
			// below, so the about line shows an empty string.
			gender = jsonObj.getString("gender");
			isFollowing = jsonObj.getString("isfollowing");
			avtarUrl =jsonObj.getString("avatar");
			if(jsonObj.has("bio"))bio=jsonObj.getString("bio");//各字段的名称：uid:老师id，username:用户名，nickname:昵称，gender:性别，
															//isfollowing:是否关注。1 - 已关注；0 - 未关注, avatar: 头像地址, field12:所在机构
															//field13:个性签名，field14:老师详情
			if(jsonObj.has("field11"))field11=jsonObj.getString("field11");
			if(jsonObj.has("field12"))field12=jsonObj.getString("field12");
			if(jsonObj.has("field13"))field13=jsonObj.getString("field13");
			if(jsonObj.has("field14"))field14=jsonObj.getString("field14");

			
				// field12 falls back to major when empty; field13 falls back to bio, then to a
				// fixed placeholder text. Example: field13 "" and bio "hi" shows "hi"; both ""
				// shows the placeholder.
				if(field12!=null && !field12.equals("")){			
				}else{
				field12=major;//field12为空时用major代替
				}
				
				if(field13!=null && !field13.equals("")){			
				}else{
				field13=(bio==null?"":bio);//field13为空时用bio代替
				
				if(field13.equals(""))field13="这个人什么都木有留下~";
				}


		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"_____json报错：" + e.getLocalizedMessage());
		}
		View v;
		ViewHolder viewHolder;
		
		// Inflating with the parent but attachToRoot false lets the list attach the row itself; a
		// recycled row reuses the holder saved in its tag.
		if (convertView == null) {
			
			viewHolder=new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.item_dic_teacher, parent, false);
			
			viewHolder.headImage = (ImageView)v.findViewById(R.id.iv_teacher_head);
			viewHolder.nameView = (TextView)v.findViewById(R.id.tv_teacher_name);
			viewHolder.genderImage =(ImageView)v.findViewById(R.id.iv_teacher_gender);
			viewHolder.positionView = (TextView)v.findViewById(R.id.tv_teacher_position);
			viewHolder.organizeView = (TextView)v.findViewById(R.id.tv_teacher_organize);
			viewHolder.dividerImage=(ImageView)v.findViewById(R.id.iv_teache_xuxian);//虚线
			viewHolder.aboutView = (TextView)v.findViewById(R.id.tv_teacher_about);
			viewHolder.addFollowView = (TextView) v.findViewById(R.id.tv_list_member_fans_add_follow);
			viewHolder.delFollowView = (TextView)v.findViewById(R.id.tv_list_member_fans_del_follow);
			viewHolder.bigAboutView = (TextView) v.findViewById(R.id.tv_teacher_bigabout);

			v.setTag(viewHolder);	
		}else{
			 v=convertView;
			viewHolder=(ViewHolder)v.getTag();
			
		}

			
			ImageLoader.getInstance().displayImage(avtarUrl, viewHolder.headImage,Utilities.getAvatarOptions(true));
			
			// The nickname is preferred; the username is used when Util.isNullOrNil reports the
			// nickname as empty.
			if(!Util.isNullOrNil(nickname)){
				viewHolder.nameView.setText(nickname);
			}else{
				viewHolder.nameView.setText(username);
			}
			// Gender "1" shows the male icon, "2" the female icon, and any other value hides it;
			// every branch sets visibility because a recycled row still carries the previous row's
			// state.
			if(gender.equals("1")){
				viewHolder.genderImage.setVisibility(View.VISIBLE);
				viewHolder.genderImage.setImageResource(R.drawable.ic_gender_male_p);
			}else if(gender.equals("2")){
				viewHolder.genderImage.setVisibility(View.VISIBLE);
				viewHolder.genderImage.setImageResource(R.drawable.ic_gender_female_p);
			}else{
				viewHolder.genderImage.setVisibility(View.GONE);//gender==0即没填性别的话 就把性别imageview隐藏
			}
			// field11 fills the position line, field12 the organisation line, field13 the about
			// line and field14 the detail block.
			viewHolder.positionView.setText(field11);
			viewHolder.organizeView.setText(field12);
			viewHolder.aboutView.setText(field13);
			viewHolder.bigAboutView.setText(field14);//老师详情
			
			//如果没有老师详情，不显示底部的老师详情区域
			if(field14!=null){
			viewHolder.bigAboutView.setVisibility(View.VISIBLE);//显示老师详情textview
			viewHolder.dividerImage.setVisibility(View.VISIBLE);//显示虚线
				if(field14.equals("")){
				viewHolder.bigAboutView.setVisibility(View.GONE);//隐藏老师详情textview
				viewHolder.dividerImage.setVisibility(View.GONE);//隐藏虚线
				}			
			}else{
			viewHolder.bigAboutView.setVisibility(View.GONE);
			viewHolder.dividerImage.setVisibility(View.GONE);//隐藏虚线

			}


			
			
			//在cache中没有该uid的状态时,isFollowing代表。"1"。 则为true；"0"则为false
			if("1".equals(isFollowing)){
				if(!followStates.containsKey(uid)){
					followStates.put(uid, true);
				}
			}else if("0".equals(isFollowing)){
				if(!followStates.containsKey(uid)){
					followStates.put(uid, false);
				}
			}
			
			/*
			 * 若有缓存状态，使用缓存状态决定显示加关注或显示取消关注；	
			 * 若无缓存状态，则显示加关注；
			 * */
			if( followStates !=null &&  uid!=null){
				if( followStates.containsKey( uid ) ){
					
					if( followStates.get( uid )==true) {
						viewHolder.addFollowView.setVisibility( View.GONE );
						viewHolder.delFollowView.setVisibility( View.VISIBLE );	
					}else if(viewHolder.addFollowView !=null && viewHolder.delFollowView!=null ){
						viewHolder.addFollowView.setVisibility( View.VISIBLE );
						viewHolder.delFollowView.setVisibility( View.GONE );
					}
					
				}else if(viewHolder.addFollowView !=null && viewHolder.delFollowView!=null ){
					viewHolder.addFollowView.setVisibility( View.VISIBLE );
					viewHolder.delFollowView.setVisibility( View.GONE );
				}
			}
		
			
		// When a state is cached for this uid this sets the buttons last from it, matching the
		// cached state chosen above.
		if(Boolean.TRUE.equals(followStates.get(uid))){
			viewHolder.delFollowView.setVisibility(View.VISIBLE);
			viewHolder.addFollowView.setVisibility(View.GONE);
		}else if(Boolean.FALSE.equals(followStates.get(uid))){
			viewHolder.addFollowView.setVisibility(View.VISIBLE);
			viewHolder.delFollowView.setVisibility(View.GONE);
		}

		// Final copies let the listeners capture this bind's uid and holder; the listeners are
		// replaced on every bind, so a recycled row's buttons act on the uid it now shows.
		final String finalUid =uid ;
		final ViewHolder finalHolder=viewHolder;
		viewHolder.addFollowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not logged in, only a broadcast with this action is sent and no follow
				// state changes.
				if(!Utilities.getLoginStatus(mContext)){
			    	mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			    }else{
				// Only onSuccess is handled: the buttons swap and the map records the uid as
				// followed, which later rebinds read.
				forumBusiness.memberFollow(finalUid, "add", new DataResponseCallBack() {
	
					@Override
					public void onSuccess(JSONObject jsonObj) {
						String result = Utilities.getApiMsg(jsonObj);
						Log.e("childedu.DataResponseCallBack", "result:"+result);
						Utilities.showShortToast(mContext, mContext.getString(R.string.add_follow_success));
						finalHolder.addFollowView.setVisibility(View.GONE);
						finalHolder.delFollowView.setVisibility(View.VISIBLE);	
						followStates.put(finalUid, true);
						
					}
		
				});
			    }	
			}
		});
			
		viewHolder.delFollowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Utilities.getLoginStatus(mContext)){
			    	mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			    }else{
				// Same flow as adding, with "del"; on success the map records the uid as not
				// followed.
				forumBusiness.memberFollow(finalUid, "del", new DataResponseCallBack() {
					
					@Override
					public void onSuccess(JSONObject jsonObj) {
						Utilities.showShortToast(mContext, mContext.getString(R.string.del_follow_success));
						followStates.put(finalUid, false);
						finalHolder.addFollowView.setVisibility(View.VISIBLE);
						finalHolder.delFollowView.setVisibility(View.GONE);	
							
					}
				});
			    }	
			}
		});
		
		// Tapping the row, when logged in, records an analytics event and opens
		// OtherMemberActivity with the uid as the "uid" extra.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(!Utilities.getLoginStatus(mContext)){
			    	mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
			    }else{
				PluginUtil.mobclickAgentEvent(mContext, "click_discover_teacher_detail");
				Intent intent = new Intent(mContext,OtherMemberActivity.class);
				intent.putExtra("uid", finalUid);//在activity中从intent中得到.uid
				mContext.startActivity(intent);
			    }
			}
		});
		return v;
	}

}

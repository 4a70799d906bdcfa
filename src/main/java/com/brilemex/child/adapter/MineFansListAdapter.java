/*
 * Binds one JSON member record per row of a member list into a recycled row view. Each row shows
 * the name, level, counts, bio or reason, a distance text, the avatar and a follow/unfollow button
 * pair. getView reads the fields from the base class's jsonArray and reuses row views through a
 * ViewHolder stored as the view tag. It also wires click listeners that call
 * ForumBusiness.memberFollow or open OtherMemberActivity. Follow state per uid lives in a map that
 * outlives row recycling, and a static flag records that a follow change succeeded, which
 * getDataChange reports.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineFansListAdapter extends CommonListAdapter{
private static final String TAG = "MineFansListAdapter";
    ForumBusiness forumBusiness;
    /**
     * Keyed by uid. An entry is seeded from the server's "isfollowing" only the first time that
     * uid is bound, and is then overwritten only by successful add/del callbacks. After a toggle,
     * later server values for that uid no longer change the buttons.
     */
    HashMap<String, Boolean> followStates;

    /**
     * Static, so it is shared by every instance. It is set to true after any successful add or del
     * and is never reset in this class.
     */
    public static boolean flag = false;

    public MineFansListAdapter(Context context, JSONArray data) {
        super(context, data);
        mContext = context;
        forumBusiness = new ForumBusiness(context);
        followStates = new HashMap<String, Boolean>();
    }

    @Override
    public int getCount() {
        return (jsonArray == null) ? 0 : jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the JSON record, so callers must read jsonArray
        // to get the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	 // All reads share one try block, and getString/getInt throw on a missing key. A missing
    	 // "nickname", for example, skips the rest of the block and leaves uid, isFollowing and
    	 // avatarUrl null and credits 0. If the record itself cannot be read, json stays null, the
    	 // whole binding is skipped and convertView is returned as passed in.
    	 JSONObject json = null;
         String username = null;
         String nickname = null;
         String uid = null;
         String isFollowing = null;
         String avatarUrl = null;
         String childStatus = "";
         String distance = null;
         String reason = null;
         int credits = 0;
         try {
             json = jsonArray.getJSONObject(position);            
             username = json.getString("username");
             nickname = json.getString("nickname");
             // childStatus stays "" unless the record has "roleid".
             if (json.has("roleid")) {
                 childStatus = Utilities.getMemberChildStatus(json);
             }
             if(json.has("distance")){
            	 distance=json.getString("distance");
             }
             if(json.has("reason")){
            	 reason=json.getString("reason");
             }
             
             uid = json.getString("uid");
             isFollowing = json.getString("isfollowing");
             avatarUrl = json.getString("avatar");
             credits = json.getInt("credits");
         } catch (JSONException e) {
             e.printStackTrace();
             Log.e(TAG, "_____json报错："+e.getLocalizedMessage());
         }

         if (json != null) {
             final ViewHolder viewHolder;
             // The row is inflated and its views are looked up only once; recycled rows get their
             // cached lookups back from the tag.
             if (convertView == null) {
                 viewHolder = new ViewHolder();
                 convertView = LayoutInflater.from(mContext).inflate(R.layout.list_member_fans, parent, false);
                 viewHolder.name = (TextView)convertView.findViewById(R.id.tv_list_member_fans_name);
                 viewHolder.level = (TextView)convertView.findViewById(R.id.tv_list_member_fans_level);
                 viewHolder.bio = (TextView)convertView.findViewById(R.id.tv_list_member_fans_bio);
                 viewHolder.childStatus = (TextView)convertView.findViewById(R.id.tv_list_member_fans_child);
                 viewHolder.threadCount = (TextView)convertView.findViewById(R.id.tv_list_member_fans_thread);
                 viewHolder.postCount = (TextView)convertView.findViewById(R.id.tv_list_member_fans_post);
                 viewHolder.fansCount = (TextView)convertView.findViewById(R.id.tv_list_member_fans_fans);
                 viewHolder.addFollowButton = (TextView)convertView.findViewById(R.id.tv_list_member_fans_add_follow);
                 viewHolder.delFollowButton = (TextView)convertView.findViewById(R.id.tv_list_member_fans_del_follow);
                 viewHolder.avatar = (ImageView)convertView.findViewById(R.id.img_list_member_fans_avatar);
                 viewHolder.distance=(TextView)convertView.findViewById(R.id.tv_list_member_distance);
                 convertView.setTag(viewHolder);
                 
             }else{
            	 viewHolder = (ViewHolder)convertView.getTag();
             }
             try {
                 // Uses put-if-absent, so local state from an earlier click wins over the value in
                 // the current record. Values other than "1" or "0" add no entry.
                 if ("1".equals(isFollowing)) {
                     if (!followStates.containsKey(uid)) {
                         followStates.put(uid, true);
                     }
                 }else if("0".equals(isFollowing)){
                     if (!followStates.containsKey(uid)) {
                         followStates.put(uid, false);
                     }
                 }

                 if (followStates != null && uid != null && followStates.containsKey(uid)) {
                     // A true entry shows the unfollow button and a false one shows the follow
                     // button.
                     if (followStates.get(uid)) {
                         viewHolder.addFollowButton.setVisibility(View.GONE);
                         viewHolder.delFollowButton.setVisibility(View.VISIBLE);
                     } else if (viewHolder.addFollowButton!=null&&viewHolder.delFollowButton !=null){
                         viewHolder.addFollowButton.setVisibility(View.VISIBLE);
                         viewHolder.delFollowButton.setVisibility(View.GONE);
                     }
                 }
                 // Without a uid there is no stored state, so a server value of "1" or "0" sets
                 // the button visibility directly.
                 if (uid == null && "1".equals(isFollowing)) {
                     viewHolder.delFollowButton.setVisibility(View.VISIBLE);
                     viewHolder.addFollowButton.setVisibility(View.GONE);
                 }else if(uid == null && "0".equals(isFollowing)){

                     viewHolder.addFollowButton.setVisibility(View.VISIBLE);
                     viewHolder.delFollowButton.setVisibility(View.GONE);
                 }
                // The part before any decimal point is taken as whole metres. For
                // example, "1500.25" becomes 1500, which is over 1000, so it is shown as 1 plus
                // the kilometre suffix. Integer division turns 1999 into 1 as well. Values under
                // 500 show the fixed 500-metre text. Values from 500 to 1000 show the metres as
                // they are.
                if(!"".equals(distance)&&distance!=null){
                	int disint;
                	if (distance.indexOf(".") >= 0) {
                		distance=distance.substring(0, distance.indexOf("."));
                	}
                	disint=Util.getInt(distance);
                	if(disint>1000){
                		distance=(disint/1000)+"公里内";
                				
                	}else{
                		if(disint<500){
                			distance="500米内";
                		}else{
                			distance=distance+"米内";
                		}
                	}
                	
                	 viewHolder.distance.setVisibility(View.VISIBLE);
                	 viewHolder.distance.setText(distance);
                }else{
                	viewHolder.distance.setVisibility(View.GONE);
                }

                 // The displayed name is the nickname when it is non-empty; otherwise it is the
                 // username with null turned into an empty value.
                 if (!Util.isNullOrNil(nickname)) {
                     username = nickname;
                 } else {
                     username = Util.nullAsNil(username);
                 }
                 // Only a username shown in place of an empty nickname is shortened. "abcdefghij"
                 // (10 characters) becomes "abcdefg***", while a 7-character name is left whole.
                 if (Util.isNullOrNil(nickname) && (!Util.isNullOrNil(username))) {
                     if (username.length()<=7) {
                         //昵称为空，用户名误超过7个字符，不做处理
                     }else{
                         //昵称为空，用户名超过7个字符，截取前7个字符并加上***
                         username = username.substring(0, 7) + "***";
                     }
                 }
                 viewHolder.name.setText(username);
                 viewHolder.childStatus.setText(childStatus);
                 // optString returns "" for a missing key, so absent counts show blank text
                 // instead of throwing.
                 viewHolder.threadCount.setText(json.optString("threads"));
                 viewHolder.postCount.setText(json.optString("posts"));
                 viewHolder.fansCount.setText(json.optString("follower"));
                 // A non-empty "reason" takes the bio's place in the bio view.
                 if(!"".equals(reason)&&reason!=null){
                	 viewHolder.bio.setText(reason);
                 }else{
                	 viewHolder.bio.setText(json.optString("bio"));
                 }
                 // credits is 0 when it could not be read, so the level shown is the one for 0
                 // credits.
                 viewHolder.level.setText(Utilities.getLevelFromCredit(credits));
                 Drawable img = Utilities.getGenderIcon(json.optString("gender"), mContext.getResources());
                 viewHolder.name.setCompoundDrawables(null, null, img, null);
                 ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.avatar, Utilities.getAvatarOptions(true));
                 // These finals are captured by the listeners below. The callbacks update both the
                 // captured holder's buttons and the map entry, which is what later getView calls
                 // read.
                 final String finalUid = uid;
                 final ViewHolder b = viewHolder;
                 viewHolder.addFollowButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         // When the user is not logged in, a broadcast is sent instead of a follow
                         // request. The delete and row listeners below follow the same rule.
                         if (!Utilities.getLoginStatus(mContext)) {
                             mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                         } else {
                             // Only onSuccess is overridden here, so the buttons and the map
                             // change only after the server accepts the follow.
                             forumBusiness.memberFollow(finalUid, "add", new DataResponseCallBack() {
                                 @Override
                                 public void onSuccess(JSONObject json) {
                                     String result = Utilities.getApiMsg(json);
                                     if (!flag) {
                                         flag = true;
                                     }
                                     Log.e("childedu.DataResponseCallBack", "result:" + result);
                                     Utilities.showShortToast(mContext, mContext.getString(R.string.add_follow_success));
                                     b.addFollowButton.setVisibility(View.GONE);
                                     b.delFollowButton.setVisibility(View.VISIBLE);
                                     followStates.put(finalUid, true);
                                 }
                             });
                         }
                     }
                 });
                 viewHolder.delFollowButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         if (!Utilities.getLoginStatus(mContext)) {
                             mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                         }else {
                             forumBusiness.memberFollow(finalUid, "del", new DataResponseCallBack() {
                                 @Override
                                 public void onSuccess(JSONObject json) {
                                     if (!flag) {
                                         flag = true;
                                     }
                                     Utilities.showShortToast(mContext, mContext.getString(R.string.del_follow_success));
                                     followStates.put(finalUid, false);
                                     b.delFollowButton.setVisibility(View.GONE);
                                     b.addFollowButton.setVisibility(View.VISIBLE);
                                 }
                             });
                         }
                     }
                 });
                 // Tapping anywhere on the row opens the member screen with this record's uid as
                 // the "uid" extra.
                 convertView.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if (!Utilities.getLoginStatus(mContext)) {
                             mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                         }else {
                             Intent i = new Intent(mContext, OtherMemberActivity.class);
                             i.putExtra("uid", finalUid);
                             mContext.startActivity(i);
                         }
                     }
                 });
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
         return convertView;
     }

     class ViewHolder {
         TextView name;
         TextView bio;
         TextView childStatus;
         TextView threadCount;
         TextView postCount;
         TextView fansCount;
         TextView level;
         TextView addFollowButton;
         TextView delFollowButton;
         ImageView avatar;
         TextView distance;
     }

     /**
      * Reports true once any instance has had a successful follow or unfollow since the class was
      * loaded.
      */
     public static boolean getDataChange() {
         return flag;
     }
}

/*
 * Lists member profiles as rows with an avatar, name, gender icon, child status, short and long
 * introductions, and follow/unfollow buttons, using the JSONArray and Context inherited from
 * CommonListAdapter. getView parses one member, binds a recycled ViewHolder, and wires the follow
 * buttons to ForumBusiness.memberFollow. The followStatus map is shared by all rows and keeps each
 * uid's follow state across binds. It is seeded from the row's isfollowing flag the first time a
 * uid is seen, and afterwards changes only when a follow or unfollow call succeeds. Every tap
 * first checks the login status and broadcasts instead of acting when the user is logged out.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentListAdapter extends CommonListAdapter {
    private static final String TAG   = "childedu.ParentListAdapter";
    /**
     * Sends the add and del follow requests; it is created once per adapter from the constructor's
     * Context.
     */
    ForumBusiness forumBusiness;
    /**
     * Maps uid to a followed flag. The map outlives view recycling, so a follow made in this
     * session overrides the flag in the array the adapter was built with.
     */
    HashMap<String,Boolean> followStatus;

    public ParentListAdapter(Context context, JSONArray data) {
        super(context, data);
        this.mContext=context;
        forumBusiness=new ForumBusiness(context);
        followStatus = new HashMap<String, Boolean>();
    }
    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String uid      = "";
        String username = "";
        String gender   = "0";
        String isfollowing ="";
        String avatarUrl="";
        String bio ="";
        String field13="";
        String field14="";
        String childStr = "";

        // Every read sits inside one try block, so the first missing required key stops parsing
        // and leaves the later fields at their initial values. For example, with no "gender" the
        // row keeps gender "0" (icon hidden) and isfollowing "" (follow state untouched). The
        // about text is also empty, because the field13 fallback below never runs.
        try {
            JSONObject userObj = jsonArray.getJSONObject(i);
            childStr=Utilities.getMemberChildStatus(userObj);
            uid      = userObj.getString("uid");
            if(userObj.has("username")){username=userObj.getString("username");}
            userObj.getString("major");
            gender   = userObj.getString("gender");
            isfollowing=userObj.getString("isfollowing");
            avatarUrl= userObj.getString("avatar");//大头像
            bio=userObj.getString("bio");//短简介
            userObj.getString("field11");
            userObj.getString("field12");
            field13=userObj.getString("field13");//短简介
            field14=userObj.getString("field14");//长简介

            // The short introduction falls back in order: field13 if non-empty, else bio, else a
            // fixed placeholder text. For example, field13 "" with bio "likes reading" shows
            // "likes reading", and when both are empty the placeholder shows.
            if(field13!=null){
                if(field13.equals("")){
                    if(bio==null){
                        field13="";
                    }else{
                        field13=bio;
                    }
                    if(field13.equals("")){
                        field13="这个人什么都木有留下~";
                    }
                }
            }else{
                if(bio==null){
                    field13="";
                }else{
                    field13=bio;
                }
                if(field13.equals("")){
                    field13="这个人什么都木有留下~";
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"_____json报错："+e.getLocalizedMessage());
        }


        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_dic_parent, viewGroup,false);
            viewHolder.head = (ImageView) view.findViewById(R.id.iv_teacher_head);
            viewHolder.name=(TextView) view.findViewById(R.id.tv_teacher_name);
            viewHolder.genderIcon= (ImageView) view.findViewById(R.id.iv_teacher_gender);
            viewHolder.child = (TextView) view.findViewById(R.id.tv_parent_child);
            viewHolder.organize = (TextView) view.findViewById(R.id.tv_teacher_organize);
            viewHolder.divider=(ImageView) view.findViewById(R.id.iv_teache_xuxian);
            viewHolder.about =(TextView) view.findViewById(R.id.tv_teacher_about);
            viewHolder.addFollow = (TextView)view.findViewById(R.id.tv_list_member_fans_add_follow);
            viewHolder.delFollow = (TextView)view.findViewById(R.id.tv_list_member_fans_del_follow);
            viewHolder.bigAbout = (TextView) view.findViewById(R.id.tv_teacher_bigabout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The avatar is loaded asynchronously by Universal Image Loader with the shared avatar
        // display options.
        ImageLoader.getInstance().displayImage(avatarUrl, viewHolder.head, Utilities.getAvatarOptions(true));

        viewHolder.name.setText(username);
        // Gender "1" shows the male icon and "2" the female icon; any other value hides the icon.
        if(gender.equals("1")){
            viewHolder.genderIcon.setImageResource(R.drawable.ic_gender_male_p);
        }else if(gender.equals("2")){
            viewHolder.genderIcon.setImageResource(R.drawable.ic_gender_female_p);
        }else{
            viewHolder.genderIcon.setVisibility(View.GONE);
        }
        // The child line is blanked, and the child status from getMemberChildStatus goes into the
        // organize view instead.
        viewHolder.child.setText("");
        viewHolder.organize.setText(childStr+"");
        viewHolder.about.setText(field13);
        viewHolder.bigAbout.setText(field14);

        // The long introduction and its divider line appear only when field14 is non-null and
        // non-empty; otherwise both are hidden together.
        if(field14!=null){
            viewHolder.bigAbout.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            if(field14.equals("")){
                viewHolder.bigAbout.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
            }
        }else {
            viewHolder.bigAbout.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        }

        // The map is seeded only for a uid not yet stored, so a state set by a successful button
        // tap wins over the array's older flag. For example, the array says "0", the user taps
        // follow, and onSuccess stores true. On the next bind containsKey is true, the "0" is
        // ignored, and the unfollow button shows.
        if ("1".equals(isfollowing)) {
            if (!followStatus.containsKey(uid)) {
                followStatus.put(uid, true);
            }

        } else if ("0".equals(isfollowing)) {
            if (!followStatus.containsKey(uid)) {
                followStatus.put(uid, false);
            }

        }

        if (followStatus != null && uid != null) {
            // uid may be missing from the map when isfollowing was neither "1" nor "0"
            if (Boolean.TRUE.equals(followStatus.get(uid))) {
                viewHolder.addFollow.setVisibility(View.GONE);
                viewHolder.delFollow.setVisibility(View.VISIBLE);
            } else if (viewHolder.addFollow != null && viewHolder.delFollow != null) {
                viewHolder.addFollow.setVisibility(View.VISIBLE);
                viewHolder.delFollow.setVisibility(View.GONE);
            }
        }

        // The server's isfollowing flag is applied after the map only when no state is stored for
        // the uid; otherwise the stored state decides the final button state on this bind.
        if(!followStatus.containsKey(uid) && "1".equals(isfollowing)){
            viewHolder.delFollow.setVisibility(View.VISIBLE);
            viewHolder.addFollow.setVisibility(View.GONE);
        }else if(!followStatus.containsKey(uid) && "0".equals(isfollowing)){
            viewHolder.addFollow.setVisibility(View.VISIBLE);
            viewHolder.delFollow.setVisibility(View.GONE);
        }
        // These are captured copies for the listeners. holder is the holder of this bind, so a
        // server reply updates the buttons of the view this listener was set on.
        final  String finalUid   = uid;
        final ViewHolder holder = viewHolder;
        viewHolder.addFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged-out users get the show_linshiRegBroadcastReceiver broadcast, and no
                // request is sent.
                if (!Utilities.getLoginStatus(mContext)) {
                    mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                } else {
                    // The buttons and the map change only in onSuccess, after the server replies,
                    // so the add button stays visible until then. This callback also logs the API
                    // message before showing the toast.
                    forumBusiness.memberFollow(finalUid, "add", new DataResponseCallBack() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            String result = Utilities.getApiMsg(json);
                            Log.e("childedu.DataResponseCallBack", "result:" + result);
                            Utilities.showShortToast(mContext, mContext.getString(R.string.add_follow_success));
                            holder.addFollow.setVisibility(View.GONE);
                            holder.delFollow.setVisibility(View.VISIBLE);
                            followStatus.put(finalUid, true);
                        }
                    });

                }
            }
        });
        viewHolder.delFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utilities.getLoginStatus(mContext)){
                    mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                }else{
                    // This mirrors the add path: on success the uid is stored as not followed and
                    // the add button comes back.
                    forumBusiness.memberFollow(finalUid, "del", new DataResponseCallBack() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Utilities.showShortToast(mContext,mContext.getString(R.string.del_follow_success));
                            followStatus.put(finalUid, false);
                            holder.addFollow.setVisibility(View.VISIBLE);
                            holder.delFollow.setVisibility(View.GONE);
                        }
                    });
                }


            }
        });
        final String finalUid1 = uid;
        // Tapping the row itself, when logged in, records an analytics event through PluginUtil
        // and opens OtherMemberActivity for this uid.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utilities.getLoginStatus(mContext)){
                    mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                }else{
                    PluginUtil.mobclickAgentEvent(mContext, "click_discover_prends_detail");
                    Intent i =new Intent(mContext, OtherMemberActivity.class);
                    i.putExtra("uid", finalUid1);
                    mContext.startActivity(i);
                }
            }
        });
        return view;
    }


    class ViewHolder {
        ImageView head; //头像
        TextView name;  //姓名
        ImageView genderIcon; //性别
        TextView  child;
        TextView organize; //孩子状态
        TextView about ;   //关于
        TextView addFollow; //添加关注
        TextView delFollow; //删除关注
        ImageView divider;   //改版横线
        TextView bigAbout; //关于新版
    }

}

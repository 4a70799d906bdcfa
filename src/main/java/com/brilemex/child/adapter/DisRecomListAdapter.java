/*
 * Binds each entry of a JSON array of forum threads to a list row showing subject, poster name,
 * child status, city, formatted date, reply count, avatar and a picture icon when the thread has
 * an attachment. Values are first copied out of the JSON, then set on views held by a ViewHolder
 * cached in the row's tag. Tapping the avatar area opens the poster's member page, or broadcasts a
 * request for the temporary registration screen when not logged in; tapping elsewhere on the row
 * opens the thread detail. The openDisget flag decides whether dingJingIconView and the title
 * indent are kept.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.mine.OtherMemberActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisRecomListAdapter extends CommonListAdapter{

    private static final String TAG = "childedu.DisRecomListAdapter";

    /**
     * Must be non-null, because getView unboxes it with !openDisget; a change applies to rows
     * bound after it.
     */
    private Boolean openDisget = true;//是否打开顶精显示

    public DisRecomListAdapter(Context context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String subject = null;
        String date = null;
        String replyNum = null;
        String userName = null;
        String avatarUrl = null;
        String tid = null;
        String fid = null;
        String uid = null;
        String isPic = null;
        String childStatus = null;
        String city = null;

        // Fields are read in order, so a missing user object leaves userName, uid, replyNum,
        // avatarUrl, isPic, childStatus and city null while tid, fid, subject and date keep their
        // values; the row is still bound.
        try{
            JSONObject json = jsonArray.getJSONObject(position);
            tid = json.optString("tid");
            fid = json.optString("fid");
            subject = Utilities.forumDataFilterQQCode(json.optString("subject"));
            date = json.optString("dateline");
            JSONObject user = json.getJSONObject("user");
            userName = user.optString("username");
            uid = user.optString("uid");
            user.optString("gender");
            replyNum = json.optString("replies");
            avatarUrl = user.optString("avatar");
            isPic = json.optString("attachment");
            childStatus = Utilities.getMemberChildStatus(user);
            city = user.optString("residecity");
        }catch(JSONException e){
            e.printStackTrace();
        }
        ViewHolder viewHolder;
        // Only a null convertView triggers inflation; a recycled row is taken to carry the
        // ViewHolder tag set in this branch.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_subforum, parent, false);
            viewHolder.titleView = (TextView)convertView.findViewById(R.id.tv_subforum_list_title);
            viewHolder.avatarLayout = (LinearLayout) convertView.findViewById(R.id.layout_subforum_avatar);
            viewHolder.userNameView = (TextView)convertView.findViewById(R.id.tv_subforum_list_user);
            viewHolder.dateView = (TextView)convertView.findViewById(R.id.tv_subforum_list_date);
            viewHolder.replyNumView = (TextView)convertView.findViewById(R.id.tv_subforum_list_reply_num);
            viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_subforum_avatar);
            viewHolder.digestView = (TextView)convertView.findViewById(R.id.tv_subforum_is_digest);
            // The digest label is made visible once at inflation and is not changed per row.
            viewHolder.digestView.setVisibility(View.VISIBLE);
            viewHolder.dingJingIconView = (ImageView) convertView.findViewById(R.id.iv_forum_sub_list_ding_or_jing);
            viewHolder.childStatusView = (TextView)convertView.findViewById(R.id.tv_subforum_list_user_child);
            viewHolder.cityView = (TextView) convertView.findViewById(R.id.tv_subforum_list_user_city);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The four leading spaces indent the title; they are trimmed away at the end of getView
        // when openDisget is false.
        viewHolder.titleView.setText("    " + subject);
        // Names longer than 7 characters are cut to 7 plus "***", e.g. "abcdefghij" becomes
        // "abcdefg***"; null or empty names are left as they are.
        if(!Util.isNullOrNil(userName)
                && userName.length() > 7){
            userName = userName.substring(0, 7) + "***";
        }
        viewHolder.userNameView.setText(userName);
        viewHolder.childStatusView.setText(childStatus);
        viewHolder.dateView.setText(Utilities.formatTimeStamp(date));
        viewHolder.replyNumView.setText(replyNum);
        Utilities.imageLoader.displayImage(avatarUrl, viewHolder.avatarImageView,
                Utilities.getAvatarOptions(true));
        viewHolder.cityView.setText(city);
        // Only the exact string "1" counts as having a picture; an empty or missing attachment
        // value shows no icon.
        if("1".equals(isPic)){
            Drawable hasPic = mContext.getResources().getDrawable(R.drawable.ic_subforum_ispic);
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, hasPic, null);
        }else{
            // recycled rows must not keep the picture icon
            viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Final copies let the anonymous listeners capture this row's values; the subject passed
        // on lacks the four-space indent.
        final String finalFid = fid;
        final String finalTid = tid;
        final String finalUid = uid;
        final String finalSubject = subject;

        viewHolder.avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a member profile needs a login, so a logged-out user only triggers the
                // broadcast.
                if(!Utilities.getLoginStatus(mContext)){
                    mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));//显示临时注册界面
                }else{
                    Intent i = new Intent(mContext, OtherMemberActivity.class);
                    i.putExtra("uid", finalUid);
                    mContext.startActivity(i);
                }

            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid", finalTid);
                i.putExtra("fid", finalFid);
                i.putExtra("subject", finalSubject);
                mContext.startActivity(i);
            }
        });

        // When disabled, the icon is hidden and the indent trimmed after the title was set, so
        // each row bound while disabled ends up unindented.
        if(!openDisget){
            viewHolder.dingJingIconView.setVisibility(View.GONE);
            viewHolder.titleView.setText(viewHolder.titleView.getText().toString().trim());
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the JSON entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder{
        TextView titleView;
        LinearLayout avatarLayout;
        TextView userNameView;
        TextView dateView;
        TextView replyNumView;
        TextView digestView;
        TextView childStatusView;
        ImageView avatarImageView;
        TextView cityView;
        ImageView dingJingIconView;
    }

    public Boolean getOpenDisget() {
        return openDisget;
    }

    public void setOpenDisget(Boolean openDisget) {
        this.openDisget = openDisget;
    }
}

package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the feed of members' threads. Each row shows author, date, forum, subject and
 * counts, with an unread badge.
 */
public class MineFeedAdapter extends CommonListAdapter {
    public static final String TAG = "childedu.MineFeedAdapter";
    public MineFeedAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    @Override
    public int getCount() {
        // Unlike the other adapters here, the array must be non-null.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Everything defaults to null except the unread count. Reads stop at the first missing
        // required key, so later fields stay null.
        String avatarUrl = null;
        String username = null;
        String date = null;
        String forumname = null;
        String views = null;
        String replies = null;
        String subject = null;
        String tid = null;
        String fid = null;
        String uid = null;
        String unreadNum = "0";

        try {
            JSONObject json = jsonArray.getJSONObject(position);
            tid = json.getString("tid");
            fid = json.getString("fid");
            subject = Utilities.forumDataFilterQQCode(json.getString("subject"));
            date = json.getString("dateline");
            forumname = json.getString("forumname");
            views = json.getString("views");
            replies = json.getString("replies");
            JSONObject user = json.getJSONObject("user");
            uid = user.getString("uid");
            username = user.getString("username");
            avatarUrl = user.getString("avatar");

            // "unread" is optional. When it is absent or null, the count stays "0" and the badge
            // is hidden.
            if (!json.isNull("unread")) {
                unreadNum = json.getString("unread");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_feed, parent, false);
            viewHolder.avatar = (ImageView)convertView.findViewById(R.id.img_mine_feed_avatar);
            viewHolder.name = (TextView)convertView.findViewById(R.id.tv_mine_feed_name);
            viewHolder.date = (TextView)convertView.findViewById(R.id.tv_mine_feed_date);
            viewHolder.subject = (TextView)convertView.findViewById(R.id.tv_mine_feed_subject);
            viewHolder.forum = (TextView)convertView.findViewById(R.id.tv_mine_feed_forum);
            viewHolder.browsing = (TextView)convertView.findViewById(R.id.tv_mine_feed_browsing);
            viewHolder.comment = (TextView)convertView.findViewById(R.id.tv_mine_feed_comment);
            viewHolder.dateNum = (TextView)convertView.findViewById(R.id.tv_mine_feed_date_num);
            viewHolder.avatarLayout = (LinearLayout)convertView.findViewById(R.id.layout_mine_feed_avatar);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // An empty unread value leaves the badge visibility of a recycled row unchanged.
        if (!unreadNum.equals("")) {
            if (Util.getInt(unreadNum)>0) {
                viewHolder.dateNum.setVisibility(View.VISIBLE);
            }else{
                viewHolder.dateNum.setVisibility(View.GONE);
            }

        }

        // An empty username leaves a recycled row showing its previous name.
        if (!Util.isNullOrNil(username)) {
            if(username.length()>7)
                username = username.substring(0, 7) + "***";
            viewHolder.name.setText(username);
        }
        viewHolder.date.setText(Utilities.formatTimeStamp(date));
        viewHolder.forum.setText("发表于 " + " " + forumname);
        viewHolder.subject.setText(subject);

        // Both counts stay 0 if the conversion throws.
        int viewNum = 0, repliesNum = 0;
        try {
            viewNum = Util.getInt(views);
            repliesNum = Util.getInt(replies);
        } catch (Exception e) {
            Log.e(TAG, "exception in parseInt, %s, %s", views, replies);
        }

        viewHolder.browsing.setText(String.valueOf(viewNum * 53));
        viewHolder.comment.setText(String.valueOf((3 * repliesNum) * 1));
        Log.i(TAG, "好友动态 %d, %d", 3 * viewNum, 3 * repliesNum);
        Utilities.imageLoader.displayImage(avatarUrl, viewHolder.avatar, Utilities.getAvatarOptions(true));

        final String finalFid = fid;
        final String finalTid = tid;
        final String finalUid = uid;
        final String finalSubject = subject;
        // Tapping the avatar area opens the author's page. It needs a login, otherwise the
        // registration broadcast is sent.
        viewHolder.avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utilities.getLoginStatus(mContext)) {
                    mContext.sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                } else {
                    Intent i = new Intent(mContext, OtherMemberActivity.class);
                    i.putExtra("uid", finalUid);
                    mContext.startActivity(i);
                }
            }
        });
        // A tap on the row opens the thread without a login check and passes the subject along.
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
        return convertView;
    }

    /**
     * Child views of one row, kept in the row's tag.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView date;
        TextView forum;
        TextView browsing;
        TextView comment;
        TextView subject;
        TextView dateNum;
        LinearLayout avatarLayout;
    }
}

/*
 * Binds a JSONArray of the user's own forum posts into list rows. Each getView call reads one post
 * object, fills a recycled ViewHolder, loads a thumbnail and sets a tap handler that opens
 * ForumDetailActivity with the post's tid and fid. The isDateLine field carries the date-key
 * choice from the parsing step to the formatting step of the same call. getCount follows the array
 * length, while getItem and getItemId both return the position.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinePostedListAdapter extends CommonListAdapter {
    private static final String TAG = "MinePostedListAdapter";

    /**
     * Caches the row's child views, looked up once when a row is inflated, so recycled rows skip
     * findViewById.
     */
    class ViewHolder{

        TextView subjectView;
        TextView dateView;
        TextView replyCountView;
        TextView favCountView;
        TextView forumView;
        ImageView postImage;
        TextView viewCountView;
    }


    /**
     * Holds the attachments array of the row bound most recently and is overwritten on each
     * getView call.
     */
    private JSONArray attachments;
    /**
     * True when the row lacked "dbdateline" and fell back to "dateline". If parsing fails before
     * the date key is read, it keeps the previous row's value.
     */
    private boolean isDateLine = false;

    public MinePostedListAdapter(Context context, JSONArray data) {
        super(context, data);
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String subject = null;
        String date = null;
        String replyNum = null;
        String favNum = null;
        String tid = null;
        String fid= null;
        String forum = null;
        // These three start as "" rather than null, so the equals checks further down still run
        // when parsing stops early.
        String avatar = "";
        String attachment = "";
        String views = "";
        try {
            // Throws JSONException if the entry is not an object; the catch then leaves every
            // value at its default.
            JSONObject json = jsonArray.getJSONObject(position);
            subject = Utilities.forumDataFilterQQCode(json.optString("subject"));
            // "dbdateline" wins when both keys exist, and such a row is then formatted with
            // formatTimeStamp instead of formatDate.
            if (json.has("dbdateline")){
                isDateLine = false;
                date = json.optString("dbdateline");
            }else {
                isDateLine = true;
                date = json.optString("dateline");
            }
            replyNum = json.optString("replies");
            favNum = json.optString("favtimes");
            views = json.optString("views");
            forum = json.optString("name");
            tid = json.optString("tid");
            fid = json.optString("fid");
            avatar = json.optString("avatar");
            // Throws if "attachments" is missing or not an array. Because every earlier field has
            // already been read by then, only attachment stays "".
            attachments = json.getJSONArray("attachments");
            if (attachments.length() > 0) {
                // Only the first attachment is used, and one whose "attachment" value is null is
                // skipped.
                JSONObject att_objc = (JSONObject) attachments.get(0);
                if (!att_objc.isNull("attachment")) {
                    attachment = att_objc.optString("attachment");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_posted, parent, false);
            viewHolder.subjectView = (TextView) convertView.findViewById(R.id.tv_mine_posted_list_subject);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_mine_posted_list_date);
            viewHolder.replyCountView = (TextView) convertView.findViewById(R.id.tv_mine_posted_reply_num);
            viewHolder.forumView = (TextView) convertView.findViewById(R.id.tv_mine_posted_list_forum);
            viewHolder.favCountView = (TextView) convertView.findViewById(R.id.tv_mine_posted_fav_num);
            viewHolder.postImage = (ImageView) convertView.findViewById(R.id.iv_mypost_img);
            viewHolder.viewCountView = (TextView) convertView.findViewById(R.id.tv_mine_posted_view_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A non-empty attachment path replaces the avatar URL. For example, "common/a.jpg" is
        // prefixed with ATTACHMENTCOMMONPIC, while "x/a.jpg" gets ATTACHMENTPIC.
        if(!attachment.equals("")) {
            if (attachment.contains("common")) {
                avatar = ConstantCode.ATTACHMENTCOMMONPIC + attachment;
            } else {
                avatar = ConstantCode.ATTACHMENTPIC + attachment;
            }
        }
        // Runs on every bind, so a recycled ImageView is always pointed at this row's URL.
        ImageLoader.getInstance().displayImage(avatar, viewHolder.postImage, Utilities.getOptions());
        // The subject is HTML-decoded to plain text first. The pattern then matches tokens f000
        // through f099 and f100 through f107.
        SpannableString spannableString = ExpressionUtil.getExpressionString(
                mContext, Html.fromHtml(subject).toString(), "f0[0-9]{2}|f10[0-7]");
        viewHolder.subjectView.setText(spannableString);
        if (isDateLine){
            viewHolder.dateView.setText(Utilities.formatDate(date));
        }else {
            viewHolder.dateView.setText(Utilities.formatTimeStamp(date));
        }
        viewHolder.replyCountView.setText(replyNum);
        // When views is non-empty, favNum is replaced by views passed through Util.getInt. The fav
        // view is hidden right after, and viewCountView shows the raw views string.
        if (views != null && !views.equals("")) {
            favNum = "" + Util.getInt(views);
        }
        viewHolder.favCountView.setText(favNum);
        viewHolder.favCountView.setVisibility(View.GONE);
        viewHolder.viewCountView.setText(views);
        viewHolder.forumView.setText(forum);

        // Final copies are captured by the listener. A new listener is set on each bind, so a
        // recycled row opens the post it currently shows.
        final String finalTid = tid;
        final String finalFid = fid;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid", finalTid);
                i.putExtra("fid", finalFid);
                mContext.startActivity(i);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows instead of failing.
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the JSON object at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}

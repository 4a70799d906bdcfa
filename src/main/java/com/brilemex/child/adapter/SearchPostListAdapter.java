/*
 * Shows forum post search results with the subject and its expression icons, the date, the author
 * name and child status, and the reply and favourite counts, and opens ForumDetailActivity for the
 * post on tap. getView reads one JSON object from the inherited jsonArray and records in the
 * isDateLine field which timestamp key the row used. It then binds the recycled ViewHolder and
 * formats the date according to that field within the same call.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPostListAdapter extends CommonListAdapter {


    /**
     * Each getView sets this before reading it, so it only carries the current row's date format
     * from the parsing step to the binding step.
     */
    private boolean isDateLine = false;

    public SearchPostListAdapter(Context context, JSONArray data) {
        super(context, data);
        this.mContext = context;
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
        String subject = null;
        String date = null;
        String replyNum = null;
        String favNum = null;
        String tid = null;
        String fid = null;
        String childStatus = null;
        String username = null;
        String gender = "";

        // optString returns an empty string for a missing key instead of throwing.
        // getJSONObject("user") does throw when that value is not an object, which leaves
        // childStatus and username null.
        try {
            JSONObject json = jsonArray.getJSONObject(i);
            subject = Utilities.forumDataFilterQQCode(json.optString("subject"));
            // Rows with "dbdateline" are formatted with formatTimeStamp; the others fall back to
            // "dateline" and formatDate.
            if (json.has("dbdateline")) {
                isDateLine = false;
                date = json.optString("dbdateline");
            } else {
                isDateLine = true;
                date = json.optString("dateline");
            }
            replyNum = json.optString("replies");
            json.optString("sharetimes");
            favNum = json.optString("favtimes");
            tid = json.optString("tid");
            fid = json.optString("fid");
            if (json.has("user")) {
                JSONObject user = json.getJSONObject("user");
                childStatus = Utilities.getMemberChildStatus(user);
                username = user.optString("username");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();

            view = LayoutInflater.from(mContext).inflate(R.layout.list_search, viewGroup, false);

            viewHolder.subject = (TextView) view.findViewById(R.id.tv_mine_fav_list_subject);
            viewHolder.date = (TextView) view.findViewById(R.id.tv_mine_fav_list_date);
            viewHolder.replyNum = (TextView) view.findViewById(R.id.tv_mine_fav_list_reply_num);
            viewHolder.user = (TextView) view.findViewById(R.id.tv_mine_fav_list_user);
            viewHolder.child = (TextView) view.findViewById(R.id.tv_mine_fav_list_child);
            viewHolder.favNum = (TextView) view.findViewById(R.id.tv_mine_fav_list_fav_num);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String spanText ;
        // Html.fromHtml turns entities and tags into plain text before expression codes are
        // matched, e.g. "&amp;" becomes "&".
        spanText = Html.fromHtml(subject).toString();
        // The pattern matches expression codes f000 to f099 and f100 to f107, which ExpressionUtil
        // turns into spans within the subject.
        SpannableString spannableString = ExpressionUtil.getExpressionString(mContext, spanText, "f0[0-9]{2}|f10[0-7]");

        viewHolder.subject.setText(spannableString);
        if (isDateLine) {
            viewHolder.date.setText(Utilities.formatDate(date));
        } else {
            viewHolder.date.setText(Utilities.formatTimeStamp(date));
        }
        // Names longer than seven characters are cut to seven plus "***", so "abcdefghij" becomes
        // "abcdefg***". When isNullOrNil reports no name, setText is skipped and the view keeps
        // its previous text.
        if (!Util.isNullOrNil(username)) {
            if (username.length() > 7) {
                username = username.substring(0, 7) + "***";
            }
            viewHolder.user.setText(username);
        }
        //性别
        Drawable draw = Utilities.getGenderIcon(gender, mContext.getResources());
        // The icon from getGenderIcon is placed to the right of the user name.
        viewHolder.user.setCompoundDrawables(null, null, draw, null);

        viewHolder.child.setText(childStatus);

        viewHolder.replyNum.setText(replyNum);
        viewHolder.favNum.setText(favNum);

        final String finalTid = tid;
        final String finalFid = fid;
        // The listener is replaced on every bind, so a recycled row opens the post it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i =new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid",finalTid);
                i.putExtra("fid",finalFid);
                mContext.startActivity(i);
            }
        });
        return view;
    }


    class ViewHolder {
        TextView subject; //主题
        TextView date;    //日期
        TextView replyNum; //回复数
        TextView user;     //用户
        TextView child;    //孩子的状态
        TextView favNum;   //收藏数
    }
}

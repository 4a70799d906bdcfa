/*
 * Binds a JSONArray of the user's forum replies into list rows. Each getView call reads one reply
 * object and renders its message from HTML to text. It then strips bracketed tags from that text
 * before showing it beside the formatted time, the thread author, the thread subject and the forum
 * name. Tapping a row opens ForumDetailActivity with the thread's tid and fid, while a long press
 * on the message text is consumed.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineReplyListAdapter extends CommonListAdapter {
    private static final String TAG = "childedu.MineReplyListAdapter";

    /**
     * Child views cached per inflated row and reused through the view tag.
     */
    class ViewHolder{
        TextView messageView;
        TextView classifyView;
        TextView timeView;
        TextView authorView;
        TextView threadSubjectView;
    }

    public MineReplyListAdapter(Context context, JSONArray data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String replyMessage = null;
        String replyTime = null;
        String threadAuthor = null;
        String threadSubject = null;
        String threadId = null;
        String forumID = null;
        String classify = null;
        try {
            // Only this call can throw here. The optString reads return "" for missing keys, so a
            // failure leaves every value null.
            JSONObject json = jsonArray.getJSONObject(position);
            replyMessage = json.optString("message");
            json.optString("pid");
            forumID = json.optString("fid");
            replyTime = json.optString("dateline");
            threadAuthor = json.optString("username");
            threadId = json.optString("tid");
            threadSubject = Utilities.forumDataFilterQQCode(json.optString("subject"));
            classify = json.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "e:" + e.getLocalizedMessage());
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_reply, parent, false);
            viewHolder.messageView = (TextView) convertView.findViewById(R.id.tv_mine_reply_message);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_mine_reply_time);
            viewHolder.authorView = (TextView) convertView.findViewById(R.id.tv_mine_reply_thread_author);
            viewHolder.threadSubjectView = (TextView) convertView.findViewById(R.id.tv_mine_reply_thread_subject);
            viewHolder.classifyView = (TextView) convertView.findViewById(R.id.tv_forum_detail_classify);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ExpressionUtil.getExpressionString(
                mContext, Utilities.formatMessagePhiz(Util.nullAsNil(replyMessage)), "f0[0-9]{2}|f10[0-7]");
        // The HTML is rendered first, and the tag stripping below then works on the decoded text
        // read back from the view.
        viewHolder.messageView.setText(Html.fromHtml(replyMessage));

        // strip bracketed tags from the rendered message
        String newMessage = viewHolder.messageView.getText().toString();
        // The pattern is lazy, and "." does not cross line breaks. A quote or attachment block is
        // removed whole; any other bracketed tag is removed on its own, e.g. "a[b]c[d]e" becomes "ace".
        Pattern pattern = Pattern.compile("\\[(quote|attach)\\].*?\\[/\\1\\]|\\[.*?\\]");
        Matcher matcher = pattern.matcher(newMessage);
        newMessage = matcher.replaceAll("");

        // Replaces the HTML-rendered text with the stripped plain string, so any spans produced by
        // fromHtml are dropped.
        viewHolder.messageView.setText(newMessage);
        // "dateline" is always passed to formatTimeStamp here, with no fallback key.
        String time = Utilities.formatTimeStamp(replyTime);
        viewHolder.timeView.setText(time);

        // Builds a label around the thread author's name. If parsing failed, string concatenation
        // inserts "null".
        viewHolder.authorView.setText("回复了 " + threadAuthor + " 的话题:");
        viewHolder.threadSubjectView.setText(threadSubject);
        viewHolder.classifyView.setText(classify);

        final String finalThreadId = threadId;
        final String finalForumID = forumID;
        // Returning true consumes the long press on the message, so it neither does anything nor
        // goes on to trigger the row's click.
        viewHolder.messageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        // A new listener per bind keeps the captured tid and fid in step with a recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid", finalThreadId);
                i.putExtra("fid", finalForumID);
                mContext.startActivity(i);
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        // A null array gives zero rows.
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the reply object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}

/*
 * Binds each JSON object of a person's posted topics to a list row that shows the subject, reply
 * count, source forum and a split year/month/day date, and opens ForumDetailActivity for that
 * topic on tap. getView reads the row's fields from the JSONArray and reuses a ViewHolder stored
 * in the recycled view's tag. It then fills the views and replaces the click listener, so a tap
 * always sends the current row's tid, fid and subject.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心  人的基本信息适配器
 *
 */
public class OthersListAdapter extends BaseAdapter{
    private static final String TAG = "childedu.OthersListAdapter";
     private Context mContext;
     private JSONArray array;
     public OthersListAdapter(Context context,JSONArray data) {
         mContext=context;
         array=data;
     }
    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's JSON object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        String subject = null;//话题
        String replyNum = null;//回复数
        String forumName = null;
        String dateLine = null;//时间戳
        String tid = null;
        String fid = null;
        // All reads share one try block, so the first missing required key stops the rest. For
        // example, if "tid" is absent, fid, dateLine and replyNum stay null and are bound as null.
        // fid is read with optString, so a missing fid on its own never ends the block.
        try {
            JSONObject json = array.getJSONObject(position);
            subject = Utilities.forumDataFilterQQCode(json.getString("subject"));//话题
            tid = json.getString("tid");
            fid = json.optString("fid");
            dateLine = json.getString("dateline");
            replyNum = json.getString("replies");
            // Rows that carry "forumname" keep "dateline". Rows without it take the forum name
            // from "name" and replace the date with "dbdateline", so two row formats fill the same
            // fields.
            if(json.has("forumname")){
                forumName = json.getString("forumname");
            }else{
                forumName = json.getString("name");
                dateLine = json.getString("dbdateline");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (convertView == null) {
            viewHolder = new ViewHolder() ;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_others, parent,false);
            viewHolder.subject= (TextView) convertView.findViewById(R.id.tv_others_list_subject);
            viewHolder.from=(TextView) convertView.findViewById(R.id.tv_others_list_from);
            viewHolder.replyNum=(TextView) convertView.findViewById(R.id.tv_others_list_replyNum);
            viewHolder.year= (TextView) convertView.findViewById(R.id.tv_others_list_year);
            viewHolder.month= (TextView) convertView.findViewById(R.id.tv_others_list_month);
            viewHolder.day= (TextView) convertView.findViewById(R.id.tv_others_list_day);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.subject.setText(subject);
        viewHolder.replyNum.setText(replyNum);
        viewHolder.from.setText("在"+forumName+"圈发表了话题");

        // The helper returns year, month and day at indexes 0, 1 and 2. The month is shown through
        // getNumUppercase and the day as a plain number, so day 5 shows as "5".
        int[] dateLineArr = Utilities.getDateFromTimestamp(dateLine);
        int year  = dateLineArr[0];
        int month = dateLineArr[1];
        int day   = dateLineArr[2];

        Log.e(TAG,"_____________"+year+"年"+month+"月"+day+"日");

        viewHolder.year.setText(year+"年");
        viewHolder.month.setText(Utilities.getNumUppercase(month)+"月");
        viewHolder.day.setText(day+"");

        final String finalFid = fid;
        final String finalTid = tid;
        final String finalSubject = subject;
        // The listener is set on every bind, replacing the one left by the row this view showed
        // last.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid", finalTid);
                i.putExtra("fid", finalFid);
                i.putExtra("subject", finalSubject);
                mContext.startActivity(i);
            }
        });
        return convertView;
    }
    class ViewHolder{
        TextView subject;
        TextView from;
        TextView replyNum;
        TextView year;
        TextView month;
        TextView day;
    }
}

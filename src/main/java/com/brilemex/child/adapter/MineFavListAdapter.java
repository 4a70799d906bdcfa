/*
 * Binds favourited items from a JSON array into list rows. Each row shows the subject with
 * expression images, author, source name, date, view and reply counts, avatar and the first
 * attachment image. getView reads every field with defaults and reuses rows through a ViewHolder
 * kept as the default tag. It stores the row's JSON under R.id.tag_item so that the adapter's own
 * onClick can open the thread detail screen for items whose idtype is "tid".
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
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
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MineFavListAdapter extends CommonListAdapter implements View.OnClickListener {
    private static final String TAG="childedu.MineFavListAdapter";

    public MineFavListAdapter(Context context, JSONArray data) {
        super(context, data);
        mContext = context;
    }

    @Override
    public int getCount() {
        return (jsonArray == null) ? 0 : jsonArray.length();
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
        // Defaults cover missing fields: a placeholder author name, the logo image for both avatar
        // and attachment, and zero counts. One try block covers all reads; a missing "user"
        // object keeps the default author and avatar while the other fields are still read.
        String subject = "";
        String username = "孩教圈小教";
        String date = "";
        String replyNum = "";
        String favNum = "0";
        int tid = 0;
        String avatar = ConstantCode.BBS_WEB_HOST_PREFIX + "/images_mine/ic_about_logo.png";
        String forumname = "热点资讯";
        JSONArray attachments = null;
        String attachment = ConstantCode.BBS_WEB_HOST_PREFIX + "/images_mine/ic_about_logo.png";
        String views = "0";
        JSONObject json = null;
        try {
            // optJSONObject gives null for a bad index or a non-object entry. The next call then
            // throws inside the try, every default is kept, and json stays null, so the row's
            // click does nothing.
            json = jsonArray.optJSONObject(position);
            subject = json.optString("title");
            date = json.optString("dateline");
            String idType = json.optString("idtype");
            views = json.optString("views");//浏览次数
            // The reply count comes from "replies" for "tid" items and from "commentnum" for "aid"
            // items. Any other type leaves it "".
            if ("tid".equals(idType)) {
                replyNum = json.optString("replies");
            } else if("aid".equals(idType)){
                replyNum = json.optString("commentnum");
            }
            // isNull is true both for a missing key and for JSON null, and in either case favNum
            // keeps "0".
            if (!json.isNull("praise")) {
                favNum = json.optString("praise");
            }
            // Defaults to 0 when missing. The value later becomes the row view's id.
            tid = json.optInt("id");
            JSONObject user = json.optJSONObject("user");
            if (user != null) {
            // getString throws when "avatar" or a name key is missing. That exits the try and
            // skips the forum name and attachment reads, so those keep their defaults.
            avatar = user.getString("avatar");
            // The nickname is preferred. A username of more than 7 characters is cut to 7 plus
            // "***", so a 9-character name shows its first 7 characters followed by "***".
            if(!Util.isNullOrNil(user.getString("nickname"))){
                username = user.getString("nickname");
            }else if(!Util.isNullOrNil(user.getString("username"))){
                username = user.getString("username");
                if(username.length()>7)
                    username = username.substring(0, 7) + "***";
            }
            }
            // Falls back to "from" when "forumname" is absent or null; optString yields "" if
            // "from" is missing too.
            if(!json.isNull("forumname")){
                forumname = json.optString("forumname");
            }else{
                forumname = json.optString("from");
            }
            if(!json.isNull("attachments")){
                attachments = json.getJSONArray("attachments");
            }
            // Only the first attachment is shown. An "aid" of "0" selects the ATTACHMENTCOMMONPIC
            // prefix, and any other value selects ATTACHMENTPIC.
            if(attachments!=null&&attachments.length()>0){
            	//取第一张图片
            	JSONObject object=(JSONObject) attachments.get(0);
            	attachment=object.getString("attachment");
            	String type = object.getString("aid");
            	if(type.equals("0"))
            		attachment=ConstantCode.ATTACHMENTCOMMONPIC+attachment;
            	else
            		attachment=ConstantCode.ATTACHMENTPIC+attachment;
            	
            	Log.e(TAG, "___"+"attachment:"+attachment);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "e:"+e.getLocalizedMessage());
        }
    	
    	ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_mine_fav, parent, false);
            viewHolder.subject = (TextView)convertView.findViewById(R.id.tv_mine_fav_list_subject);
            viewHolder.date = (TextView)convertView.findViewById(R.id.tv_mine_fav_list_date);
            viewHolder.replyNum = (TextView)convertView.findViewById(R.id.tv_mine_fav_list_reply_num);
            viewHolder.praiseNum = (TextView)convertView.findViewById(R.id.mine_fav_list_praise_num_tv);
            viewHolder.avatar = (ImageView)convertView.findViewById(R.id.iv_mine_fav);
            viewHolder.tv_mine_fav_list_user=(TextView)convertView.findViewById(R.id.tv_mine_fav_list_user);
            viewHolder.iv_minefav_attament=(ImageView)convertView.findViewById(R.id.iv_minefav_attament);
            viewHolder.tv_mine_from=(TextView)convertView.findViewById(R.id.tv_mine_from);
            viewHolder.viewNum = (TextView)convertView.findViewById(R.id.mine_fav_list_view_num_tv);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        // A non-empty count other than the literal "null" is passed through Util.getInt and shown
        // as integer text. Otherwise the string is shown unchanged.
        if(views!=null&&!views.equals("")&&!views.equals("null")){
        	views=""+Util.getInt(views);
        }
        viewHolder.viewNum.setText(views);
        
        // Html.fromHtml strips markup before expression codes are turned into images. The pattern
        // matches f000 to f099 and f100 to f107.
        SpannableString spannableString = ExpressionUtil.getExpressionString(mContext, Html.fromHtml(subject).toString(),
                "f0[0-9]{2}|f10[0-7]");
        viewHolder.subject.setText(spannableString);
        viewHolder.date.setText(Utilities.formatTimeStamp(date));
        // A missing or literal "null" reply count is shown as "0".
        viewHolder.replyNum.setText((replyNum==null||"null".equals(replyNum))?"0":replyNum);
        
        viewHolder.praiseNum.setText((favNum==null||"null".equals(favNum))?"0":favNum);
        viewHolder.praiseNum.setVisibility(View.GONE);//这个隐藏掉
        
        viewHolder.tv_mine_from.setText(forumname);
        viewHolder.tv_mine_fav_list_user.setText(username);
        ImageLoader.getInstance().displayImage(avatar, viewHolder.avatar, Utilities.getAvatarOptions(true));
        ImageLoader.getInstance().displayImage(attachment, viewHolder.iv_minefav_attament, Utilities.getOptions());
        
        // The view id carries the item id, and the JSON goes under a keyed tag so it does not
        // replace the ViewHolder in the default tag.
        convertView.setId(tid);
        convertView.setTag(R.id.tag_item, json);
        convertView.setOnClickListener(this);
        return convertView;
    }

    class ViewHolder {
        TextView subject;
        TextView date;
        TextView replyNum;
        TextView praiseNum;
        TextView viewNum;
        ImageView avatar;
        public ImageView iv_minefav_attament;
        public TextView tv_mine_from;
        public TextView tv_mine_fav_list_user;
    }

    @Override
    public void onClick(View v) {
        JSONObject json = (JSONObject)v.getTag(R.id.tag_item);
        if (json != null) {
            String fid = json.optString("forumid");
            String type = json.optString("idtype");
            String tid = json.optString("id");
            if (type.equals("tid")) {
                //跳到帖子详情页
                Intent i = new Intent(mContext, ForumDetailActivity.class);
                i.putExtra("tid", tid);
                i.putExtra("fid", fid);
                mContext.startActivity(i);
            }
        }
    }
}

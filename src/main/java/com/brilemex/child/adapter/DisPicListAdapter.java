/*
 * Binds each entry of a JSON array of picture posts to a list row showing the filtered subject,
 * poster name, child status, praise count and a picture loaded from the post's attachment URL.
 * Rows are reused through a ViewHolder stored as the view's tag. Tapping a row opens
 * PicViewPagerActivity with the post's images array serialized as JSON. When a post has an empty
 * images array, a copy of the post itself becomes its single entry, so the viewer receives at
 * least one picture.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisPicListAdapter extends CommonListAdapter{

    DisplayImageOptions avatarOptions = Utilities.getAvatarOptions(true);
    /**
     * Display options for the main picture of each row, built once per adapter instance.
     */
    DisplayImageOptions disPicListOptions = Utilities.getDisPicListOptions();

    public DisPicListAdapter(Context context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If "user" or "images" is missing, binding is skipped and convertView is returned as
        // received, or a freshly inflated row if none was given.
        try{
            JSONObject json = jsonArray.getJSONObject(position);
            final String subject = Utilities.forumDataFilterQQCode(json.optString("subject"));
            final String praise = json.optString("praise");
            final String picUrl = json.optString("attachment");
            json.optString("tid");
            json.optString("fid");
            JSONObject user = json.getJSONObject("user");
            user.optString("avatar");
            user.optString("gender");
            final String userName = user.optString("username");
            final String childStatus = Utilities.getMemberChildStatus(user);

            // The copy goes into the post's own images array, so the change stays in jsonArray and
            // later calls for this position see a length of 1 and skip this step. A copy made from
            // toString() is used instead of json itself because json holds imgArray and would then
            // contain itself.
            final JSONArray imgArray = json.getJSONArray("images");
            if(imgArray.length() == 0){//如果images是空的，将json对象放入array中
                imgArray.put(new JSONObject(json.toString()));
            }

            ViewHolder viewHolder;
            // A row inflated by the catch branch has no tag, so the getTag() check rebuilds it
            // instead of casting null.
            if(convertView == null || convertView.getTag() == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_pic_item, parent, false);
                viewHolder.userNameView = (TextView) convertView.findViewById(R.id.tv_pic_item_user);
                viewHolder.praiseView = (TextView) convertView.findViewById(R.id.tv_pic_item_like);
                viewHolder.subjectView = (TextView)convertView.findViewById(R.id.tv_pic_item_subject);
                viewHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_pic_item_avatar);
                viewHolder.picImageView = (ImageView) convertView.findViewById(R.id.img_pic_item_pic);
                viewHolder.childStatusView = (TextView) convertView.findViewById(R.id.tv_pic_item_child);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Html.fromHtml interprets markup in the subject, so tags are rendered rather than
            // shown literally.
            viewHolder.subjectView.setText(Html.fromHtml(subject));
            viewHolder.userNameView.setText(userName);
            viewHolder.childStatusView.setText(childStatus);
            viewHolder.praiseView.setText(praise);
            Utilities.imageLoader.displayImage(picUrl, viewHolder.picImageView, disPicListOptions);
            // A new listener replaces any earlier one on a recycled row, and imgArray is captured
            // per call, so each row opens its own post's images.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PicViewPagerActivity.class);
                    intent.putExtra("pic_urls", imgArray.toString());
                    intent.putExtra("module_code", 64);
                    mContext.startActivity(intent);
                }
            });
        }catch(JSONException e){
            e.printStackTrace();
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_pic_item, parent, false);
            }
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
        TextView userNameView;
        TextView praiseView;
        TextView subjectView;
        TextView childStatusView;
        ImageView avatarImageView;
        ImageView picImageView;
    }
}

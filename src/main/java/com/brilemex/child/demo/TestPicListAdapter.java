/*
 * Turns each object of a JSON array of photo posts into a list row showing subject, praise count,
 * author name with a gender icon, child status, avatar and one picture. getView reads the post's
 * fields and gets a row from a recycled view's ViewHolder or by inflating one. It then loads the
 * picture in the background and sizes it to the screen width when it arrives. It also binds a
 * click that opens PicViewPagerActivity with the post's "images" array. A missing field sends the
 * row into the catch, which returns the recycled view unchanged or an empty View.
 */
package com.brilemex.child.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.R;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.brilemex.child.adapter.CommonListAdapter;
import com.brilemex.child.helper.Utilities;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPicListAdapter extends CommonListAdapter{
    private static final String TAG = "DisPicListAdapter";

    public TestPicListAdapter(Context context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index boxed as an Integer, not the post; callers that need the data must
        // read jsonArray themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            JSONObject json = jsonArray.getJSONObject(position);
            String subject = json.getString("subject");
            String praise = json.getString("praise");
            String picUrl = json.getString("attachment");
            // These values are not kept; reading them means a post lacking "tid" or "fid" falls
            // into the catch like any other missing field.
            json.getString("tid");
            json.getString("fid");

            JSONObject user = json.getJSONObject("user");
            String avatarUrl = user.getString("avatar");
            String gender = user.getString("gender");
            String name = user.getString("username");
            String childStatus = Utilities.getMemberChildStatus(user);
            final JSONArray imgArray = json.getJSONArray("images");
            // A post with no "images" gets a copy of itself added, so the pager gets at least one entry.
            // This changes the stored array, so later calls see length 1 and add nothing more.
            if(imgArray.length() == 0) {
                imgArray.put(new JSONObject(json.toString()));
            }

            ViewHolder viewHolder;
            // A recycled view without a holder, such as the bare View returned from the catch, is
            // inflated afresh rather than cast.
            if(convertView == null || convertView.getTag() == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.list_pic_item_test, parent, false);

                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_pic_item_user);
                viewHolder.tvLikeNum = (TextView) convertView.findViewById(R.id.tv_pic_item_like);
                viewHolder.tvSubject = (TextView) convertView.findViewById(R.id.tv_pic_item_subject);
                viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_pic_item_avatar);
                viewHolder.imgPic = (ImageView) convertView.findViewById(R.id.img_pic_item_pic);
                viewHolder.tvChild = (TextView) convertView.findViewById(R.id.tv_pic_item_child);
                convertView.setTag(viewHolder);
            }else {
                // Reused rows keep their old views, so every field below is set again on each call
                // to overwrite the previous post's data.
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvSubject.setText(subject);
            viewHolder.tvName.setText(name);
            viewHolder.tvChild.setText(childStatus);
            viewHolder.tvLikeNum.setText(praise);

            Drawable draw = Utilities.getGenderIcon(gender, mContext.getResources());
            viewHolder.tvName.setCompoundDrawables(null, null, draw, null);

            Utilities.imageLoader.displayImage(avatarUrl,
                    viewHolder.imgAvatar, Utilities.getAvatarOptions(true));

            final ViewHolder holder = viewHolder;
            // The URL tag marks which load this ImageView is waiting for, so callbacks from a load
            // started before the row was recycled can be told apart.
            holder.imgPic.setTag(picUrl);
            // loadImage is given no target view, so the bitmap is placed by hand in
            // onLoadingComplete after the view's size is set.
            Utilities.imageLoader.loadImage(picUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // Ignores a started load whose URL no longer matches the row's tag.
                    if (!s.equals(holder.imgPic.getTag())) return;
                    holder.imgPic.setImageResource(R.drawable.img_loading);
                }

                // A failed load leaves the loading placeholder set in onLoadingStarted in place.
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (!s.equals(holder.imgPic.getTag())) return;
                    DisplayMetrics dm=new DisplayMetrics();
                    ((Activity)TestPicListAdapter.this.mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int screenWidth = dm.widthPixels;

                    int imageW = bitmap.getWidth();
                    int imageH = bitmap.getHeight();

                    // Scale the picture to the screen width, keeping its aspect ratio
                    int newW = screenWidth;
                    // Integer arithmetic; for example a 1080 px wide screen and an 800x600 bitmap
                    // give 1080 * 600 / 800 = 810 px high.
                    int newH = newW * imageH / imageW;

                    holder.imgPic.setLayoutParams(new LinearLayout.LayoutParams(newW, newH));
                    holder.imgPic.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            // The listener is replaced on every call, so a recycled row opens the images of the
            // post it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PicViewPagerActivity.class);
                    // The images array goes across as its JSON string, including the copied post
                    // added above when the post had none.
                    intent.putExtra("pic_urls", imgArray.toString());
                    intent.putExtra("module_code", 64);
                    mContext.startActivity(intent);
                }
            });

        }catch (JSONException e) {
            e.printStackTrace();
            // Returning null would break the list, so a failed row with nothing to reuse gets an
            // empty View.
            if(convertView == null){
                convertView = new View(mContext);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views and is stored as the row's tag, so reused rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvSubject;
        TextView tvLikeNum;
        ImageView imgAvatar;
        ImageView imgPic;
        TextView tvChild;
    }
}

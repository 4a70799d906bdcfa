package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotArticleAdapter extends OneDataSourceAdapter<ResultDailyMsg.DailyContentMsg.ClassContentMsg> {

    private Context mContext;
    /**
     * Created once in the constructor and attached to every child view, so each tap reads its
     * target from the tapped view's tag.
     */
    private View.OnClickListener mEnterClickListener;
    private static final String TAG = "childedu.HotArticleAdapter";

    public HotArticleAdapter(final Context context) {
        mContext = context;

        mEnterClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A child whose jump_url was null has a null tag, so tapping it does nothing.
                if (v.getTag() != null) {
                    String url = (String) v.getTag();
                    if (url.startsWith("childedu://bbs")) {
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            int tid = Util.getInt(uri.getQueryParameter("tid"));
                            Intent i = new Intent(context, ForumDetailActivity.class);
                            i.putExtra("tid", tid);
                            i.putExtra("fid", "1");
                            mContext.startActivity(i);
                        }
                    } else if(url.startsWith("http")) {
                        UIUtil.openWebView(context, "", url, true);
                    }
                }
            }
        };
    }

    @Override
    public void addData(List<ResultDailyMsg.DailyContentMsg.ClassContentMsg> data) {
        // Only passes the call on to the base adapter.
        super.addData(data);
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public Object getItem(int position) {
        return getDataSource().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_article, null);
            viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.item_hot_article_date_tv);
            viewHolder.content = (LinearLayout) convertView
                    .findViewById(R.id.item_hot_article_content_rl);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ResultDailyMsg.DailyContentMsg.ClassContentMsg tmpMsg = (ResultDailyMsg.DailyContentMsg.ClassContentMsg) getItem(position);

        viewHolder.date.setText(Utilities.showDateInfo(tmpMsg.getSend_time()));

        // Recycled rows still hold the children from their previous item, so the container is
        // emptied and rebuilt on every bind.
        viewHolder.content.removeAllViews();
        // 填充内容数据
        for (int i = 0; i < tmpMsg.getExt_data().size(); i++) {
            View rootView = null;

               // The first ext_data entry of a row gets its own layout, and all later entries
               // share the second one.
               if(i==0){
                rootView =  LayoutInflater.from(mContext).inflate(R.layout.item_hot_article_1, viewHolder.content, false);
            } else {
               rootView =  LayoutInflater.from(mContext).inflate(R.layout.item_hot_article_2, viewHolder.content, false);
            }

            ImageView extImageIv = (ImageView) rootView.findViewById(R.id.item_hot_article_ext_image_iv);
            TextView extTitleTv = (TextView) rootView.findViewById(R.id.item_hot_article_ext_title_tv);

            extTitleTv.setText(Util.nullAsNil(tmpMsg.getExt_data().get(i).getTitle()));

            // Without an image url the iv_loading drawable is shown instead, so the picture area
            // is never empty.
            if(tmpMsg.getExt_data().get(i).getImage() != null) {
                ImageLoader.getInstance().displayImage(tmpMsg.getExt_data().get(i).getImage(),
                        extImageIv, Utilities.getOptions());
            } else {
                extImageIv.setImageResource(R.drawable.iv_loading);
            }


            // The tag carries the destination that the shared listener reads when this child is
            // tapped.
            rootView.setTag(tmpMsg.getExt_data().get(i).getJump_url());
            rootView.setOnClickListener(mEnterClickListener);
            viewHolder.content.addView(rootView);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView date;
        LinearLayout content;
    }

}

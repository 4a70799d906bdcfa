/*
 * Supplies item views for a PhotoHorizontalScrollView from a list of maps, each holding a Bitmap
 * under "image" and a String under "aid". An item whose aid is "0" hides its delete button and
 * gets a white background. Every other item shows the button, and tapping it removes that map from
 * the list and calls notifyDataSetChanged on the attached scroll view. setSuperScrollview must be
 * called before any delete tap can work. The constructor keeps the caller's list reference, so a
 * removal here also changes the caller's list.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.PhotoHorizontalScrollView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 水平横向显示adapter
 */
public class HorizontalScrollViewAdapter {

    private static final String TAG = "childedu.HorizontalScrollViewAdapter";

    /**
     * context
     */
    private Context mContext;

    /**
     * 用于动态加载layout文件
     */
    private LayoutInflater mInflater;

    /**
     * 图片信息List<Map>信息
     * 保存图片的信息
     */
    private ArrayList<Map<String, Object>> arrayBitmap;

    /**
     * 使用该adapter的横向滚动view
     */
    private PhotoHorizontalScrollView superScrollview;

    public HorizontalScrollViewAdapter(
            Context context,
            ArrayList<Map<String, Object>> arrayBitmap) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.arrayBitmap = arrayBitmap;
    }

    /**
     * A null list counts as 0 items. Each call also logs the count.
     */
    public int getCount() {
        if (arrayBitmap != null) {
            Log.i(TAG, "getCount=" + arrayBitmap.size());
            return arrayBitmap.size();
        } else {
            Log.i(TAG, "getCount=" + 0);
            return 0;
        }
    }

    /**
     * Returns the Bitmap stored under "image" rather than the map. The list must be non-null.
     */
    public Object getItem(int position) {
        Log.i(TAG, "getItem=" + arrayBitmap);
        return arrayBitmap.get(position).get("image");
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 由getView方法来控制一个item显示在控件中的界面
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when no convertView is offered. A recycled row gets its
        // holder back from the tag set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.item_activity_index_gallery, parent, false);

            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.id_index_gallery_item_image);
            viewHolder.deleteView = (ImageView) convertView
                    .findViewById(R.id.iv_forum_new_post_img_delete);
            viewHolder.frameLayout = (FrameLayout) convertView
                    .findViewById(R.id.frame_forum_new_post_bg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.d(TAG, "all:" + arrayBitmap.size() + ",current:" + position + ","
                + arrayBitmap);

        Map<String, Object> imgMap = arrayBitmap.get(position);
        // The aid value is cast to String and compared to "0", so every map needs a non-null
        // String under "aid".
        if (((String) imgMap.get("aid")).equals("0")) {
            viewHolder.deleteView.setVisibility(View.GONE);
            viewHolder.frameLayout.setBackgroundColor(0xFFFFFFFF);
        } else {
            viewHolder.deleteView.setVisibility(View.VISIBLE);
        }
        viewHolder.imageView.setImageBitmap((Bitmap) imgMap
                .get("image"));

        // A new listener is set on every bind, capturing the position this row was bound for.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "删除相片，取消上传");

                // Removing an index shifts every later item left by one. For example, deleting
                // index 1 of three items leaves two, and the former index 2 becomes index 1.
                // notifyDataSetChanged then rebuilds the views with the new positions.
                arrayBitmap.remove(position);
                superScrollview.notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        ImageView deleteView;
        FrameLayout frameLayout;
    }

    public PhotoHorizontalScrollView getSuperScrollview() {
        return superScrollview;
    }

    public void setSuperScrollview(
            PhotoHorizontalScrollView superScrollview) {
        this.superScrollview = superScrollview;
    }
}

/*
 * Builds full-size image pages for an auto-scrolling pager from a JSON array. For each position,
 * the object's first "attachments" entry is the image URL, and its "aid" is passed as "tid" to
 * HotDetailActivity on tap. The page count is fixed at 3, so only array positions 0 to 2 are read.
 * The infinite-loop flag is stored and has a chainable setter, but getView does not read it. State
 * saving and restoring do nothing.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilemex.child.activity.discover.HotDetailActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.plugin.autoscroll.RecyclingPagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotScrollViewPagerAdapter extends RecyclingPagerAdapter {

    private Context mContext;
    private boolean isInfiniteLoop;
    private JSONArray array;

    public HotScrollViewPagerAdapter(Context context, JSONArray _array) {
        this.mContext = context;
        this.array = _array;
        this.isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // The count is 3 whatever the array holds. With fewer than three objects, getJSONObject
        // throws a JSONException for the missing index, which the catch below absorbs.
        return 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {

        String picUrl = null;
        JSONObject json;
        JSONArray arr_attachments;
        String tid = null;
        // Values are read in order, so a failure stops the rest. For example, if "attachments" is
        // missing, both picUrl and tid stay null. The page then loads a null URL, and a tap sends
        // a null tid.
        try {

            json = array.getJSONObject((position));
            arr_attachments = json.getJSONArray("attachments");
            picUrl = arr_attachments.getString((0));
            tid = json.getString(("aid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageView imageView;
        // A fresh ImageView is made on every call, and the recycled view passed in is not used.
        imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Utilities.imageLoader.displayImage(picUrl, imageView,
                Utilities.getOptions());

        // Copied to a final local so the anonymous click listener can capture it.
        final String finalTid = tid;
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, HotDetailActivity.class);
                i.putExtra("tid", finalTid);

                mContext.startActivity(i);
            }
        });

        return imageView;
    }

    /**
     * @return the isInfiniteLoop
     */
    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * @param isInfiniteLoop the isInfiniteLoop to set
     */
    public HotScrollViewPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is kept across recreation.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}

/*
 * Adapter that shows a list of color effects, each as a name and an icon, and marks one selected
 * entry with a blue border. Rows are inflated once and reused through a view holder, so getView
 * must set or clear every visual property on each call. Changing the selection triggers a full
 * redraw of the list.
 */
package com.brilemex.child.videorecorder;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilemex.child.lib.R;

public class CustomColorEffectAdapter extends ArrayAdapter<CustomColorEffectAdapter.CustomColorEffectData> {
    private static final String TAG = "childedu.CustomColorEffectAdapter";

    /**
     * Position of the highlighted row; -1 means no row is highlighted.
     */
    private int mSelectedPosition = -1;

    private LayoutInflater mInflater;

    public CustomColorEffectAdapter(Context context, CustomColorEffectData values[]) {
        super(context, R.layout.color_effect_view, values);
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Calls notifyDataSetChanged so the old and new selected rows redraw their borders.
     */
    public void setmSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        if (null == convertView) {

            convertView = mInflater.inflate(R.layout.color_effect_view, parent, false);

            holder = new Holder();
            holder.textView = (TextView) convertView.findViewById(R.id.color_effect_name_tv);
            holder.iconIv = (ImageViewWithBorder) convertView.findViewById(R.id.color_effect_name_iv);

            convertView.setTag(holder);
        }
        else {
            holder = (Holder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        holder.textView.setText(getItem(position).effectName);
        holder.effectId = getItem(position).effectId;
        // An imgRsId of 0 leaves the icon as it is instead of setting a resource.
        if (getItem(position).imgRsId != 0) {
            holder.iconIv.setImageResource(getItem(position).imgRsId);
        }
        // Unselected rows call reset so a recycled view does not keep the border from another
        // position.
        if (mSelectedPosition == position) {
            holder.iconIv.setBorderWidth(8);
            holder.iconIv.setBorderColor(Color.BLUE);
        }
        else {
            holder.iconIv.reset();
        }
        return convertView;
    }

    /**
     * Caches a row's child views and the effect id it is showing.
     */
    private static class Holder {
        public TextView textView;
        public ImageViewWithBorder iconIv;
        public String effectId;
    }

    /**
     * One list entry: display name, effect id and icon drawable resource id.
     */
    public static class CustomColorEffectData {
        public String effectName;
        public String effectId;
        public int imgRsId;

        public CustomColorEffectData(String effectName, String effectId, int imgRsId) {
            super();
            this.effectName = effectName;
            this.effectId = effectId;
            this.imgRsId = imgRsId;
        }
    }
}

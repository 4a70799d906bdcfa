/*
 * Shows one text cell per map in the list, reading each map's "text" value into a recycled
 * TextView whose holder is kept in the view's tag. The font size is chosen from the text length,
 * and getItem and getItemId both return the position rather than the map.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectForumGridAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<HashMap<String, Object>> array;

    public SelectForumGridAdapter(Context c, ArrayList<HashMap<String, Object>> array)
    {
        this.mContext = c;
        this.array = array;
    }

    @Override
    public int getCount()
    {
        return array.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Each map must hold a String under "text": a missing key leaves text null, and
        // text.length() below then throws.
        String text = (String) (array.get(position).get("text"));
        
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.btn_grid_post_item, parent, false);
            holder.forumText = (TextView) convertView
                    .findViewById(R.id.btn_forum);
            convertView.setTag(holder);
            
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the size because a recycled cell keeps its last size. For example,
        // "abcde" (5 chars) gets 10 and "abcd" gets 12.
        if(text.length() > 4){
            holder.forumText.setTextSize(10);
        }else{
            holder.forumText.setTextSize(12);
        }
        holder.forumText.setText(text);

        return convertView;
    }


    class ViewHolder
    {

        /**
         * Found once when the cell is inflated and reused on every later bind.
         */
        TextView forumText;

    }

}

/*
 * Backs a mixed list in which String entries are section headers and every other entry is bound as
 * a Task row. getItemViewType maps a String to 0 and anything else to 1. getViewTypeCount reports
 * 2 so ListView recycles each layout only for rows of its own type. getView inflates, reuses and
 * binds by that same type.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.Task;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The element type is Object because headers and tasks share one list.
 */
public class TaskListAdapter extends OneDataSourceAdapter<Object> {

    private Context context;
    private DisplayImageOptions options;
    
    public TaskListAdapter(Context context){
        this.context = context;
        // One set of image options is built once and reused for every task image.
        options = Utilities.getOptions();
    }

    @Override
    public int getCount(){
        return getDataSource().size();
    }

    @Override
    public Object getItem(int index){
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Every non-String item gets type 1 and is later cast to Task, so the list may hold only
        // Strings and Tasks or binding throws ClassCastException.
        if (item instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct type values returned, 0 and 1, since ListView
        // keeps one recycle pool per type.
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        Holder1 holder1 = null;
        Holder2 holder2 = null;
        int type = getItemViewType(position);
        if(view == null){
            switch (type) {
            case 0:
                view = LayoutInflater.from(context).inflate(R.layout.task_list_item1, null);
                holder1 = new Holder1();
                holder1.type = (TextView)view.findViewById(R.id.type);
                view.setTag(holder1);
                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.task_list_item2, null);
                holder2 = new Holder2();
                holder2.image = (ImageView)view.findViewById(R.id.image);
                holder2.name = (TextView)view.findViewById(R.id.name);
                holder2.amount = (TextView)view.findViewById(R.id.amount);
                holder2.num = (TextView)view.findViewById(R.id.num);
                view.setTag(holder2);
                break;
            default:
                break;
            }
        }else{
            // Because recycling is split by type, a reused view's tag already holds the holder
            // class matching this position's type.
            switch (type) {
            case 0:
                holder1 = (Holder1)view.getTag();
                break;
            case 1:
                holder2 = (Holder2)view.getTag();
                break;
            default:
                break;
            }
        }
        
        switch (type) {
        case 0:
            String typeName = (String) getItem(position);
            holder1.type.setText(typeName);
            break;
        case 1:
            Task task = (Task) getItem(position);
            ImageLoader.getInstance().displayImage(task.getIcon(), holder2.image, options);
            holder2.name.setText(task.getTitle());
            holder2.amount.setText(task.getAward());
            // Progress reads as degree over num; a degree of 2 and a num of 5 show "2/5".
            holder2.num.setText(task.getDegree() + "/" + task.getNum());
            break;
        default:
            break;
        }
        
        return view;
    }
    
    class Holder1{
        TextView type;
    }
    
    class Holder2{
        ImageView image;
        TextView name;
        TextView amount;
        TextView num;
    }
}

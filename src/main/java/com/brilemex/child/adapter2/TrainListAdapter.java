/*
 * Lists Training entries with a photo, name, area plus address, rating, distance and a verified
 * badge. Row taps are forwarded by position to the OnItemClickListener given through
 * setOnItemClickListener.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilemex.child.entity.Training;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TrainListAdapter extends OneDataSourceAdapter<Training> {

    private Context context;
    /**
     * Must be set before any row is tapped, because each row's click calls it without a null
     * check.
     */
    private OnItemClickListener clickListener;
    private DisplayImageOptions options;
    
    public TrainListAdapter(Context context){
        this.context = context;
        options = Utilities.getOptions();
    }

    @Override
    public int getCount(){
        return getDataSource().size();
    }

    @Override
    public Training getItem(int index){
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent){
        Holder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.train_list_item, null);
            holder = new Holder();
            holder.image = (ImageView)view.findViewById(R.id.image);
            holder.authentication = (ImageView)view.findViewById(R.id.authentication);
            holder.ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
            holder.name = (TextView)view.findViewById(R.id.name);
            holder.attention = (TextView)view.findViewById(R.id.attention);
            holder.address = (TextView)view.findViewById(R.id.address);
            holder.distance = (TextView)view.findViewById(R.id.distance);
            view.setTag(holder);
        }else{
            holder = (Holder)view.getTag();
        }
        // A listener is attached on every bind and captures the final position, so a recycled row
        // reports its current index.
        view.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                clickListener.onClick(position);
            }});
        Training teacher = getItem(position);
        ImageLoader.getInstance().displayImage(teacher.getHead(), holder.image, options);
        holder.name.setText(teacher.getFullname());
        holder.address.setText(teacher.getAddress_area() + teacher.getAddress());
        // A null level shows as a rating of 0.
        holder.ratingBar.setRating(teacher.getLevel() == null ? 0.0f : teacher.getLevel().floatValue());
        if(teacher.getDistance() != null){
            // Distances of 1000 or more show in kilometres cut to two decimals: 1234.5 becomes
            // 123.45, then int 123, then 1.23, shown as "1.23千米". Below 1000, the Double is
            // printed as is, so 850.0 becomes "850.0米".
            if(teacher.getDistance() >= 1000d){
                holder.distance.setText((int)(teacher.getDistance().doubleValue() / 10d) / 100.0f + "千米");
            }else{
                holder.distance.setText(teacher.getDistance() + "米");
            }
            holder.distance.setVisibility(View.VISIBLE);
        }else{
            holder.distance.setVisibility(View.GONE);
        }
        // Only the exact string "1" shows the badge, and a null value fails the check without
        // throwing. INVISIBLE keeps the badge's space so the layout does not shift.
        if("1".equals(teacher.getVerified())){
            holder.authentication.setVisibility(View.VISIBLE);
        }else{
            holder.authentication.setVisibility(View.INVISIBLE);
        }
        return view;
    }
    
    public void setOnItemClickListener(OnItemClickListener l){
        this.clickListener = l;
    }
    
    public interface OnItemClickListener{
        void onClick(int position);
    }
    
    class Holder{
        ImageView image;
        ImageView authentication;
        RatingBar ratingBar;
        TextView name;
        TextView attention;
        TextView address;
        TextView distance;
    }
}

/*
 * Binds training course rows (picture, name and price) from the data source, caching each row's
 * views in a Holder tag. Every bind sets a click listener that captures the row position and
 * passes it to OnItemClickListener. Callers map the position back to a course through getItem. A
 * tap calls the stored listener directly, so setOnItemClickListener has to be called before rows
 * are tapped.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.entity.TrainingCourse;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A training's courses: picture, name and price. Taps are reported by position to
 * OnItemClickListener.
 */
public class TrainCourseListAdapter extends OneDataSourceAdapter<TrainingCourse> {

    private Context context;
    /**
     * Set by setOnItemClickListener and read when a row is tapped, not when it is bound, so
     * setting it after rows exist still takes effect.
     */
    private OnItemClickListener clickListener;
    private DisplayImageOptions options;

    public TrainCourseListAdapter(Context context) {
        this.context = context;
        options = Utilities.getOptions();
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public TrainingCourse getItem(int index) {
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final so that the click listener created below can capture it.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.train_course_list_item, null);
            holder = new Holder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.price = (TextView) view.findViewById(R.id.price);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Replaced on every bind, so a recycled view reports its current position rather than the
        // one it was created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(position);
            }
        });
        TrainingCourse course = getItem(position);
        ImageLoader.getInstance().displayImage(course.getPhoto1(), holder.image, options);
        holder.name.setText(course.getName());
        // A fixed Chinese price label followed by the raw price value.
        holder.price.setText("价格：" + course.getPrice());
        return view;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.clickListener = l;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    class Holder {
        ImageView image;
        TextView name;
        TextView price;
    }
}

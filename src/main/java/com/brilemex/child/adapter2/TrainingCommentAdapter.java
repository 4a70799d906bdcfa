/*
 * Binds comment rows (nickname, star rating, formatted time and content) from the data source.
 * Each row is inflated only once, and its four views are kept in a Holder tag, so recycled rows
 * are only rebound.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brilemex.child.entity.TrainingComment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

/**
 * Comments on a training or a course: who, the stars, when, and what was said.
 */
public class TrainingCommentAdapter extends OneDataSourceAdapter<TrainingComment> {

    private Context context;

    public TrainingCommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public TrainingComment getItem(int index) {
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when the list has none to recycle. A recycled row gets its
        // Holder back from the tag instead of repeating the four lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.training_comment_item, null);
            holder = new Holder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.content = (TextView) view.findViewById(R.id.content);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        TrainingComment comment = getItem(position);
        holder.name.setText(comment.getNickname());
        // The stars value is shown directly as the bar's rating.
        holder.ratingBar.setRating(comment.getStars());
        // The dateline goes through Utilities.formatTimeStamp, the same formatting the credit rows
        // use.
        holder.time.setText(Utilities.formatTimeStamp(comment.getDateline()));
        holder.content.setText(comment.getContent());
        return view;
    }

    class Holder {
        TextView name;
        RatingBar ratingBar;
        TextView time;
        TextView content;
    }
}

/*
 * Lists the hot-list entries of a draw-video result from the fifth one on, as rows with a number,
 * name, avatar, score and date. Adapter position i maps to list index i + 4, both when binding and
 * when clicking. getItemCount subtracts the same four, so every bound position points at an
 * existing entry. A click opens DrawVideoUserDetailActivity with the full result and the dubbing
 * id taken from the result's hot list at that shifted index.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DrawVideoGoodAdapter extends RecyclerView.Adapter<DrawVideoGoodAdapter.ViewHolder> {
    private ArrayList<ResultDrawVideoDetails.DrawVideoHotList> mList;
    private Context mContext;
    /**
     * Scratch field overwritten on every bind with the parts returned by getDateFromTimestamp;
     * only the first three are read.
     */
    private int addTime[];
    private ResultDrawVideoDetails resultDrawVideoDetails;

    public DrawVideoGoodAdapter(Context mContext, ArrayList<ResultDrawVideoDetails.DrawVideoHotList> mList,ResultDrawVideoDetails resultDrawVideoDetails) {
        this.mContext = mContext;
        this.mList = mList;
        this.resultDrawVideoDetails=resultDrawVideoDetails;
    }

    @Override
    public DrawVideoGoodAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DrawVideoGoodAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.draw_video_good, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // the first four entries are shown elsewhere, this list starts at the fifth
        final int position=i+4;
        // Guards against a null or too-short list; with the item count below, every position
        // RecyclerView binds already passes it.
        if (mList != null && i + 4 < mList.size()) {

            // The number shown is the list index 4 + i, so adapter position 0 shows 4 and position
            // 2 shows 6.
            viewHolder.numberTv.setText(""+(4+i));
            viewHolder.nameTv.setText(mList.get(4+i).getName());
                ImageLoader.getInstance()
                        .displayImage(mList.get(4 + i).getAvatar(), viewHolder.userIv, Utilities.getAvatarOptions(true));
                viewHolder.goodCountTv.setText(mList.get(4 + i).getTotal_score());
                 addTime = Utilities.getDateFromTimestamp(mList.get(4 + i).getAdd_time());
                // The three int parts are joined with dashes as plain numbers, with no zero
                // padding.
                viewHolder.timeTv.setText(addTime[0] + "-" + addTime[1] + "-" + addTime[2]);
        }

        // The listener is attached even when the guard above skipped filling the row, and it
        // always uses the shifted index i + 4.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDataToUserVideoDetailActivity(resultDrawVideoDetails, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // With more than four entries the first four are dropped: 10 entries give 6 rows, for
        // indices 4 to 9. With four or fewer, there are no rows.
        return mList==null?0:(mList.size()<=4?0:mList.size()-4);
    }

    private void getDataToUserVideoDetailActivity( ResultDrawVideoDetails resultDrawVideoDetails,int position) {
        Intent intent = new Intent(mContext,DrawVideoUserDetailActivity.class);
        intent.putExtra("key_draw_video_recording_info",resultDrawVideoDetails);
        // The dubbing id is read from the result's hot list at the shifted index, not from mList.
        intent.putExtra("draw_video_dubbing_id",resultDrawVideoDetails.getData().getHot_list().get(position).getDubbing_id());
        mContext.startActivity(intent);

    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView numberTv,nameTv,timeTv,goodCountTv;
        public ImageView userIv;
        private ImageView goodIv;

        public ViewHolder(View itemView) {
            super(itemView);
            userIv = (ImageView) itemView.findViewById(R.id.person_iv);
            goodIv = (ImageView) itemView.findViewById(R.id.good_iv);
            numberTv = (TextView) itemView.findViewById(R.id.number_tv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            goodCountTv = (TextView) itemView.findViewById(R.id.good_count_tv);
        }
    }
}

/*
 * Shows another user's finished dubbing segment by segment, reusing the recording row layout with
 * the record button hidden and the score icon shown. setmList supplies the segments together with
 * a comma-separated score string, split into one score per row. Each row picks a score icon by
 * band. The play button shows only while canPlay is set, and it forwards the row's seek bar, the
 * position and the whole segment list to an OnItemPlayListener.
 */
package com.brilemex.child.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.lib.R;

import java.util.ArrayList;

public class DrawVideoUserDetailAdapter extends RecyclerView.Adapter<DrawVideoUserDetailAdapter.ViewHolder> {

    private ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList;
    private Context mContext;
    private boolean canPlay;
    private OnItemPlayListener mOnItemPlayListener;
    /**
     * Per-row scores from splitting the data's score string on commas; entry i belongs to segment
     * i.
     */
    private String score[];
    private  ResultDrawVideoDetails mResultDrawVideoDetails;

    public DrawVideoUserDetailAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public DrawVideoUserDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.draw_video_recording_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.recordIv.setVisibility(View.GONE);
        holder.scoreIv.setVisibility(View.VISIBLE);


         if(score!=null){
             // Rows with no matching score entry skip this block, so their score text and icon are
             // not written here.
             if(position<score.length){
                 holder.scoreTv.setText(score[position]);
                 try{
                     // Integer.valueOf throws NumberFormatException on a non-numeric piece such as
                     // an empty one; the catch prints it and leaves the icon unchanged. Bands are
                     // 0-59, 60-79, 80-89 and 90 up, so "85" picks the good icon and a negative
                     // value matches no band.
                     int mScore=Integer.valueOf(score[position]);
                     if(mScore>=0&&mScore<60){
                         holder.scoreIv.setImageResource(R.drawable.ic_draw_video_shit);
                     }else if(mScore>=60&&mScore<80){
                         holder.scoreIv.setImageResource(R.drawable.ic_draw_video_nomal);
                     }else if(mScore>=80&&mScore<90){
                         holder.scoreIv.setImageResource(R.drawable.ic_draw_video_good_bg);
                     }else if(mScore>=90){
                         holder.scoreIv.setImageResource(R.drawable.ic_draw_video_very_good);
                     }
                 }catch (Exception e){
                     e.printStackTrace();
                 }


             }
         }


        // The seek bar is display-only here, so the user cannot drag it.
        holder.mSeekBar.setEnabled(false);
        // This label shows the segment's start time, whereas the recording adapter shows the
        // duration.
        holder.pressTv.setText(mList.get(position).getStart()+"s");

        if(mList!=null){
            holder.indexTv.setText((position+1)+"/"+mList.size());
            holder.contentTv.setText(mList.get(position).getText());
        }

        if(canPlay){
            holder.playIv.setVisibility(View.VISIBLE);
        }else{
            holder.playIv.setVisibility(View.GONE);
        }
        holder.playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemPlayListener!=null){
                    mOnItemPlayListener.playSound(holder.mSeekBar,position,mList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }
    public void setmList(  ResultDrawVideoDetails resultDrawVideoDetails) {
        // The cast requires getDetail() to return an ArrayList. This setter does not notify the
        // adapter, so the rows change only on a later notify, such as the one in setCanPlay.
        this.mList = ( ArrayList<ResultDrawVideoDetails.DrawVideoTimes>) resultDrawVideoDetails.getData().getDetail();
        mResultDrawVideoDetails=resultDrawVideoDetails;
        score=mResultDrawVideoDetails.getData().getScore().split(",");
    }

    public void setCanPlay(boolean canPlay){
        this.canPlay=canPlay;
        // Rebinds every row so all play buttons appear or hide together.
        notifyDataSetChanged();
    }

    public void setOnItemPlayListener(OnItemPlayListener mOnItemPlayListener) {
        this.mOnItemPlayListener = mOnItemPlayListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView scoreIv, playIv, recordIv;
        private SeekBar mSeekBar;
        private TextView indexTv, contentTv, pressTv,scoreTv;
        public ViewHolder(View itemView) {
            super(itemView);
           
            scoreIv = (ImageView) itemView.findViewById(R.id.score_iv);
            indexTv = (TextView) itemView.findViewById(R.id.index_tv);
            contentTv = (TextView) itemView.findViewById(R.id.content_tv);
            playIv = (ImageView) itemView.findViewById(R.id.play_iv);
            recordIv = (ImageView) itemView.findViewById(R.id.record_iv);
            mSeekBar = (SeekBar) itemView.findViewById(R.id.press_seekBar);
            scoreTv= (TextView) itemView.findViewById(R.id.score_tv);
            pressTv = (TextView) itemView.findViewById(R.id.press_tv);
        }

    }

    /**
     * Callback for the play button, receiving the row's seek bar, its position and the full
     * segment list.
     */
    public interface OnItemPlayListener{
        void playSound(SeekBar mSeekBar,int position,ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList);
    }
}

/*
 * Drives the dubbing recording list: one row per timed text segment plus a single footer row at
 * the end. Each segment row shows its index, text and duration, along with record, play and score
 * controls. Their look depends on the canRecording flag and on "1" tags set on the row views
 * elsewhere. The record button hands the row's views to an OnItemClickListener. The play button
 * and the footer's post button call DrawVideoRecordingActivity directly, so the adapter must be
 * built with that activity as its context.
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

import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.lib.R;

import java.util.ArrayList;

public class DrawVideoRecordingFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList;
    private Context mContext;
    /**
     * View-type codes: ITEM_TYPE for segment rows and FOOT_VIEW for the one trailing row.
     */
    private int ITEM_TYPE = 0, FOOT_VIEW = 1;
    private OnItemClickListener mOnItemListener;
    /**
     * Starts false, so record buttons show the grey icon and stay disabled until
     * setCanRecording(true) is called.
     */
    private boolean canRecording = false;

    public DrawVideoRecordingFragmentAdapter(Context mContext, ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == ITEM_TYPE) {
            holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.draw_video_recording_item, viewGroup, false));
        } else if (viewType == FOOT_VIEW) {
            holder = new FootViewHolder(LayoutInflater.from(mContext).inflate(R.layout.draw_video_recording_footview, viewGroup, false));
        }
        // Any other view type would leave holder null; getItemViewType only ever returns the two
        // codes above.
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Index text is one-based over the segment count; position 0 of 5 segments shows 1/5. The
        // duration label is end minus start, so a segment from 3 to 8 shows 5s.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).indexTv.setText((position + 1) + "/" + mList.size());

            // When the content view's tag is "1" its current text is kept on rebind; with any
            // other tag, or none, it is reset to the segment's text.
            if (((ViewHolder) holder).contentTv.getTag() == null || !((ViewHolder) holder).contentTv.getTag().equals("1")) {
                ((ViewHolder) holder).contentTv.setText(mList.get(position).getText());
            }

            ((ViewHolder) holder).pressTv.setText((mList.get(position).getEnd() - mList.get(position).getStart()) + "s");

            // The icon and the enabled state switch together, so a disabled button is also visibly
            // grey.
            if (canRecording) {
                ((ViewHolder) holder).recordIv.setImageResource(R.drawable.ic_dubbing_1);
                ((ViewHolder) holder).recordIv.setEnabled(true);
            } else {
                ((ViewHolder) holder).recordIv.setImageResource(R.drawable.ic_dubbing_gray);
                ((ViewHolder) holder).recordIv.setEnabled(false);
            }

            // Score and play icons are visible only while their own view's tag equals "1". This
            // state lives on the views, not on the segment data, so a reused holder brings its
            // tags to whatever position it is bound to next.
            if (((ViewHolder) holder).scoreIv.getTag() != null && ((ViewHolder) holder).scoreIv.getTag().equals("1")) {
                ((ViewHolder) holder).scoreIv.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).scoreIv.setVisibility(View.GONE);
            }

            if (((ViewHolder) holder).playIv.getTag() != null && ((ViewHolder) holder).playIv.getTag().equals("1")) {
                ((ViewHolder) holder).playIv.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).playIv.setVisibility(View.GONE);
            }

            ((ViewHolder) holder).playIv.setOnClickListener(new View.OnClickListener() {
                // The cast requires mContext to be a DrawVideoRecordingActivity; any other context
                // throws ClassCastException on click.
                @Override
                public void onClick(View v) {
                    ((DrawVideoRecordingActivity) mContext).playSound(position);

                }
            });

            ((ViewHolder) holder).recordIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener registered, the record button does nothing. The listener
                    // receives the position together with the row's seek bar, play icon, score
                    // icon, score text and content text.
                    if (mOnItemListener != null) {
                        mOnItemListener.recording(((ViewHolder) holder).mSeekBar, position, ((ViewHolder) holder).playIv, ((ViewHolder) holder).scoreIv, ((ViewHolder) holder).scoreTv, ((ViewHolder) holder).contentTv);
                    }
                }
            });

        } else if (holder instanceof FootViewHolder) {
            ((FootViewHolder) holder).postTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DrawVideoRecordingActivity) mContext).postVoice();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot is reserved for the footer, so 5 segments give 6 items. A null list gives
        // zero items, with no footer either.
        return mList != null ? mList.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with 5 segments, position 5 gives 5 + 1 == 6 ==
        // getItemCount(), so FOOT_VIEW.
        return position + 1 == (getItemCount()) ? FOOT_VIEW : ITEM_TYPE;
    }

    public void setOnItemListener(OnItemClickListener mOnItemListener) {
        this.mOnItemListener = mOnItemListener;
    }

    public void setCanRecording(boolean canRecording) {
        this.canRecording = canRecording;
        // Rebinds all rows so every record button changes state at once.
        notifyDataSetChanged();
    }
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView scoreIv, playIv, recordIv;
        private SeekBar mSeekBar;
        private TextView indexTv, contentTv, pressTv, scoreTv;

        public ViewHolder(View itemView) {
            super(itemView);
            scoreIv = (ImageView) itemView.findViewById(R.id.score_iv);
            indexTv = (TextView) itemView.findViewById(R.id.index_tv);
            contentTv = (TextView) itemView.findViewById(R.id.content_tv);
            playIv = (ImageView) itemView.findViewById(R.id.play_iv);
            recordIv = (ImageView) itemView.findViewById(R.id.record_iv);
            mSeekBar = (SeekBar) itemView.findViewById(R.id.press_seekBar);
            pressTv = (TextView) itemView.findViewById(R.id.press_tv);
            scoreTv = (TextView) itemView.findViewById(R.id.score_tv);
        }

    }

    public class FootViewHolder extends RecyclerView.ViewHolder {
        public TextView postTv;

        public FootViewHolder(View itemView) {
            super(itemView);
            postTv = (TextView) itemView.findViewById(R.id.post_tv);
        }

    }


    /**
     * Callback for the record button, receiving the row position and the row views the handler can
     * update while recording.
     */
    public interface OnItemClickListener {
        void recording(SeekBar seekBar, int position, ImageView playIv, ImageView scoreIv, TextView scoreTv, TextView contentTv);
    }
}

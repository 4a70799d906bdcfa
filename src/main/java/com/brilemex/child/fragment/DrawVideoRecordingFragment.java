/*
 * Shows the segments of a draw video in a vertical list and ties list actions to the host
 * DrawVideoRecordingActivity, which plays the video. Tapping record on a row resets that row's
 * seek bar to the segment's length and hands the segment bounds and row views to the activity.
 * Every scroll state change pauses playback. Once scrolling settles, the first visible row's
 * segment becomes the play range and playback restarts. Row positions index mList, the adapter and
 * the activity calls alike, and the host must be a DrawVideoRecordingActivity.
 */
package com.brilemex.child.fragment;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.adapter.DrawVideoRecordingFragmentAdapter;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.lib.R;

import java.util.ArrayList;

/**
 * 录音Fragment
 */

public class DrawVideoRecordingFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private DrawVideoRecordingFragmentAdapter drawVideoRecordingFragmentAdapter;
    /**
     * Segment list from the passed details; a row's adapter position is its index here.
     */
    private ArrayList<ResultDrawVideoDetails.DrawVideoTimes> mList;
    private LinearLayout postLl;
    private TextView postTv;
    private ResultDrawVideoDetails mResultDrawVideoDetails;


    /**
     * Sets no arguments, so the caller must attach a bundle holding the details key before init
     * runs, because init reads getArguments() directly.
     */
    public static DrawVideoRecordingFragment newInstance() {
        return new DrawVideoRecordingFragment();
    }

    @Override
    public void init() {
        // The key is read exactly as spelled. If the details are absent, mList stays null and the
        // adapter is built with null.
        mResultDrawVideoDetails = (ResultDrawVideoDetails) getArguments().get("result_draw_video_detial");
        if (mResultDrawVideoDetails != null) {
            mList = (ArrayList<ResultDrawVideoDetails.DrawVideoTimes>) mResultDrawVideoDetails.getData().getDetail();
        }
        postLl = (LinearLayout) rootView.findViewById(R.id.post_ll);
        postTv = (TextView) rootView.findViewById(R.id.post_tv);
        postTv.setOnClickListener(this);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.resource_item_recyclerView);
        MyLinearLayoutManager lm = new MyLinearLayoutManager(activity);
        // Drags move the list at one fifth of finger travel: a 100 px drag scrolls 20 px.
        lm.setSpeedRatio(0.2);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lm);
        drawVideoRecordingFragmentAdapter = new DrawVideoRecordingFragmentAdapter(activity, mList);
        mRecyclerView.setAdapter(drawVideoRecordingFragmentAdapter);
        drawVideoRecordingFragmentAdapter.setOnItemListener(new DrawVideoRecordingFragmentAdapter.OnItemClickListener() {
            @Override
            public void recording(SeekBar seekBar, int position, ImageView playIv, ImageView scoreIv, TextView scoreTv, TextView content) {
                // Taps are ignored until the activity reports the video is prepared.
                if( ((DrawVideoRecordingActivity)activity).isPrepared) {
                    seekBar.setEnabled(false);
                    mRecyclerView.scrollToPosition(position);
                    mRecyclerView.scrollToPosition(position);
                    // The bar spans the segment's length, and progress 0 marks its start: start
                    // 3000, end 7500 gives max 4500.
                    seekBar.setMax(mList.get(position).getEnd() - mList.get(position).getStart());
                    seekBar.setProgress(0);
                    ((DrawVideoRecordingActivity)activity).setVideoPlayStartAndEndPosition(mList.get(position).getStart(), mList.get(position).getEnd());
                    ((DrawVideoRecordingActivity)activity).setUpdataRecordSeekBar(seekBar, position,playIv,scoreIv,scoreTv,content);
                }
            }
        });
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ((DrawVideoRecordingActivity)activity).videoPlayPause();
                // The pause above runs on every transition, including the one into idle, so
                // playback resumes only through this branch.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && ((DrawVideoRecordingActivity)activity).isPrepared) {
                    int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // Smooth-scrolls so the first visible row settles into place before its
                    // segment is played.
                    mRecyclerView.smoothScrollToPosition(position);
                    ((DrawVideoRecordingActivity)activity).setVideoPlayStartAndEndPosition(mList.get(position).getStart(), mList.get(position).getEnd());
                    ((DrawVideoRecordingActivity)activity).videoPlayStart();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Checks for the adapter because this may be called before init has created it.
     */
    public void setCanRecord(boolean canRecord) {
        if (drawVideoRecordingFragmentAdapter != null)
            drawVideoRecordingFragmentAdapter.setCanRecording(canRecord);
    }

    /**
     * Scales the scroll distance by speedRatio.
     */
    class MyLinearLayoutManager extends LinearLayoutManager {

        /**
         * At 1.0, scroll distances pass through unscaled.
         */
        private double speedRatio = 1.0;

        public MyLinearLayoutManager(Context context) {
            super(context);
        }

        public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // The requested distance is scaled and truncated toward zero: dx 7 at ratio 0.2 asks
            // for 1 px. If the amount consumed differs from dx, that amount is returned; otherwise
            // dx is returned.
            int scro = super.scrollHorizontallyBy((int) (dx * speedRatio), recycler, state);

            if (scro != dx) {
                return scro;
            }

            return dx;
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {

            // dy 50 at ratio 0.2 asks the layout for 10 px. If all 10 px are consumed, the full 50
            // is reported as used. At an edge, the smaller amount actually moved is returned, so
            // RecyclerView can tell that scrolling stopped.
            int scro = super.scrollVerticallyBy((int) (dy * speedRatio), recycler, state);

            if (scro != (int) (speedRatio * dy)) {
                return scro;
            }
            return dy;
        }

        /**
         * Takes effect on the next scroll call, so it must be set before the list is dragged.
         */
        public void setSpeedRatio(double speedRatio) {
            this.speedRatio = speedRatio;
        }
    }

    class MySmoothScroller extends LinearSmoothScroller {
        public MySmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return null;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return 0.2f;
        }
    }

    @Override
    public int getLayoutID() {
        // The layout must provide post_ll, post_tv and resource_item_recyclerView, because init
        // looks them up and uses them without checks.
        return R.layout.draw_video_recording_fragment;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.post_tv) {
        }
    }
}

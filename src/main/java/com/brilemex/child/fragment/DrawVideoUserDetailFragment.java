/*
 * Shows one user's dubbed drawing video: it loads the details from the API, fills in the avatar,
 * name, date and praise count, and hands the clip list to the adapter. The viewer can toggle
 * praise or open the recording screen. init reads the arguments, binds every view, then calls
 * getData, whose success callback writes to those views. Praise state lives in the static
 * praise_type, so all instances share it. A goodCount of -1 marks a count that did not parse, and
 * stops the local counter from changing. A tap updates the count before the server answers, but
 * the icon changes only on a non-null success.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.adapter.DrawVideoUserDetailAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

/**
 *  画中游配音用户视频展示 Fragment
 */
public class DrawVideoUserDetailFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "DrawVideoUserDetailFragment";

    private ResultDrawVideoDetails mResultDrawVideoDetails;
    private String dubbingId;
    /**
     * Parsed from dubbingId in init, or -1 when parsing fails; -1 stops praise requests from being
     * sent.
     */
    private int mDubbingId;         // 配音ID

    /**
     * Static, so every instance of this fragment reads and writes the same value; refreshZanStatus
     * and onClick both write it.
     */
    public static int praise_type;     // 0 没点赞 1 已赞

    /**
     * Only its first three entries are used, joined with hyphens into timeTv.
     */
    private int [] addTime;     // 日期
    /**
     * Set to -1 when praise_count does not parse, and onClick then leaves the shown count alone.
     */
    private int goodCount;      // 点赞数量

    // 界面控件
    private RecyclerView mRecyclerView;
    private DrawVideoUserDetailAdapter mAdapter;

    private LinearLayout goodLl;            // 点赞布局
    private TextView timeTv;
    private TextView dubbingTv;             // 配音
    private ImageView zanIv;                // 赞
    private TextView goodCountTv;           // 赞数
    private ImageView userIv;
    private TextView userNmeTv;

    public DrawVideoUserDetailFragment(){

    }

    public static DrawVideoUserDetailFragment newInstance() {
        return new DrawVideoUserDetailFragment();
    }

    @Override
    public void init() {

        // Requires arguments to be set before init runs, because a null getArguments() throws
        // here.
        mResultDrawVideoDetails = (ResultDrawVideoDetails) getArguments().get("result_draw_video_detial");
        dubbingId = (String) getArguments().get("draw_video_dubbing_id");

        try {
            // For example "42" gives 42, while "abc" or a null string throws, is caught, and
            // leaves -1.
            mDubbingId = Integer.valueOf(dubbingId);
        }catch (Exception e){
            e.printStackTrace();
            mDubbingId = -1;
        }

        mRecyclerView = (RecyclerView) c.findViewById(R.id.user_detail_item_recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(b);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(lm);

        mAdapter = new DrawVideoUserDetailAdapter(b);
        mAdapter.setOnItemPlayListener(new DrawVideoUserDetailAdapter.OnItemPlayListener() {
            @Override
            public void playSound(SeekBar playSeekBar,int position,ArrayList<ResultDrawVideoDetails.DrawVideoTimes> list) {
                // The seek bar range is the clip length: start 1000 and end 4500 give a max of
                // 3500. The cast below only works when b is a DrawVideoUserDetailActivity.
                playSeekBar.setMax(list.get(position).getEnd() - list.get(position).getStart());
                ((DrawVideoUserDetailActivity)b).setUpdataRecordSeekBar(playSeekBar,position,list);
            }
        });
        mRecyclerView.setAdapter(mAdapter);


        goodLl = (LinearLayout) c.findViewById(R.id.good_ll);
        goodLl.setOnClickListener(this);

        userIv = (ImageView) c.findViewById(R.id.user_iv);
        userNmeTv = (TextView) c.findViewById(R.id.user_name_tv);
        timeTv = (TextView) c.findViewById(R.id.time_tv);
        goodCountTv = (TextView) c.findViewById(R.id.good_count_tv);
        dubbingTv = (TextView) c.findViewById(R.id.bottom_dubbing_tv);
        dubbingTv.setOnClickListener(this);

        zanIv = (ImageView) c.findViewById(R.id.draw_video_zan_iv);

        // Runs last because the success callback writes to the views bound above.
        getData();
    }

    @Override
    public int getLayoutID() {
        return R.layout.draw_video_user_detial_fragment;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bottom_dubbing_tv){
            Intent intent = new Intent(b, DrawVideoRecordingActivity.class);
            // Sends the detail object from the arguments, not the one fetched in getData.
            intent.putExtra("key_draw_video_recording_info",mResultDrawVideoDetails);
            b.startActivity(intent);
        }else if(v.getId() == R.id.good_ll){
            // Flips praise locally before the request so the count changes at once: an unpraised
            // count of 5 shows 6, and a second tap shows 5 again.
            if(praise_type == 0){
                praise_type = 1;
                if(goodCount != -1){
                    goodCount ++;
                    goodCountTv.setText("" + goodCount);
                }
            }else if(praise_type == 1){
                praise_type = 0;
                if(goodCount != -1){
                    goodCount --;
                    goodCountTv.setText("" + goodCount);
                }
            }
            // With no valid id the local toggle still happens, but nothing is sent.
            if(mDubbingId != -1) {
                API.updateMediaShowDubZan(mDubbingId, praise_type, new CallBack<ResultBase>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        Log.v(TAG, "updateMediaShowDubZan prepare");
                    }

                    @Override
                    public void success(ResultBase t) {
                        // A null result is only logged. Otherwise praise_type is read when the
                        // response arrives, so a second tap made before it lands decides which
                        // icon and toast appear.
                        if (t == null) {
                            Log.v(TAG, "updateMediaShowDubZan success");
                        } else {
                            refreshZanStatus(praise_type);
                            if(praise_type == 1){
                                Utilities.showShortToast(b, "操作成功");
                            }else{
                                Utilities.showShortToast(b, "已取消点赞");
                            }
                        }
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                        Log.v(TAG, "updateMediaShowDubZan failure reason: + " + e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        Log.v(TAG, "updateMediaShowDubZan end");
                    }
                });
            }
        }
    }


    private void getData() {
        // 用户视频详情
        MyHandlerThread.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                API.getDrawVideoUserVideoInfo(Util.isKindergarten(b), dubbingId, new CallBack<ResultDrawVideoDetails>() {
                            @Override
                            public void prepare(String url, AjaxParams params) {

                            }

                            @Override
                            public void success(ResultDrawVideoDetails resultDrawVideoDetails) {


                                if (resultDrawVideoDetails != null) {
                                    updateUiByData(resultDrawVideoDetails);
                                    // is_praised sets both the shared praise state and the icon.
                                    // The count is parsed on its own and falls back to -1 on
                                    // failure.
                                    refreshZanStatus(Integer.valueOf(resultDrawVideoDetails.getData().getIs_praised()));
                                    try {
                                        goodCount = Integer.valueOf(resultDrawVideoDetails.getData().getPraise_count());
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        goodCount = -1;
                                    }
                                    // The adapter gets the whole result, and notifyDataSetChanged
                                    // redraws every row.
                                    if (mAdapter != null){
                                        mAdapter.setmList(resultDrawVideoDetails);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                }
                            }

                            @Override
                            public void failure(int retCode, AppException e) {

                            }

                            @Override
                            public void end() {

                            }
                        }
                );
            }
        }, 0);

    }

    // 更新用户头像、名称、日期、赞数等信息
    private void updateUiByData(ResultDrawVideoDetails resultDrawVideoDetails){

        ImageLoader.getInstance().displayImage(resultDrawVideoDetails.getData().getAvatar(), userIv, Utilities.getAvatarOptions(true));
        userNmeTv.setText(resultDrawVideoDetails.getData().getName());
        addTime = Utilities.getDateFromTimestamp(resultDrawVideoDetails.getData().getAdd_time());
        timeTv.setText(addTime[0] + "-" + addTime[1] + "-" + addTime[2]);
        // Shows the raw praise_count string even when it would not parse into goodCount.
        goodCountTv.setText(resultDrawVideoDetails.getData().getPraise_count());



    }

    /**
     * The parameter shadows the static field, hence the class-qualified assignment. Values other
     * than 0 or 1 are stored but leave the icon unchanged.
     */
    private void refreshZanStatus(int praise_type){
        DrawVideoUserDetailFragment.praise_type = praise_type;
        if(praise_type == 0){
            zanIv.setImageResource(R.drawable.ic_draw_video_good);
        }else if(praise_type == 1){
            zanIv.setImageResource(R.drawable.ic_tag_up_new_2_fill);
        }
    }

    /**
     * Forwards to the adapter, and does nothing if called before init has created it.
     */
    public void setCanPlay(boolean isCanPlay){
        if(mAdapter != null){
            mAdapter.setCanPlay(isCanPlay);
        }
    }

}

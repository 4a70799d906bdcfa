/*
 * Shows the details of one draw-video item read from the fragment arguments under
 * "result_draw_video_detial". init binds the views, builds two RecyclerView adapters over the
 * finish_list and the hot_list, then calls updataUiByData to fill in the title, the content, the
 * star level, the first three hot_list slots and the collection icon. onClick sends taps to one of
 * four actions: a collection request through API.handleDrawVideoCollection,
 * DrawVideoRecordingActivity, DrawVideoUserDetailActivity, or toggling the extra detail rows.
 * collection_type is shared by the click handler, the request callback and
 * refreshCollectionStatus, and hotLists is shared by slot filling and slot clicks, so their
 * indexes line up.
 */
package com.brilemex.child.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.DrawVideoDetailActivity;
import com.brilemex.child.activity.DrawVideoRecordingActivity;
import com.brilemex.child.activity.DrawVideoUserDetailActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.adapter.DrawVideoDoneAdapter;
import com.brilemex.child.adapter.DrawVideoGoodAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.fragment.base.BaseFragment;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class DrawVideoResourceDetailsFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "DrawVideoResourceDetailsFragment";
    private TextView titleTv,dubbingTv, shareTv,collectionTv,detialTv,morPersonDoneTv;
    private LinearLayout postLl,tinyiLl,videoCorrectLl,videoFromLl,collectLl,number1Ll,number2Ll,number3Ll;
    private ImageView number1Iv,number2Iv,number3Iv;
    private TextView number1Tv,number2Tv,number3Tv,personDoneNumberTv,PKWithMeTv;
    private ImageView moreDetailsIv,rankIv1,rankIv2,rankIv3,rankIv4,rankIv5,collectIv;
    private TextView postTv,tinyiTv,videoCorrectTv,videoFromTv;
    private TextView postTv1,tinyiTv1,videoCorrectTv1,videoFromTv1;
    /**
     * Starts true and is inverted on each tap of more_detail_iv, so the first tap makes the four
     * detail rows VISIBLE and the second hides them again.
     */
    private boolean mIsvideoDetialGone=true;
    private RecyclerView drawVideoDoneRecyclerView,goodRecyclerView;
    private DrawVideoDoneAdapter mDrawVideoDoneAdapter;
    private DrawVideoGoodAdapter mDrawVideoGoodAdapter;
    /**
     * Both lists are taken from the argument details in init and stay null when no details were
     * passed.
     */
    private List<ResultDrawVideoDetails.DrawVideoFinishCount> finishUserDetialList;
    private ArrayList<ResultDrawVideoDetails.DrawVideoHotList> hotLists;
    private ResultDrawVideoDetails mResultDrawVideoDetails;
    /**
     * Holds the collection state. In refreshCollectionStatus, 0 and 1 pick the two icons; the
     * click handler flips it before sending the request.
     */
    private int collection_type;
    /**
     * Parsed from the details' level in updataUiByData and passed to setRankStart.
     */
    private int level;
    /**
     * Re-parsed from getMsg_id on every collect tap and sent with the request.
     */
    private int msgId;

    /**
     * Returns a fragment with no arguments. init calls get on getArguments(), so a Bundle holding
     * result_draw_video_detial must be set before init runs, or the null Bundle throws
     * NullPointerException.
     */
    public static DrawVideoResourceDetailsFragment newInstance(){
        return new DrawVideoResourceDetailsFragment();
    }

    @Override
    public void init() {
        // A missing key yields null, and the check below then skips the list extraction; any other
        // non-null type under that key fails the cast.
        mResultDrawVideoDetails = (ResultDrawVideoDetails) getArguments().get("result_draw_video_detial");
        if(mResultDrawVideoDetails!=null){
            finishUserDetialList = mResultDrawVideoDetails.getData().getFinish_list();
            // The cast to ArrayList throws ClassCastException if getHot_list returns a List of
            // another class.
            hotLists = (ArrayList<ResultDrawVideoDetails.DrawVideoHotList>) mResultDrawVideoDetails.getData().getHot_list();
        }
        drawVideoDoneRecyclerView = (RecyclerView)c.findViewById(R.id.my_recyclerView);
        // The adapter gets the same list object held in finishUserDetialList, together with the
        // whole details object.
        mDrawVideoDoneAdapter = new DrawVideoDoneAdapter(b,(ArrayList<ResultDrawVideoDetails.DrawVideoFinishCount>)finishUserDetialList,mResultDrawVideoDetails);
        LinearLayoutManager lm = new LinearLayoutManager(b);
        // HORIZONTAL makes the finished-users row scroll sideways; the hot list below uses
        // VERTICAL.
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        drawVideoDoneRecyclerView.setLayoutManager(lm);
        drawVideoDoneRecyclerView.setAdapter(mDrawVideoDoneAdapter);

        goodRecyclerView = (RecyclerView)c.findViewById(R.id.draw_video_good_recyclerView);
        mDrawVideoGoodAdapter = new DrawVideoGoodAdapter(b,hotLists,mResultDrawVideoDetails);
        LinearLayoutManager lm1 = new LinearLayoutManager(b);
        lm1.setOrientation(LinearLayoutManager.VERTICAL);
        goodRecyclerView.setAdapter(mDrawVideoGoodAdapter);
        goodRecyclerView.setLayoutManager(lm1);

        postLl = (LinearLayout) c.findViewById(R.id.post_ll);
        tinyiLl = (LinearLayout) c.findViewById(R.id.tingyi_ll);
        videoCorrectLl = (LinearLayout) c.findViewById(R.id.correct_ll);
        videoFromLl =(LinearLayout)c.findViewById(R.id.from_ll);
        moreDetailsIv = (ImageView)c.findViewById(R.id.more_detail_iv);
        // Click listeners are set here and on morPersonDoneTv, PKWithMeTv, dubbingTv, the three
        // slot layouts and collectLl; those registrations decide which views reach onClick.
        moreDetailsIv.setOnClickListener(this);
        rankIv5 = (ImageView)c.findViewById(R.id.rank_5_iv);
        rankIv4 = (ImageView)c.findViewById(R.id.rank_4_iv);
        rankIv3 = (ImageView)c.findViewById(R.id.rank_3_iv);
        rankIv2 = (ImageView)c.findViewById(R.id.rank_2_iv);
        rankIv1 = (ImageView)c.findViewById(R.id.rank_1_iv);
        titleTv =(TextView) c.findViewById(R.id.video_title_tv);
        detialTv = (TextView)c.findViewById(R.id.video_detail_tv);
        postTv = (TextView)c.findViewById(R.id.video_post_tv);
        tinyiTv = (TextView)c.findViewById(R.id.video_tingyi_tv);
        videoCorrectTv =(TextView) c.findViewById(R.id.video_shenjiao_tv);
        videoFromTv = (TextView)c.findViewById(R.id.video_from_tv);
        postTv1 = (TextView)c.findViewById(R.id.video_post_tv1);
        tinyiTv1 = (TextView)c.findViewById(R.id.video_tingyi_tv1);
        videoCorrectTv1 =(TextView) c.findViewById(R.id.video_shenjiao_tv1);
        videoFromTv1 = (TextView)c.findViewById(R.id.video_from_tv1);

        personDoneNumberTv = (TextView)c.findViewById(R.id.person_number_tv);
        morPersonDoneTv =(TextView)c.findViewById(R.id.more_draw_video_done_tv);
        morPersonDoneTv.setOnClickListener(this);
        PKWithMeTv = (TextView)c.findViewById(R.id.draw_video_pk_tv);
        PKWithMeTv.setOnClickListener(this);
        collectionTv = (TextView)c.findViewById(R.id.bottom_collection_tv);
        shareTv = (TextView)c.findViewById(R.id.bottom_share_tv);
        dubbingTv = (TextView)c.findViewById(R.id.bottom_dubbing_tv);
        dubbingTv.setOnClickListener(this);
        number1Iv = (ImageView)c.findViewById(R.id.number1_iv);
        number2Iv = (ImageView)c.findViewById(R.id.number2_iv);
        number3Iv = (ImageView)c.findViewById(R.id.number3_iv);
        number1Tv = (TextView)c.findViewById(R.id.number_one_tv);
        number2Tv = (TextView)c.findViewById(R.id.number_two_tv);
        number3Tv = (TextView)c.findViewById(R.id.number_three_tv);
        number1Ll = (LinearLayout)c.findViewById(R.id.ll_middle);
        number1Ll.setOnClickListener(this);
        number2Ll = (LinearLayout)c.findViewById(R.id.ll_number2);
        number2Ll.setOnClickListener(this);
        number3Ll = (LinearLayout)c.findViewById(R.id.ll_number3);
        number3Ll.setOnClickListener(this);
        collectLl = (LinearLayout)c.findViewById(R.id.draw_video_collect_ll);
        collectLl.setOnClickListener(this);
        collectIv = (ImageView) c.findViewById(R.id.draw_video_collect_iv);

        // Runs last because it writes into the views looked up above; with null details it changes
        // nothing.
        updataUiByData(mResultDrawVideoDetails);
    }

    @Override
    public int getLayoutID() {
        return R.layout.draw_video_resouuces_details_fragment;
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the tapped view's ID in turn; an ID that matches none has no
        // effect.
        if(v.getId()==R.id.more_detail_iv){
            showOrHideVideoDetial();
        }else if(v.getId()==R.id.more_draw_video_done_tv){

        }else if(v.getId()==R.id.draw_video_collect_ll){
            //收藏
            if(collection_type==1){
                // The flip happens before the request, so the success callback can pass the new
                // state to refreshCollectionStatus and choose the toast text.
                collection_type = 0;
            }else{
                collection_type = 1;
            }
            try {
                // A null mResultDrawVideoDetails, or a msg_id that Integer.valueOf cannot parse,
                // throws here before any request is made and ends in the catch below.
                msgId = Integer.valueOf(mResultDrawVideoDetails.getData().getMsg_id());
                API.handleDrawVideoCollection("2",msgId,new CallBack<ResultBase>(){
                    @Override
                    public void prepare(String url, AjaxParams params) {
                        Log.v(TAG, "handleDubCollection prepare");
                    }

                    @Override
                    public void success(ResultBase t) {
                        // A null result only logs; the icon is redrawn only for a non-null result.
                        if (t == null) {
                            Log.v(TAG, "handleDubCollection success");
                        } else {
                            // Stores collection_type again and swaps the icon: 1 shows
                            // mine_collection and 0 shows ic_draw_video_collect; the toast below
                            // is chosen from the same value.
                            refreshCollectionStatus(collection_type);
                            if(collection_type==1) {
                                Utilities.showShortToast(b, "操作成功");
                            }else{
                                Utilities.showShortToast(b, "已取消收藏");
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
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if(v.getId()==R.id.bottom_dubbing_tv){
            //去配音
            if(mResultDrawVideoDetails!=null){
                // The dubbing button and the PK button both open the same recording screen with
                // the same extras.
                goToRecordingActivity(mResultDrawVideoDetails);
            }
        }else if(v.getId()==R.id.draw_video_pk_tv){
            //PK
            if(mResultDrawVideoDetails!=null){
                goToRecordingActivity(mResultDrawVideoDetails);
            }
        }else if(v.getId()==R.id.bottom_share_tv){
            //分享
            shareResource(mResultDrawVideoDetails);
        }else if(v.getId()==R.id.ll_middle){
            // Slots 0, 1 and 2 match the first three hot_list entries shown in updataUiByData. An
            // empty slot opens nothing.
            if(mResultDrawVideoDetails!=null && hotLists.size()>0){
                // The size check keeps get(0) in range inside getDataToUserVideoDetailActivity,
                // which reads the hot_list again from the details object.
                getDataToUserVideoDetailActivity(mResultDrawVideoDetails,0);
            }
        }else if(v.getId()==R.id.ll_number2){
            if(mResultDrawVideoDetails!=null && hotLists.size()>1){
                getDataToUserVideoDetailActivity(mResultDrawVideoDetails,1);
            }
        }else if(v.getId()==R.id.ll_number3){
            if(mResultDrawVideoDetails!=null && hotLists.size()>2){
                getDataToUserVideoDetailActivity(mResultDrawVideoDetails,2);
            }
        }
    }

    /**
     * Opens DrawVideoUserDetailActivity for one hot_list entry and passes the whole details object
     * plus that entry's dubbing_id. position must be below the hot_list size, or get throws
     * IndexOutOfBoundsException.
     */
    private void getDataToUserVideoDetailActivity(ResultDrawVideoDetails resultDrawVideoDetails,int position) {
        Intent intent = new Intent(b, DrawVideoUserDetailActivity.class);
        intent.putExtra("key_draw_video_recording_info",resultDrawVideoDetails);
        intent.putExtra("draw_video_dubbing_id",resultDrawVideoDetails.getData().getHot_list().get(position).getDubbing_id());
        b.startActivity(intent);
    }

    /**
     * Copies the details into the views once, at the end of init; a null argument leaves every
     * view as the layout defined it.
     */
    private void updataUiByData(ResultDrawVideoDetails resultDrawVideoDetails) {
        if(resultDrawVideoDetails!=null){
            // For example, level 2 lights rankIv5 and rankIv4 and greys the other three.
            level = Integer.valueOf(resultDrawVideoDetails.getData().getLevel());
            setRankStart(level);
            titleTv.setText(resultDrawVideoDetails.getData().getTitle());
            detialTv.setText(resultDrawVideoDetails.getData().getContent());
            // Wraps finish_count in fixed text on both sides to form the completion sentence.
            personDoneNumberTv.setText("共有"+resultDrawVideoDetails.getData().getFinish_count()+"人完成配音");
            // Fills only as many of the three slots as there are hot_list entries.
            if(hotLists.size()>0){
                // Each slot loads its avatar through the shared ImageLoader with
                // Utilities.getAvatarOptions(true). With two hot_list entries, slots 1 and 2 are
                // filled and slot 3 keeps its layout defaults.
                ImageLoader.getInstance().displayImage(hotLists.get(0).getAvatar(),number1Iv, Utilities.getAvatarOptions(true));
                number1Tv.setText(hotLists.get(0).getName());
            }
            if(hotLists.size()>1){
                ImageLoader.getInstance().displayImage(hotLists.get(1).getAvatar(),number2Iv, Utilities.getAvatarOptions(true));
                number2Tv.setText(hotLists.get(1).getName());
            }
            if(hotLists.size()>2){
                ImageLoader.getInstance().displayImage(hotLists.get(2).getAvatar(),number3Iv, Utilities.getAvatarOptions(true));
                number3Tv.setText(hotLists.get(2).getName());
            }
            // Sets collection_type to the server's collection_exist, so the first collect tap
            // flips from that value.
            refreshCollectionStatus(resultDrawVideoDetails.getData().getCollection_exist());
        }
    }

    /**
     * Shows or hides the post, tingyi, correct and from rows together, choosing the direction from
     * mIsvideoDetialGone.
     */
    private void showOrHideVideoDetial() {
        if(mIsvideoDetialGone){
            postLl.setVisibility(View.VISIBLE);
            tinyiLl.setVisibility(View.VISIBLE);
            videoCorrectLl.setVisibility(View.VISIBLE);
            videoFromLl.setVisibility(View.VISIBLE);
            // The ternary equals !mIsvideoDetialGone, so after the rows are shown the flag becomes
            // false.
            mIsvideoDetialGone = mIsvideoDetialGone?false:true;
        }else {
            postLl.setVisibility(View.GONE);
            tinyiLl.setVisibility(View.GONE);
            videoCorrectLl.setVisibility(View.GONE);
            videoFromLl.setVisibility(View.GONE);
            mIsvideoDetialGone = mIsvideoDetialGone?false:true;
        }
    }

    /**
     * Opens DrawVideoRecordingActivity with the msg_id and the whole details object under
     * key_draw_video_recording_info.
     */
    private void goToRecordingActivity(ResultDrawVideoDetails resultDrawVideoDetails) {
        Intent intent = new Intent(b, DrawVideoRecordingActivity.class);
        // msg_id is read through a cast to DrawVideoDetailActivity, not from the details object,
        // and the cast throws ClassCastException for any other type.
        intent.putExtra("msg_id",((DrawVideoDetailActivity)b).getMsgId());
        intent.putExtra("key_draw_video_recording_info",resultDrawVideoDetails);
        b.startActivity(intent);
    }

    /**
     * Lights stars from rankIv5 downward: level n sets n icons to mine_collection and the rest to
     * draw_video_level_gray. For example, level 3 lights rankIv5, rankIv4 and rankIv3 and greys
     * rankIv2 and rankIv1. Levels outside 1 to 5 match no case and leave every icon unchanged.
     */
    private void setRankStart(int level) {
        switch (level){
            case 1:
                rankIv5.setImageResource(R.drawable.mine_collection);
                rankIv4.setImageResource(R.drawable.draw_video_level_gray);
                rankIv3.setImageResource(R.drawable.draw_video_level_gray);
                rankIv2.setImageResource(R.drawable.draw_video_level_gray);
                rankIv1.setImageResource(R.drawable.draw_video_level_gray);
                break;
            case 2:
                rankIv5.setImageResource(R.drawable.mine_collection);
                rankIv4.setImageResource(R.drawable.mine_collection);
                rankIv3.setImageResource(R.drawable.draw_video_level_gray);
                rankIv2.setImageResource(R.drawable.draw_video_level_gray);
                rankIv1.setImageResource(R.drawable.draw_video_level_gray);
                break;
            case 3:
                rankIv5.setImageResource(R.drawable.mine_collection);
                rankIv4.setImageResource(R.drawable.mine_collection);
                rankIv3.setImageResource(R.drawable.mine_collection);
                rankIv2.setImageResource(R.drawable.draw_video_level_gray);
                rankIv1.setImageResource(R.drawable.draw_video_level_gray);
                break;
            case 4:
                rankIv5.setImageResource(R.drawable.mine_collection);
                rankIv4.setImageResource(R.drawable.mine_collection);
                rankIv3.setImageResource(R.drawable.mine_collection);
                rankIv2.setImageResource(R.drawable.mine_collection);
                rankIv1.setImageResource(R.drawable.draw_video_level_gray);
                break;
            case 5:
                rankIv5.setImageResource(R.drawable.mine_collection);
                rankIv4.setImageResource(R.drawable.mine_collection);
                rankIv3.setImageResource(R.drawable.mine_collection);
                rankIv2.setImageResource(R.drawable.mine_collection);
                rankIv1.setImageResource(R.drawable.mine_collection);
                break;
        }
    }
    /**
     * Stores status in collection_type even when it is neither 0 nor 1, and such values leave the
     * icon unchanged.
     */
    private void refreshCollectionStatus(int status){
        collection_type = status;
        if(status == 0){
            collectIv.setImageResource(R.drawable.ic_draw_video_collect);
        }else if(status == 1){
            collectIv.setImageResource(R.drawable.mine_collection);
        }
    }
    private void shareResource(ResultDrawVideoDetails resultDrawVideoDetails) {
        // The share link ends with the raw msg_id; a null getData() throws NullPointerException
        // here before the intent is built.
        String mShareUrl = "http://shop.example/mobile/dubbing_show.php?id=" + resultDrawVideoDetails.getData().getMsg_id();

        Intent intent = new Intent(b, AlertShareActivity.class);
        // Util.nullAsNil guards the content and the title placed in the extras; the title also
        // gets a fixed prefix.
        intent.putExtra("ShareContent", Util.nullAsNil(resultDrawVideoDetails.getData().getContent()));
        intent.putExtra("ShareTitle", "分享一个视频配音：" + Util.nullAsNil(resultDrawVideoDetails.getData().getTitle()));
        intent.putExtra("ShareUrl", mShareUrl);
        b.startActivity(intent);
    }
}

/*
 * Lets the user pick one of eight gifts to send for the work given by the "msg_id" extra, shown
 * over a translucent black background with the header hidden. onCreate reads the extras, then
 * wires every gift tile and the quit label to onClick, which maps the tapped tile to a gift code
 * from 1 to 8. Before calling API.sendGiftInMediaShow, onClick asks isAlreadySendGift, which looks
 * in the cached gift info for this message for an entry under the current user's name; a match
 * stops the request with a toast. On a successful send the activity returns RESULT_OK and
 * finishes.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultGiftInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 优秀作品赠送小礼物
 */
public class SendGiftActivity extends NewBaseActivity implements View.OnClickListener {
    private static final String TAG = "childedu.SendGiftActivity";
    private Context mContext;
    /**
     * Read from the "msg_id" extra, 0 when absent; it is sent with the request and is also the
     * suffix of the cache key checked in isAlreadySendGift.
     */
    private int mMsgId; // 消息ID
    /**
     * Read from the "dubbing_id" extra with default 0 and passed to the request unchanged.
     */
    private int isDubbing; // 是否是配音秀，给接口使用

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_send_gift;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root layout gets a translucent black background so the screen behind shows through.
        findViewById(R.id.base_ancestor_rl).setBackgroundColor(getResources().getColor(R.color.black_translucent));
        setHeaderAreaGone();

        mContext = this;
        // Extras are read before listeners are attached, so mMsgId and isDubbing are set before
        // any click can reach onClick.
        getIntentValues();
        addListener();
    }

    private void getIntentValues() {
        mMsgId = getIntent().getIntExtra("msg_id", 0);
        isDubbing = getIntent().getIntExtra("dubbing_id", 0);
    }

    private void addListener() {
        findViewById(R.id.send_gift_quit_tv).setOnClickListener(this);
        findViewById(R.id.send_gift_red_apple_rl).setOnClickListener(this);
        findViewById(R.id.send_gift_red_five_star_rl).setOnClickListener(this);
        findViewById(R.id.send_gift_small_red_flower_rl).setOnClickListener(this);
        findViewById(R.id.send_gift_small_diploma_rl).setOnClickListener(this);
        findViewById(R.id.send_gift_magic_wand_rl).setOnClickListener(this);
        findViewById(R.id.send_gift_energy_ball_rl).setOnClickListener(this);
        findViewById(R.id.send_gift_golden_crown_rl).setOnClickListener(this);
        findViewById(R.id.send_gift_blue_diamond_rl).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.send_gift_quit_tv) {
            finish();
        } else {
            // Defaults to 1, so a clicked view that matches none of the ids below sends the red
            // apple code.
            int giftCode = 1;

            // Each tile maps to a fixed code; for example the magic wand tile gives 5, and
            // isAlreadySendGift uses the same numbering to pick its list.
            if (view.getId() == R.id.send_gift_red_apple_rl) {
                giftCode = 1;
            } else if (view.getId() == R.id.send_gift_red_five_star_rl) {
                giftCode = 2;
            } else if (view.getId() == R.id.send_gift_small_red_flower_rl) {
                giftCode = 3;
            } else if (view.getId() == R.id.send_gift_small_diploma_rl) {
                giftCode = 4;
            } else if (view.getId() == R.id.send_gift_magic_wand_rl) {
                giftCode = 5;
            } else if (view.getId() == R.id.send_gift_energy_ball_rl) {
                giftCode = 6;
            } else if (view.getId() == R.id.send_gift_golden_crown_rl) {
                giftCode = 7;
            } else if (view.getId() == R.id.send_gift_blue_diamond_rl) {
                giftCode = 8;
            }

            // This check only sees the local cache; when no cached entry exists it returns false
            // and the request goes to the server.
            if (isAlreadySendGift(giftCode)) {
                Utilities.showShortToast(mContext, "您已送过礼，不能重复送礼");
            } else {
                int utype = Utilities.getUtypeInSchool(mContext);

                API.sendGiftInMediaShow(utype, mMsgId, giftCode, isDubbing, new CallBack<ResultBase>() {

                    @Override
                    public void prepare(String method, AjaxParams params) {
                        // The progress dialog shown here is removed in end().
                        showCancelableLoadingProgress();
                    }

                    @Override
                    public void success(ResultBase t) {
                        com.brilemex.child.sdk.Log.i(TAG, "sendGift success");

                        Utilities.showShortToast(mContext, R.string.operation_succeed);
                        // RESULT_OK tells the calling screen that a gift was sent.
                        setResult(Activity.RESULT_OK); // 回传RESULT_OK
                        finish();
                    }

                    @Override
                    public void failure(int errorNo, AppException e) {
                        com.brilemex.child.sdk.Log.e(TAG, "sendGift failure, code = " + e.getCode() + "; errormsg = " + e.getErrorMessage());
                        // On failure the activity stays open, so the user can try again or pick
                        // another gift.
                        Utilities.showShortToast(mContext, e.getErrorMessage());
                    }

                    @Override
                    public void end() {
                        dismissLoadingProgress();
                    }
                });
            }
        }
    }

    /**
     * 当前用户是否已经对该作品送过这种礼物
     * 根据缓存的礼物数据判断
     */
    private boolean isAlreadySendGift(int giftCode) {
        // Returns false whenever the cache read fails, holds no data, the chosen list is empty, or
        // no user name can be found.
        boolean isSent = false;

        ResultGiftInfo ret = null;
        try {
            // The cached object is keyed by message id, e.g. message 42 reads
            // "cache_key_media_show_gift_info_42"; a failed read or cast is printed and treated as
            // no cache.
            ret = (ResultGiftInfo) ApplicationHolder.getInstance().getACache().getAsObject("cache_key_media_show_gift_info_" + mMsgId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ret != null && ret.getData() != null) {
            ResultGiftInfo.Gift gifts = ret.getData();
            // Stays null for a code outside 1 to 8, which makes the method return false.
            List<ResultGiftInfo.Gift.GiftInfo> gift_code_list = null;

            if (giftCode == 1) { // 小红苹果
                gift_code_list = gifts.getGift_code1();
            } else if (giftCode == 2) { // 大红五角星
                gift_code_list = gifts.getGift_code2();
            } else if (giftCode == 3) { // 小红花
                gift_code_list = gifts.getGift_code3();
            } else if (giftCode == 4) { // 小证书
                gift_code_list = gifts.getGift_code4();
            } else if (giftCode == 5) { // 魔法棒
                gift_code_list = gifts.getGift_code5();
            } else if (giftCode == 6) { // 能量球
                gift_code_list = gifts.getGift_code6();
            } else if (giftCode == 7) { // 金王冠
                gift_code_list = gifts.getGift_code7();
            } else if (giftCode == 8) { // 蓝宝石
                gift_code_list = gifts.getGift_code8();
            }

            // 再判断是否已送过
            if (gift_code_list != null && gift_code_list.size() != 0) {
                RegInfo me = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());

                // The name is taken first from the "username" field of the stored account JSON; a
                // missing account or a parse error leaves it empty.
                String myUserName = "";
                try {
                    String accountJson = Utilities.getAccountFromSharedPreferences(mContext);
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(accountJson);
                    myUserName = jsonObject.getString("username");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Falls back to the stored member info's username only when the account JSON gave
                // nothing.
                if (me != null && Util.isNullOrNil(myUserName)) {
                    myUserName = me.username;
                }

                // With no name at all nothing can match, so the gift is reported as not yet sent.
                if (!Util.isNullOrNil(myUserName)) {
                    for (int i = 0; i < gift_code_list.size(); i++) {
                        ResultGiftInfo.Gift.GiftInfo giftInfo = gift_code_list.get(i);
                        // nullAsNil keeps an entry with a null user name from throwing; the loop
                        // stops at the first match.
                        if (giftInfo != null && Util.nullAsNil(giftInfo.getUser_name()).equals(myUserName)) {
                            isSent = true;
                            break;
                        }
                    }
                }
            }
        }

        return isSent;
    }

}

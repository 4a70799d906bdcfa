/*
 * Lets the user pick a limit, stored as a long under "preference_video_play_max_amount_key"
 * through Utilities' account preference helpers. The choices are unlimited, 3, 5, 10 or a custom
 * count typed in a text field and adjusted with plus and minus buttons. initView restores the
 * stored choice into mAmount and the checkbox list; onClick updates mAmount and checks a single
 * box per tap; the header save button writes mAmount back and finishes. Unlimited is stored as
 * Integer.MAX_VALUE, and a stored 0 is also shown as unlimited.
 */
package com.brilemex.child.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.ArrayList;
import java.util.List;

public class EyeProtectModeSettingActivity extends NewBaseActivity implements View.OnClickListener {

    private static final String TAG = "childedu.EyeProtectModeSettingActivity";

    private RelativeLayout mUnlimitRL;
    private RelativeLayout mLimit3RL;
    private RelativeLayout mLimit5RL;
    private RelativeLayout mLimit10RL;
    private RelativeLayout mSelfDefinitionRL;

    private CheckBox mUnlimitCb;
    private CheckBox mLimit3Cb;
    private CheckBox mLimit5Cb;
    private CheckBox mLimit10Cb;
    private CheckBox mSelfDefinitionCb;

    private EditText mAmountEt;
    private ImageView mAddNumberIv;
    private ImageView mSubtractAmountIv;

    /**
     * Order matters: setChecked indices 0 to 4 map to unlimited, 3, 5, 10 and custom, in the order
     * they are added in initView.
     */
    private List<CheckBox> mCheckBoxList;

    /**
     * Current selection: Integer.MAX_VALUE for unlimited, otherwise a count. The plus and minus
     * buttons keep it between 1 and 99, but typed text is not bounded.
     */
    private int mAmount;
    private Context mContext;

    /**
     * Upper bound checked only by the plus button; values typed into the field are saved without
     * this check.
     */
    private static final int MAX_AMOUNT_SELETED = 99;
    @Override
    protected int getContainerLayout(){
        return R.layout.activity_eye_protect_mode_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.eye_protect_mode);
        setHeaderRightButton(R.string.save, 0, this);
        initView();
        addListener();
    }

    private void initView(){
        mUnlimitRL = (RelativeLayout) findViewById(R.id.eye_protect_mode_setting_unlimit_rl);
        mLimit3RL = (RelativeLayout) findViewById(R.id.eye_protect_mode_setting_limit_3_rl);
        mLimit5RL = (RelativeLayout) findViewById(R.id.eye_protect_mode_setting_limit_5_rl);
        mLimit10RL = (RelativeLayout) findViewById(R.id.eye_protect_mode_setting_limit_10_rl);
        mSelfDefinitionRL = (RelativeLayout) findViewById(R.id.eye_protect_mode_setting_self_definition_rl);

        mUnlimitCb = (CheckBox) findViewById(R.id.eye_protect_mode_unlimit_cb);
        mLimit3Cb = (CheckBox) findViewById(R.id.eye_protect_mode_limit_3_cb);
        mLimit5Cb = (CheckBox) findViewById(R.id.eye_protect_mode_limit_5_cb);
        mLimit10Cb = (CheckBox) findViewById(R.id.eye_protect_mode_limit_10_cb);
        mSelfDefinitionCb = (CheckBox) findViewById(R.id.eye_protect_mode_self_definition_cb);

        mAddNumberIv = (ImageView) findViewById(R.id.eye_protect_mode_add_iv);
        mSubtractAmountIv = (ImageView) findViewById(R.id.eye_protect_mode_subtract_iv);
        mAmountEt = (EditText) findViewById(R.id.eye_protect_mode_amount_et);

        mCheckBoxList = new ArrayList<CheckBox>();
        mCheckBoxList.add(mUnlimitCb);
        mCheckBoxList.add(mLimit3Cb);
        mCheckBoxList.add(mLimit5Cb);
        mCheckBoxList.add(mLimit10Cb);
        mCheckBoxList.add(mSelfDefinitionCb);

        // mAmount starts from the field's layout text and is then set from the stored value.
        mAmount = Integer.valueOf(mAmountEt.getText().toString());
        // Before this line, Integer.valueOf throws NumberFormatException if the layout's initial
        // field text is not an integer.
        long lastAmount = Utilities.getLongFromAccountSharedPreferences(mContext, "preference_video_play_max_amount_key");
        // Both 0 and Integer.MAX_VALUE select unlimited, so saving 0 is indistinguishable from
        // saving unlimited.
        if(lastAmount == Integer.MAX_VALUE || lastAmount == 0){
            mAmount = Integer.MAX_VALUE;
            setChecked(0);
        }else if(lastAmount == 3){
            mAmount = 3;
            setChecked(1);
        }else if(lastAmount == 5){
            mAmount = 5;
            setChecked(2);
        }else if(lastAmount == 10){
            mAmount = 10;
            setChecked(3);
        }else{
            // For a stored custom value such as 7, the field shows 7 but mAmount keeps the
            // layout's initial value. Save re-reads the field while custom is checked, so 7 is
            // still what gets written.
            setChecked(4);
            mAmountEt.setText(lastAmount + "");
        }
    }

    private void addListener(){
        mUnlimitRL.setOnClickListener(this);
        mLimit3RL.setOnClickListener(this);
        mLimit5RL.setOnClickListener(this);
        mLimit10RL.setOnClickListener(this);
        mSelfDefinitionRL.setOnClickListener(this);
        mAddNumberIv.setOnClickListener(this);
        mSubtractAmountIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if(vid == R.id.eye_protect_mode_setting_unlimit_rl){
            //无限制
            mAmount = Integer.MAX_VALUE;
            setChecked(0);
        }else if(vid == R.id.eye_protect_mode_setting_limit_3_rl){
            //限制3次
            mAmount = 3;
            setChecked(1);
        }else if(vid == R.id.eye_protect_mode_setting_limit_5_rl){
            //限制5次
            mAmount = 5;
            setChecked(2);
        }else if(vid == R.id.eye_protect_mode_setting_limit_10_rl){
            //限制10次
            mAmount = 10;
            setChecked(3);
        }else if(vid == R.id.eye_protect_mode_setting_self_definition_rl){
            //自定义
            readAmount();
            setChecked(4);
        }else if(vid == R.id.eye_protect_mode_add_iv){
            // Plus and minus force the custom box on first, then re-read the field and step only
            // if it parses. Example: the field shows 99, plus reads 99, and 100 exceeds
            // MAX_AMOUNT_SELETED, so it stays 99; at 1, minus leaves 1.
            setChecked(4);
            if(readAmount() && mAmount + 1 <= MAX_AMOUNT_SELETED) {
                mAmount = mAmount + 1;
                mAmountEt.setText(mAmount + "");
            }
        }else if(vid == R.id.eye_protect_mode_subtract_iv){
            setChecked(4);
            if(readAmount() && mAmount - 1 >= 1) {
                mAmount = mAmount - 1;
                mAmountEt.setText(mAmount + "");
            }
        }else if(vid == R.id.header_common_right_btn){
            // Saves mAmount as last set by onClick or initView, re-reading the field when custom is checked.
            if(mSelfDefinitionCb.isChecked()){
                readAmount();
            }
            // If the custom field fails to parse, readAmount leaves mAmount unchanged, so the last
            // valid selection is saved instead.
            Utilities.saveLongToAccountSharedPreferences(mContext, "preference_video_play_max_amount_key", mAmount);
            Utilities.showShortToast(mContext, R.string.save_success);
            finish();
        }
    }

    /**
     * Parses the field into mAmount and returns true. Empty or non-numeric text returns false and
     * leaves mAmount untouched; zero and negative numbers parse and are accepted.
     */
    private boolean readAmount(){
        try {
            mAmount = Integer.valueOf(mAmountEt.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Unchecks every box, then checks the one at index. A null list or an out-of-range index
     * changes nothing, leaving the previous checks in place.
     */
    private void setChecked(int index){
        if(mCheckBoxList != null)
        if(index >= 0 && index < mCheckBoxList.size()){
            for (int i = 0; i < mCheckBoxList.size(); i ++){
                mCheckBoxList.get(i).setChecked(false);
            }
            mCheckBoxList.get(index).setChecked(true);
        }
    }

}

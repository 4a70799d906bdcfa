/*
 * Collects feedback text under one of four categories, shown as text views with checkbox icons,
 * and acts on it when the header button is pressed. mCurrentIndex holds the selected category:
 * each category listener updates it before calling cleanCheckBoxStatus, which uses it to clear the
 * other three icons and choose the input hint. For suggest, ask and complain, the text is sent
 * through SettingBusiness.sendFeedBack. In the bug category, the text instead opens a web page,
 * switches Log.mIsWriteLogToFile, or names a crash-log date whose file is offered through a share
 * chooser.
 */
package com.brilemex.child.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.business.SettingBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.util.LogUtil;

import java.io.File;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "childedu.FeedbackActivity";

    private Context mContext;
	private SettingBusiness mSettingBusiness;

    /**
     * Category codes 1 to 4; the send path passes the current code as a decimal string, so
     * complain (3) becomes "3".
     */
    private static final int CB_INDEX_Suggest = 1;
    private static final int CB_INDEX_Ask = 2;
    private static final int CB_INDEX_Complain = 3;
    private static final int CB_INDEX_Bug = 4;
    /**
     * Starts at suggest, matching the initial setCheckboxStatus(mSuggestTv) call; it changes only
     * through the four category listeners.
     */
    private int mCurrentIndex = CB_INDEX_Suggest;

    private EditText mInputEt;
	private Button mRightBtn;

    private TextView mSuggestTv;
    private TextView mAskTv;
    private TextView mComplainTv;
    private TextView mBugTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);

        mContext = this;
        mSettingBusiness = new SettingBusiness(this);

        mInputEt = (EditText)findViewById(R.id.et_feedback);
        mRightBtn = (Button)findViewById(R.id.btn_feedback_right);

        mSuggestTv = (TextView)findViewById(R.id.checkbox_feedback_suggest);
        mAskTv = (TextView)findViewById(R.id.checkbox_feedback_ask);
        mComplainTv = (TextView)findViewById(R.id.checkbox_feedback_complain);
        mBugTv = (TextView)findViewById(R.id.checkbox_feedback_bug);

        setCheckboxStatus(mSuggestTv);

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bug category never calls sendFeedBack; its input is read as a command or a
                // date instead.
                if(mCurrentIndex == CB_INDEX_Bug){
                    // Trimmed here, unlike the text in the other categories.
                    String crashDate = mInputEt.getText().toString().trim();

                    // Checks run in order: text starting with http opens in a web view, then the
                    // exact words openlog and closelog switch file logging, and anything else is
                    // treated as a crash-log date.
                    if(crashDate.startsWith("http")){
                        UIUtil.openWebView(FeedbackActivity.this, "", crashDate);
                    }else if(crashDate.equals("openlog")){
                        Log.mIsWriteLogToFile = true;
                        Utilities.showShortToast(mContext,"设置打开日志成功");
                    }else if(crashDate.equals("closelog")){
                        Log.mIsWriteLogToFile = false;
                        Utilities.showShortToast(mContext, "设置关闭日志成功");
                    }else {
                        File crashFile = null;
                        // Empty input selects today's crash log file; any other text is mapped by
                        // LogUtil to a crash log file name.
                        if(Util.isNullOrNil(crashDate)){
                            crashFile = new File(LogUtil.getTodayCrashLogFileName());
                        }else{
                            Log.i(TAG, "crashDate = %s", LogUtil.getCrashLogFileName(crashDate));
                            crashFile = new File(LogUtil.getCrashLogFileName(crashDate));
                        }

                        if(crashFile != null && crashFile.exists()){
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(crashFile));
                            startActivity(Intent.createChooser(intent, getString(R.string.feedback_send_crash_file)));
                        }else {
                            Utilities.showShortToast(FeedbackActivity.this, getString(R.string.feedback_tips_no_crash_file));
                        }
                    }
                }else{
                    // Not trimmed, so text made only of spaces passes the empty check and is sent.
                    String content = mInputEt.getText().toString();
                    String type = "" + mCurrentIndex;
                    if(content.length() == 0){
                        Utilities.showShortToast(FeedbackActivity.this, getString(R.string.not_null));
                    }else if(content.startsWith("**http://")){
                        String link = content.substring(2);
                        UIUtil.openWebView(FeedbackActivity.this, "", link);
                    }else {
                        // The screen finishes only in onSuccess, the sole callback method
                        // overridden here, after a toast with the API message.
                        mSettingBusiness.sendFeedBack(type, content, null, new DataResponseCallBack() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                Utilities.showShortToast(FeedbackActivity.this, Utilities.getApiMsg(obj));
                                finish();
                            }
                        });
                    }
                }
            }
        });

        mSuggestTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the category that is already selected is ignored. Otherwise the index
                // must change first, because cleanCheckBoxStatus clears every view except the one
                // for the new index.
                if(mCurrentIndex != CB_INDEX_Suggest){
                    mCurrentIndex = CB_INDEX_Suggest;
                    cleanCheckBoxStatus();
                    setCheckboxStatus(mSuggestTv);
                }
            }
        });

        mAskTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentIndex != CB_INDEX_Ask){
                    mCurrentIndex = CB_INDEX_Ask;
                    cleanCheckBoxStatus();
                    setCheckboxStatus(mAskTv);
                }
            }
        });

        mComplainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentIndex != CB_INDEX_Complain){
                    mCurrentIndex = CB_INDEX_Complain;
                    cleanCheckBoxStatus();
                    setCheckboxStatus(mComplainTv);
                }
            }
        });

        mBugTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentIndex != CB_INDEX_Bug){
                    mCurrentIndex = CB_INDEX_Bug;
                    cleanCheckBoxStatus();
                    setCheckboxStatus(mBugTv);
                }
            }
        });
    }

    private void setCheckboxStatus(TextView tv) {
        // Bounds are set from the minimum size because setCompoundDrawables, unlike
        // setCompoundDrawablesWithIntrinsicBounds, uses the drawable's own bounds as given.
        Drawable drawable = getResources().getDrawable(android.R.drawable.checkbox_on_background);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable,null,null,null);
    }

    /**
     * Expects mCurrentIndex to already hold the new category. It clears the other three views and
     * sets the hint, using the crash-date hint for the bug category; an index outside 1 to 4
     * changes nothing.
     */
    private void cleanCheckBoxStatus() {
        Drawable drawable = getResources().getDrawable(android.R.drawable.checkbox_off_background);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        switch (mCurrentIndex){
            case CB_INDEX_Suggest:
                mAskTv.setCompoundDrawables(drawable,null,null,null);
                mComplainTv.setCompoundDrawables(drawable,null,null,null);
                mBugTv.setCompoundDrawables(drawable, null, null, null);
                mInputEt.setHint(R.string.feedback_input_tips);
                break;

            case CB_INDEX_Ask:
                mComplainTv.setCompoundDrawables(drawable,null,null,null);
                mSuggestTv.setCompoundDrawables(drawable,null,null,null);
                mBugTv.setCompoundDrawables(drawable, null, null, null);
                mInputEt.setHint(R.string.feedback_input_tips);
                break;

            case CB_INDEX_Complain:
                mAskTv.setCompoundDrawables(drawable,null,null,null);
                mSuggestTv.setCompoundDrawables(drawable,null,null,null);
                mBugTv.setCompoundDrawables(drawable, null, null, null);
                mInputEt.setHint(R.string.feedback_input_tips);
                break;

            // For example, switching from ask to bug sets the index to 4, so suggest, ask and
            // complain are cleared here and bug is checked afterwards by setCheckboxStatus.
            case CB_INDEX_Bug:
                mAskTv.setCompoundDrawables(drawable,null,null,null);
                mComplainTv.setCompoundDrawables(drawable,null,null,null);
                mSuggestTv.setCompoundDrawables(drawable, null, null, null);
                mInputEt.setHint(R.string.feedback_input_crash_date);
                break;
        }
    }

    /**
     * The lifecycle overrides only log the transition under TAG before delegating to BaseActivity.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }
}

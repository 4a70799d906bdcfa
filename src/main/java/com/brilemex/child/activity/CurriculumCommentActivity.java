/*
 * Collects a star rating and a text comment for a curriculum series and posts them to the server.
 * onCreate reads the series id, binds the views and routes the header submit button and the emoji
 * icon to onClick. The emoji icon toggles a face panel bound to the text field. The submit branch
 * validates input, calls API.submitCommentInCurriculum with progress shown during the request, and
 * on success clears the form and closes with RESULT_OK after one second.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MyHandlerThread;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.emoji.MsgFaceUtils;
import com.brilemex.child.view.emoji.SelectFaceHelper;

import net.tsz.afinal.http.AjaxParams;

public class CurriculumCommentActivity extends NewBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "childedu.CurriculumCommentActivity";
    private Context mContext;

    private EditText mContentEt;

    /**
     * Series to comment on; 0 when the intent lacks series_id, and that value is still sent.
     */
    private int mSeriesId;

    private SelectFaceHelper.OnFaceOperateListenerImpl mOnFaceOperateListener;
    private SelectFaceHelper mFaceHelper;
    private View mEmojiView;

    private RatingBar mRatingBar;
    @Override
    protected int getContainerLayout() {
        return R.layout.activity_curriculum_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setHeaderTitle(R.string.comment);
        // Passes this activity as listener; onClick handles the press in its
        // header_common_right_btn branch.
        setHeaderRightButton(R.string.submit_confirm, 0, this);
        getIntentValues();
        initView();
        addListener();
    }

    private void getIntentValues() {
        mSeriesId = getIntent().getIntExtra("series_id", 0);
    }

    private void initView() {
        mContentEt = (EditText) findViewById(R.id.curriculum_comment_content_et);
        mEmojiView = findViewById(R.id.curriculum_comment_select_emoji);
        mRatingBar = (RatingBar) findViewById(R.id.curriculum_comment_ratingbar);
    }

    private void addListener() {
        findViewById(R.id.curriculum_comment_face_iv).setOnClickListener(this);
    }

    public void hideInputManager() {
        // Uses the text field's window token, so initView must have run before this is called.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentEt.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.curriculum_comment_face_iv) {
            // Hides the keyboard on every tap, whether the panel then opens or closes.
            hideInputManager();
            // The listener and helper are created on the first tap and reused afterwards; the
            // listener is bound to mContentEt.
            if (mOnFaceOperateListener == null) {
                mOnFaceOperateListener = new SelectFaceHelper.OnFaceOperateListenerImpl(mContentEt);
            }
            if (mFaceHelper == null) {
                mFaceHelper = new SelectFaceHelper(mContext, mEmojiView, MsgFaceUtils.MODE_BRIEF_FACE);
                mFaceHelper.setFaceOpreateListener(mOnFaceOperateListener);
            }
            // Each tap flips the panel; opening it also keeps the soft keyboard hidden for the
            // window.
            if (mEmojiView.getVisibility() == View.VISIBLE) {
                mEmojiView.setVisibility(View.GONE);
            } else {
                mEmojiView.setVisibility(View.VISIBLE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } else if (view.getId() == R.id.header_common_right_btn) {
            String comment = mContentEt.getText().toString().trim();
            // Checks run in order: rating, then empty text, then underscores, and only the first
            // failed one shows a toast; e.g. rating 0 with text Great reports the missing rating,
            // while rating 3.5 with a_b reports the special character.
            float rating = mRatingBar.getRating();
            if (rating <= 0) {
                Utilities.showShortToast(mContext, "请选择评价等级");
            } else if (Util.isNullOrNil(comment)) {
                Utilities.showShortToast(mContext, R.string.please_input_comment);
            } else if (comment.contains("_")) {
                Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
            } else {
                // Sends the user's type in the school together with the series id, the rating and
                // the trimmed comment.
                API.submitCommentInCurriculum(Utilities.getUtypeInSchool(mContext), mSeriesId,
                        rating, comment, new CallBack<ResultBase>() {

                            @Override
                            public void prepare(String url, AjaxParams params) {
                                // Cancelable progress is shown when the request is prepared and
                                // dismissed in end, which runs after success or failure.
                                showCancelableLoadingProgress();
                            }

                            @Override
                            public void success(ResultBase result) {
                                Log.v(TAG, "submitCommentInMediaShow successs");
                                Utilities.showShortToast(mContext, R.string.operation_succeed);
                                if (mEmojiView.getVisibility() == View.VISIBLE) {
                                    mEmojiView.setVisibility(View.GONE);
                                }
                                // Clears the text and hides the panel and keyboard before the
                                // delayed close.
                                mContentEt.setText("");
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                // Sets RESULT_OK and finishes on the main thread 1000 ms later.
                                MyHandlerThread.postToMainThreadDelayed(new Runnable() {
    
                                    @Override
                                    public void run() {
                                        setResult(Activity.RESULT_OK);
                                    finish();
                                    }
                                }, 1000);
                             
                            }

                            @Override
                            public void failure(int errorNo, AppException exception) {
                                // The server message is logged and shown, and the form keeps its
                                // content.
                                Log.e(TAG, "submitCommentInMediaShow failure, code "
                                        + exception.getCode() + "; errormsg = "
                                        + exception.getErrorMessage());
                                Utilities.showShortToast(mContext, exception.getErrorMessage());
                            }

                            @Override
                            public void end() {
                                dismissLoadingProgress();
                            }
                        });
            }
        }
    }

}

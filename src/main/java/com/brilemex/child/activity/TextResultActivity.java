/*
 * Shows one text-input screen whose title, input field, length limit and submit action are all
 * chosen by the int extra "module_code" read in showContent. Most branches check the input and
 * hand it back through setResult(RESULT_OK) and finish. The name branch first asks
 * RegBusiness.checkNickname, the forgot-password branch calls RegBusiness.doForgotPwd and shows
 * the server message, and the report branch sends text through ForumBusiness along with the
 * category picked from four tick boxes. onCreate must bind every view and set up the tick-box
 * listeners before showContent runs, because its branches and listeners read those fields.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content layout is given through the getContainerLayout override, not through a
 * setContentView call in this class.
 */
public class TextResultActivity extends NewBaseActivity {

    private static final String TAG = "childedu.TextResultActivity";
    private Button mBackBtn;
    private TextView mTitleTv;
    private Button mRightBtn;
    private EditText mSingleEt;
    private EditText mMultiEt;
    private Button mSubmitBtn;

    /**
     * Created in onCreate and shared by the name-check branch and the forgot-password branch.
     */
    private RegBusiness mRegBusiness;

    //举报类型
    private LinearLayout mInformTypeLL;
    private TextView mCheckboxOneTv;
    private TextView mCheckboxTwoTv;
    private TextView mCheckboxThreeTv;
    private TextView mCheckboxFourTv;
    /**
     * Report category sent with reportUser/reportPost. It stays 0 until a box is clicked. Boxes
     * one to three set 1 to 3, and box four also sets 0, so "nothing ticked" and "box four ticked"
     * send the same value.
     */
    private int mInformType = 0;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_text_result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every field used by showContent and its listeners is looked up here, so these lookups
        // must stay ahead of the showContent call at the end of onCreate.
        mBackBtn = (Button) findViewById(R.id.btn_text_result_back);
        mTitleTv = (TextView) findViewById(R.id.header_common_title);
        mRightBtn = (Button) findViewById(R.id.header_common_right_btn);
        mSingleEt = (EditText) findViewById(R.id.et_text_result_single);
        mMultiEt = (EditText) findViewById(R.id.et_text_result_multi);
        mSubmitBtn = (Button) findViewById(R.id.btn_text_result_submit);
        mInformTypeLL = (LinearLayout) findViewById(R.id.ll_inform_type);
        mCheckboxOneTv = (TextView) findViewById(R.id.checkbox_inform_one);
        mCheckboxTwoTv = (TextView) findViewById(R.id.checkbox_inform_two);
        mCheckboxThreeTv = (TextView) findViewById(R.id.checkbox_inform_three);
        mCheckboxFourTv = (TextView) findViewById(R.id.checkbox_inform_four);


        mRegBusiness = new RegBusiness(this);

        // The four tick boxes behave as one single-choice group: each click redraws all boxes
        // through setTickOne and then records its own category code.
        mCheckboxOneTv.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  setTickOne(mCheckboxOneTv);
                                                  mInformType = 1;
                                              }
                                          }

        );

        mCheckboxTwoTv.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  setTickOne(mCheckboxTwoTv);
                                                  mInformType = 2;
                                              }
                                          }
        );

        mCheckboxThreeTv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    setTickOne(mCheckboxThreeTv);
                                                    mInformType = 3;
                                                }
                                            }
        );

        mCheckboxFourTv.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   setTickOne(mCheckboxFourTv);
                                                   // The fourth box maps to 0, the same value
                                                   // mInformType starts with.
                                                   mInformType = 0;
                                               }
                                           }
        );

        // Runs last so that every branch finds its views already bound.
        showContent(getIntent());
    }

    /**
     * Draws the platform's checked-box image to the left of the text. setCompoundDrawables uses
     * the drawable's own bounds, so setBounds is needed first or nothing of the right size is
     * drawn.
     */
    private void setCheckboxTick(TextView tv) {
        Drawable drawable = getResources().getDrawable(android.R.drawable.checkbox_on_background);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Same as setCheckboxTick but with the unchecked image, so the two stay the same size when
     * swapped.
     */
    private void setCheckboxCancel(TextView tv) {
        Drawable drawable = getResources().getDrawable(android.R.drawable.checkbox_off_background);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Clears all four boxes and then ticks the given one. The order matters because tv is always
     * one of the four, so ticking it first would be undone by the clearing.
     */
    private void setTickOne(TextView tv) {
        setCheckboxCancel(mCheckboxOneTv);
        setCheckboxCancel(mCheckboxTwoTv);
        setCheckboxCancel(mCheckboxThreeTv);
        setCheckboxCancel(mCheckboxFourTv);
        setCheckboxTick(tv);
    }

    /**
     * Sets up the screen for one module code. A missing extra gives 0, which falls to default: the
     * layout's own settings stay and no submit listener is installed. The report-type row is
     * hidden here and made visible only by the report branch.
     */
    public void showContent(Intent intent) {
        if (intent.hasExtra("编辑个人简介")) {

        }

        mInformTypeLL.setVisibility(View.GONE);
        int code = intent.getIntExtra("module_code", 0);
        switch (code) {
            case 1:
                mTitleTv.setText(R.string.change_name);
                // Reads the prefill through getIntent() rather than the intent parameter; when
                // called from onCreate, both are the same object.
                if (getIntent().getStringExtra("old_name") != null) {
                    mSingleEt.setText(getIntent().getStringExtra("old_name"));
                }
                mSingleEt.setVisibility(View.VISIBLE);
                // The 8-character filter is installed after setText, so it limits later typing
                // rather than cutting the prefilled name.
                mSingleEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                mMultiEt.setVisibility(View.GONE);
                mRightBtn.setVisibility(View.GONE);
                mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // StringFilter removes punctuation and trims. For example, "  Amy!  "
                        // becomes "Amy", and a name made only of symbols becomes empty and is
                        // rejected.
                        final String name = StringFilter(mSingleEt.getText().toString());
                        if (name.length() == 0) {
                            Utilities.showShortToast(TextResultActivity.this, getString(R.string.not_null));
                        } else if (name.equals(getIntent().getStringExtra("old_reg_name"))) {
                            Intent i = new Intent();
                            i.putExtra("name", name);
                            setResult(Activity.RESULT_OK, i);
                            TextResultActivity.this.finish();
                        } else {
                            // Only onSuccess returns the name and closes the screen. The failure
                            // callbacks below only forward to the base handlers, so the screen
                            // stays open for another try.
                            mRegBusiness.checkNickname(StringFilter(mSingleEt.getText().toString()), new DataResponseCallBack() {
                                @Override
                                public void onSuccess(JSONObject responseObject) {
                                    super.onSuccess(responseObject);
                                    Intent i = new Intent();
                                    i.putExtra("name", name);
                                    setResult(Activity.RESULT_OK, i);
                                    TextResultActivity.this.finish();
                                }

                                @Override
                                public void onNetworkError(Context context) {
                                    super.onNetworkError(context);
                                }

                                @Override
                                public void onServerError(Context context, JSONObject responseObject) {
                                    super.onServerError(context, responseObject);
                                }

                                @Override
                                public void onApiFailure(Context context) {
                                    super.onApiFailure(context);
                                }

                                @Override
                                public void onApiFailure(Context context, String res) {
                                    super.onApiFailure(context, res);
                                }
                            });
                        }
                    }
                });
                break;
            case 16:
                // Bio branch: multi-line field, at most 25 characters.
                mTitleTv.setText(R.string.change_bio);
                if (getIntent().getStringExtra("old_bio") != null) {
                    mMultiEt.setText(getIntent().getStringExtra("old_bio"));
                }
                mRightBtn.setVisibility(View.GONE);
                // Clears the layout's hint; the report and nickname branches set their own hint
                // instead.
                mMultiEt.setHint("");
                mMultiEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bio is returned untrimmed, and trim only affects the underscore
                        // test. A bio of two spaces has length 2, passes the empty check and is
                        // returned as is.
                        String bio = mMultiEt.getText().toString();
                        if (bio.length() == 0) {
                            Utilities.showShortToast(TextResultActivity.this, getString(R.string.not_null));
                        } else if (mMultiEt.getText().toString().trim().contains("_")) {
                            Utilities.showShortToast(TextResultActivity.this, R.string.some_special_chars_tip);
                        } else {
                            Intent i = new Intent();
                            i.putExtra("bio", bio);
                            setResult(Activity.RESULT_OK, i);
                            TextResultActivity.this.finish();
                        }
                    }
                });
                break;
            case 65: {
                // Logs an analytics event each time the report screen is opened, before any input.
                PluginUtil.mobclickAgentEvent(this, "click_warnning");
                final ForumBusiness forumBusiness = new ForumBusiness(TextResultActivity.this);
                // These extras are read once and captured by the submit listener. rtype chooses
                // whether a user (uid) or a post (fid, tid) is reported.
                final String rType = intent.getStringExtra("rtype");
                final String rUid = intent.getStringExtra("uid");
                final String fid = intent.getStringExtra("fid");
                final String tid = intent.getStringExtra("tid");
                mTitleTv.setText("举报");
                mRightBtn.setVisibility(View.GONE);
                mMultiEt.setHint("请输入举报信息");
                // Report is the only branch that shows the category row, so mInformType matters
                // only here.
                mInformTypeLL.setVisibility(View.VISIBLE);
                mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String msg = mMultiEt.getText().toString();
                        if (msg.length() == 0) {
                            Utilities.showShortToast(TextResultActivity.this, getString(R.string.not_null));
                        } else if ("user".equals(rType)) {
                            forumBusiness.reportUser(rUid, msg, mInformType, new DataResponseCallBack() {
                                @Override
                                public void onSuccess(JSONObject responseObject) {
                                    // Shows the server's message and closes without calling
                                    // setResult, so the caller gets RESULT_CANCELED. Failures fall
                                    // to the base DataResponseCallBack handling, and the screen
                                    // stays open.
                                    Utilities.showShortToast(TextResultActivity.this, Utilities.getApiMsg(responseObject));
                                    TextResultActivity.this.finish();
                                }
                            });
                        } else if ("post".equals(rType)) {
                            forumBusiness.reportPost(fid, tid, msg, mInformType, new DataResponseCallBack() {
                                @Override
                                public void onSuccess(JSONObject responseObject) {
                                    Utilities.showShortToast(TextResultActivity.this, Utilities.getApiMsg(responseObject));
                                    TextResultActivity.this.finish();
                                }
                            });
                        }
                    }
                });
            }
            break;
            case 14: {

                Log.e("childedu.TextResultActivity", "忘记密码");
                mTitleTv.setText(R.string.forgot_pwd);
                mRightBtn.setVisibility(View.GONE);
                // The forgot-password branch uses mMultiEt, like the profile branches, and sets
                // neither a hint nor a length filter, so the layout's defaults apply.
                mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String name = mMultiEt.getText().toString();
                        if (name.length() == 0) {
                            Utilities.showShortToast(TextResultActivity.this, getString(R.string.not_null));
                        } else {
                            // The entered text goes to doForgotPwd unfiltered and untrimmed.
                            mRegBusiness.doForgotPwd(name, new DataResponseCallBack() {
                                @Override
                                public void onSuccess(JSONObject responseObject) {

                                    try {

                                        // Expects a "res" object holding a "msg" string. If either
                                        // is missing, the JSONException is only printed, no toast
                                        // appears and the screen stays open.
                                        JSONObject resOb = responseObject.getJSONObject("res");
                                        String msg = resOb.getString("msg");
                                        Utilities.showLongToast(TextResultActivity.this, msg);

                                        TextResultActivity.this.finish();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                });
            }
            break;
            case 11111:
            {
                // Longer introduction text: same flow as the bio branch, but with a 1000-character
                // cap and no underscore check.
                mTitleTv.setText(R.string.change_introduce);
                if (getIntent().getStringExtra("old_bio") != null) {
                    mMultiEt.setText(getIntent().getStringExtra("old_bio"));
                }
                mRightBtn.setVisibility(View.GONE);
                mMultiEt.setHint("");
                mMultiEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
                mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String bio = mMultiEt.getText().toString();
                        if (bio.length() == 0) {
                            Utilities.showShortToast(TextResultActivity.this, getString(R.string.not_null));
                        } else {
                            Intent i = new Intent();
                            // Returns under the same "bio" key as the bio, position and company
                            // branches, so the key alone does not say which branch produced it.
                            i.putExtra("bio", bio);
                            setResult(Activity.RESULT_OK, i);
                            TextResultActivity.this.finish();
                        }
                    }
                });
            }
            break;
            case 11112:
            {
                // Same flow as the introduction branch, with an 8-character cap; the prefill still
                // comes from "old_bio".
                mTitleTv.setText(R.string.change_position);
                if (getIntent().getStringExtra("old_bio") != null) {
                    mMultiEt.setText(getIntent().getStringExtra("old_bio"));
                }
                mRightBtn.setVisibility(View.GONE);
                mMultiEt.setHint("");
                mMultiEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String bio = mMultiEt.getText().toString();
                        if (bio.length() == 0) {
                            Utilities.showShortToast(TextResultActivity.this, getString(R.string.not_null));
                        } else {
                            Intent i = new Intent();
                            i.putExtra("bio", bio);
                            setResult(Activity.RESULT_OK, i);
                            TextResultActivity.this.finish();
                        }
                    }
                });
            }
            break;
            case 11113:
            {
                // Identical to the position branch apart from the title string.
                mTitleTv.setText(R.string.change_complany);
                if (getIntent().getStringExtra("old_bio") != null) {
                    mMultiEt.setText(getIntent().getStringExtra("old_bio"));
                }
                mRightBtn.setVisibility(View.GONE);
                mMultiEt.setHint("");
                mMultiEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String bio = mMultiEt.getText().toString();
                        if (bio.length() == 0) {
                            Utilities.showShortToast(TextResultActivity.this, getString(R.string.not_null));
                        } else {
                            Intent i = new Intent();
                            i.putExtra("bio", bio);
                            setResult(Activity.RESULT_OK, i);
                            TextResultActivity.this.finish();
                        }
                    }
                });
            }
            break;
            case 81:
            {
                // Nickname editing on the multi-line field. The prefill and the result both use
                // the "modify_nickname" key.
                mTitleTv.setText(R.string.modify_nickname);
                if (getIntent().getStringExtra("modify_nickname") != null) {
                    mMultiEt.setText(getIntent().getStringExtra("modify_nickname"));
                }
                // Forces the multi-line field into single-line mode for this branch only.
                mMultiEt.setSingleLine(true);
                mMultiEt.setHint("请输入您要修改的昵称");
                mRightBtn.setVisibility(View.GONE);
                mMultiEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                mSubmitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String nickname = mMultiEt.getText().toString();
                        if (nickname.length() == 0) {
                            Utilities.showShortToast(TextResultActivity.this, getString(R.string.not_null));
                        } else if (mMultiEt.getText().toString().trim().contains("_")) {
                            Utilities.showShortToast(TextResultActivity.this, R.string.some_special_chars_tip);
                        } else {
                            Intent i = new Intent();
                            i.putExtra("modify_nickname", nickname);
                            setResult(Activity.RESULT_OK, i);
                            TextResultActivity.this.finish();
                        }
                    }
                });
            }
            break;

            // Unknown codes leave the screen with no submit behaviour from this method.
            default:
                break;
        }
    }

    //正则表达式过滤特殊字符 
    public static String StringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符 
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        // The character class covers ASCII punctuation and full-width punctuation, but not
        // underscore, hyphen or spaces. For example, "a_b!c" becomes "a_bc". The pattern is
        // compiled again on every call.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Every match is removed first and the result is then trimmed. For example, "! Amy ?"
        // becomes " Amy " and then "Amy".
        return m.replaceAll("").trim();
    }
}

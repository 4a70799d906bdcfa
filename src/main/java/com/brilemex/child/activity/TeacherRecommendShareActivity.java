/*
 * Lets a teacher share a recommendation (title, text, link and image taken from the launching
 * intent) and post it to the server, optionally to chosen classes. onCreate fills the preview and,
 * if a class list extra is present, prepends an all-classes entry and builds one checkbox per
 * entry. One shared check listener keeps mSelectedClassList and mSelectedClassId matched to the
 * boxes, with the all-classes box exclusive of the single classes. The header send button checks
 * the input, then calls API.teacherRecommend, and on success it sets RESULT_OK and finishes.
 */
package com.brilemex.child.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotra.kindergarten.TabCode;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

public class TeacherRecommendShareActivity extends NewBaseActivity implements View.OnClickListener {

	private static final String TAG = "childedu.TeacherRecommendShareActivity";
	private Context mContext;
	private EditText mShareContentEt;
	private ImageView mShareImageIv;
	private TextView mShareTitleTv;
	private String mShareTitle;
	private String mShareContent;
	private String mShareUrl;
	private String mShareImg;
	private ImageView mSymbolIv;
	/**
	 * Index i here matches checkbox tag i and child i of mClassAreaLL, and index 0 is the
	 * all-classes entry.
	 */
	private List<TabCode> mClassList;
	private ArrayList<TabCode> mTabCodes;
	/**
	 * Selected entries in the order they were ticked, which sets the order of names and codes in
	 * updateSelectedTv.
	 */
	private List<TabCode> mSelectedClassList;
	private LinearLayout mClassAreaLL;
	private LinearLayout mChooseLL;
	private TextView mSelectedClassTv;
	private CompoundButton.OnCheckedChangeListener mOnCheckChangeListener;
	private boolean mShouldSelectClass; // 是否需要选择班级
	/**
	 * Comma-joined codes such as "3,7"; it starts from the class_id extra and is rebuilt on every
	 * checkbox change.
	 */
	private String mSelectedClassId = ""; // 选择的班级ID

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_teacher_recommend_share;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // 保持屏幕常亮

		setHeaderTitle(R.string.teacher_recommend_share);
		setHeaderRightButton(R.string.send, 0, this);
		
		mContext = this;

		mShareContentEt = (EditText) findViewById(R.id.teacher_recommend_share_content_et);
		mShareImageIv = (ImageView) findViewById(R.id.teacher_recommend_share_image_iv);
		mShareTitleTv = (TextView) findViewById(R.id.teacher_recommend_share_title_tv);
		mClassAreaLL = (LinearLayout) findViewById(R.id.teacher_recommend_share_select_class_ll_2);
		mSelectedClassTv = (TextView) findViewById(R.id.teacher_recommend_share_selected_class_tv);
		mChooseLL = (LinearLayout) findViewById(R.id.teacher_recommend_share_select_class_ll_1);
		mSymbolIv = (ImageView) findViewById(R.id.teacher_recommend_share_iv);

		mShareTitle = getIntent().getStringExtra("ShareTitle");
		mShareContent = getIntent().getStringExtra("ShareContent");
		mShareUrl = getIntent().getStringExtra("ShareUrl");
		mShareImg = getIntent().getStringExtra("ShareImg");
		// A non-empty class_id extra is sent as-is unless the user changes the checkbox selection.
		if (!Util.isNullOrNil(getIntent().getStringExtra("class_id"))) {
			mSelectedClassId = getIntent().getStringExtra("class_id");
		} else {
			mSelectedClassId = "";
		}

		// With no title, the share content is shown in its place.
		if(!Util.isNullOrNil(mShareTitle)){
			mShareTitleTv.setText(mShareTitle);
		}else{
			mShareTitleTv.setText(Util.nullAsNil(mShareContent));
		}
		

		if(!Util.isNullOrNil(mShareImg)){
			ImageLoader.getInstance().displayImage(mShareImg, mShareImageIv, Utilities.getOptions());
		} else {
			mShareImageIv.setImageResource(R.drawable.app_icon_kindergarten);
		}


		mSelectedClassList = new ArrayList<TabCode>();
		// Must run before updateClassLLUI, which attaches mOnCheckChangeListener to each checkbox;
		// called earlier, the boxes would get a null listener.
		addListener();

        // Only the presence of this extra decides whether a class must be chosen before sending.
        mTabCodes = (ArrayList<TabCode>) getIntent().getSerializableExtra("key_class_list");

        if (mTabCodes != null) {
            mShouldSelectClass = true;
            findViewById(R.id.teacher_recommend_share_select_class_ll_1).setVisibility(View.VISIBLE);
            mClassList = new ArrayList<TabCode>();
            // Built with 0 and the all-classes label, placed at index 0 so it lines up with the
            // first checkbox.
            TabCode tabCode = new TabCode(0, getResources().getString(R.string.all_class));
            mClassList.add(tabCode);
            for (int j = 0; j < mTabCodes.size(); j++) {
                mClassList.add(mTabCodes.get(j));
            }
            updateClassLLUI();
        } else {
            mShouldSelectClass = false;
        }
	}

	private void addListener(){
		mChooseLL.setOnClickListener(this);
		mOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckBox checkBox = (CheckBox) buttonView;
				// The tag is the mClassList index set in updateClassLLUI.
				int position = (Integer) checkBox.getTag();
				if (isChecked) {
					if (!mSelectedClassList.contains(mClassList.get(position))) {
						mSelectedClassList.add(mClassList.get(position));
					}
					// Ticking "all" unticks every class box, and ticking a class unticks "all";
					// each setChecked(false) on a ticked box runs this listener again with
					// isChecked false. Example: classes 1 and 2 ticked, then "all" ticked, leaves
					// only entry 0 in the list.
					if (position == 0) { // 选中所有班级
						for (int i = 1; i < mClassList.size(); i++) {
							((CheckBox) ((ViewGroup) mClassAreaLL.getChildAt(i)).getChildAt(0)).setChecked(false);
							if (mSelectedClassList.contains(mClassList.get(i))) {
								mSelectedClassList.remove(mClassList.get(i));
							}
						}
					} else {
						((CheckBox) ((ViewGroup) mClassAreaLL.getChildAt(0)).getChildAt(0)).setChecked(false);
						if (mSelectedClassList.contains(mClassList.get(0))) {
							mSelectedClassList.remove(mClassList.get(0));
						}
					}
				} else {
					if (mSelectedClassList.contains(mClassList.get(position))) {
						mSelectedClassList.remove(mClassList.get(position));
					}
				}
				// Runs after every change, so the label and the id string never lag the boxes.
				updateSelectedTv();
			}
		};
	}

    /**
     * Rebuilds both strings from scratch. Example: entries "A" (code 3) and "B" (code 7) give text
     * "A,B" and id "3,7"; an empty list gives the placeholder text and an empty id.
     */
    private void updateSelectedTv() {
        String s = "";
        mSelectedClassId = "";
        if (mSelectedClassList.size() == 0) {
            s = getResources().getString(R.string.select_none_class);
        } else {
            for (int i = 0; i < mSelectedClassList.size(); i++) {
                s += mSelectedClassList.get(i).getName() + ",";
                mSelectedClassId += mSelectedClassList.get(i).getCode() + ",";
            }
            // The trailing comma is cut here, which needs the non-empty list this branch
            // guarantees.
            s = s.substring(0, s.length() - 1);
            mSelectedClassId = mSelectedClassId.substring(0, mSelectedClassId.length() - 1);
        }
        mSelectedClassTv.setText(s);
    }

    private void updateClassLLUI() {
        // Clearing first keeps repeat calls from duplicating the checkboxes.
        mClassAreaLL.removeAllViews();
        for (int i = 0; i < mClassList.size(); i++) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_class_checkbox, mClassAreaLL, false);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.item_class_checkbox);
            checkBox.setText(mClassList.get(i).getName());
            checkBox.setTag(i);
            checkBox.setOnCheckedChangeListener(mOnCheckChangeListener);
            mClassAreaLL.addView(view);
        }
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.header_common_right_btn){
            // Only blocks sending when a class list was given; otherwise the preset or empty id is
            // sent.
            if (mSelectedClassList == null || mSelectedClassList.size() <= 0){
                if (mShouldSelectClass) {
                    Utilities.showShortToast(mContext, R.string.select_class);
                    return;
                }
            }

			// Non-blank edited text replaces the intent content; blank input keeps the original.
			if(!Util.isNullOrNil(mShareContentEt.getText().toString().trim()))
				mShareContent = mShareContentEt.getText().toString().trim();
			// Text with an underscore only shows a tip and is not sent.
			if (mShareContentEt.getText().toString().trim().contains("_")) {
				Utilities.showShortToast(mContext, R.string.some_special_chars_tip);
			} else {
				sendRecommendInfo(mShareTitle, mShareContent, mShareUrl, mShareImg);

			}

		} else if(v.getId() == R.id.teacher_recommend_share_select_class_ll_1) {
            // Toggles the checkbox area and swaps the arrow icon to match.
            if (mClassAreaLL.getVisibility() == View.VISIBLE) {
                showClassLL(false);
                mSymbolIv.setImageResource(R.drawable.btn_browser);
            } else {
                showClassLL(true);
                mSymbolIv.setImageResource(R.drawable.btn_browser2);
            }
        }
	}

    private void showClassLL(boolean isShow) {
        if (isShow) {
            mClassAreaLL.setVisibility(View.VISIBLE);
        } else {
            mClassAreaLL.setVisibility(View.GONE);
        }
    }

	private void sendRecommendInfo(String ShareTitle, String ShareContent,
			String ShareUrl, String ShareImg) {
		// The class ids come from the mSelectedClassId field, not a parameter.
		API.teacherRecommend(Utilities.getUtypeInSchool(mContext), 
				ShareTitle, ShareContent, ShareUrl, ShareImg, mSelectedClassId,new CallBack<ResultShare>(){

			@Override
			public void prepare(String url, AjaxParams params) {
				// The progress shown here is dismissed in end().
				showCancelableLoadingProgress();
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}

			@Override
			public void success(ResultShare t) {
				Utilities.showShortToast(mContext, "老师推荐成功");
				// Tells the calling activity that the share was sent.
				setResult(RESULT_OK);
				((Activity) mContext).finish();
			}

			@Override
			public void failure(int retCode, AppException e) {
				Log.e(TAG, "teacher remmend failure; retCode = " + retCode + " " + e.getErrorMessage());
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		// Clears the flag added in onCreate.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 取消屏幕常亮
		super.onDestroy();
	}


}

/*
 * onCreate reads the code, sets the message line and adds one button per choice to the list. Most
 * buttons finish at once through choose, with an intent from resultData, so the caller gets its
 * own extras back plus a code. The cancel button and any unknown code finish without a choice.
 * Codes 3 and 26 wait before returning: code 3 for the camera or album in onActivityResult, code
 * 26 for the blacklist request.
 */
package com.brilemex.child.activity.alert;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.CameraActivity;
import com.brilemex.child.activity.VipMemberIntroActivity;
import com.brilemex.child.ConstantInfo;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.view.emoji.SelectFaceHelper;

import org.json.JSONObject;

/**
 * The choice panel that screens start for a result, chosen by the "module_code" extra. A choice
 * returns RESULT_OK with the caller's extras and the chosen button's code as "module_code" (the
 * gender choice adds "gender", the face choice "phiz"); cancel and back return RESULT_CANCELED.
 * Code 3 opens the camera or the album instead and returns what they give, as the album does:
 * "avatar" 4 with one "img_path" and its "orientation" from the camera, or the album's own result.
 * Code 85 tells why a media item can't play and offers the VIP introduction; its callers start it
 * without waiting for a result. Code 26, the actions on the member in "uid", puts him on the
 * blacklist itself (00017) before it returns, as its caller reads no result.
 */
public class AlertButtonActivity extends BaseActivity {
	private static final String TAG = "childedu.AlertButtonActivity";

	/**
	 * Request codes for code 3's two sub-screens; onActivityResult tells their answers apart by
	 * these.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	private TextView mMessageTv;
	private LinearLayout mButtonsLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_button);
		mMessageTv = (TextView) findViewById(R.id.alert_button_message);
		mButtonsLl = (LinearLayout) findViewById(R.id.alert_button_list);
		findViewById(R.id.alert_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		int moduleCode = getIntent().getIntExtra("module_code", 0);
		Log.i(TAG, "onCreate module_code=%s", moduleCode);
		switch (moduleCode) {
		case 3: // 拍照或从相册选择图片，"count"、"max_count"、"position"交给相册
			mMessageTv.setVisibility(View.GONE);
			addButton("拍照", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(AlertButtonActivity.this, CameraActivity.class), REQUEST_CAMERA);
				}
			});
			addButton("从相册选择", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlertButtonActivity.this, AlbumActivity.class);
					// The whole caller intent is forwarded, so the album receives count, max_count
					// and position along with every other extra.
					intent.putExtras(getIntent());
					startActivityForResult(intent, REQUEST_ALBUM);
				}
			});
			break;
		case 10: // 孩子性别，1男 2女
			mMessageTv.setText("请选择性别");
			// Each button gets its own intent, built now, so the gender value is fixed when the
			// panel opens.
			addButton("男", resultData(10).putExtra("gender", 1));
			addButton("女", resultData(10).putExtra("gender", 2));
			break;
		case 25: // 表情
			mMessageTv.setText("请选择表情");
			View faceView = findViewById(R.id.alert_button_face);
			faceView.setVisibility(View.VISIBLE);
			SelectFaceHelper faceHelper = new SelectFaceHelper(this, faceView);
			faceHelper.setFaceOpreateListener(new SelectFaceHelper.OnFaceOprateListener() {
				@Override
				public void onFaceSelected(SpannableString spanEmojiStr) {
					// The span is reduced to its plain string before it goes into the result.
					choose(resultData(25).putExtra("phiz", spanEmojiStr.toString()));
				}

				@Override
				public void onFaceDeleted() {
				}
			});
			break;
		case 26: // 对会员"uid"的操作：加入黑名单
			mMessageTv.setVisibility(View.GONE);
			// Final so that the click listener can use it; if the extra is missing, null is what
			// reaches doBlackList.
			final String uid = getIntent().getStringExtra("uid");
			addButton("加入黑名单", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new MineBusiness(AlertButtonActivity.this).doBlackList(uid, "add", new DataResponseCallBack() {
						@Override
						public void onSuccess(JSONObject json) {
							Utilities.showShortToast(AlertButtonActivity.this, Utilities.getApiMsg(json));
							// choose is reached only from onSuccess, so the panel stays open until
							// the server answers; the toast text is taken from the response.
							choose(resultData(26));
						}
					});
				}
			});
			break;
		case 29: // 图片操作，"collection"为图片已收藏
			mMessageTv.setVisibility(View.GONE);
			// These three buttons return codes 83, 41 and 53 rather than 29, so the caller tells
			// the actions apart by those codes.
			addButton(getIntent().getBooleanExtra("collection", false) ? "已收藏" : "收藏图片", resultData(83));
			addButton("分享图片", resultData(41));
			addButton("保存图片", resultData(53));
			break;
		case 62: // 退出版块
			mMessageTv.setText("确定要退出该版块吗？");
			addButton("退出版块", resultData(62));
			break;
		case 67: // 删除孩子，"childnum"随结果带回
			mMessageTv.setText("确定要删除该孩子的信息吗？");
			addButton("删除", resultData(67));
			break;
		case 85: // 会员或单独购买才能播放的音视频，"item"为该音视频；开通VIP打开会员介绍
			ResultSchoolMediaInfo.Data item = (ResultSchoolMediaInfo.Data) getIntent().getSerializableExtra("item");
			// A missing item falls to the VIP tip; only a judgeMediaCanPlay answer of 1 picks the
			// single-purchase tip.
			mMessageTv.setText(item != null && Utilities.judgeMediaCanPlay(item) == 1
					? R.string.single_buy_to_watch_tip : R.string.open_vip_to_watch_tip);
			addButton(getString(R.string.open_vip), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AlertButtonActivity.this, VipMemberIntroActivity.class);
					intent.putExtra("item", ConstantInfo.getInstance().getmVipInfo());
					startActivity(intent);
					// Finishes without setting a result, so a caller that did wait for one would
					// see RESULT_CANCELED.
					finish();
				}
			});
			break;
		default:
			Log.w(TAG, "no choices for module_code %s", moduleCode);
			// An unknown code closes the panel at once, with no buttons and no result.
			finish();
			break;
		}
	}

	/**
	 * The result of a choice: the caller's extras with the choice's code as "module_code".
	 */
	private Intent resultData(int code) {
		Intent data = new Intent();
		// The extras are copied only when there are some. The code is put last, so it replaces any
		// module_code the caller sent: 10 stays 10, but 29 becomes 83, 41 or 53.
		if (getIntent().getExtras() != null) {
			data.putExtras(getIntent().getExtras());
		}
		data.putExtra("module_code", code);
		return data;
	}

	private void addButton(String text, final Intent data) {
		addButton(text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose(data);
			}
		});
	}

	/**
	 * Buttons fill the width and stack in the order they are added, which is the order of the
	 * calls in each case.
	 */
	private void addButton(String text, View.OnClickListener listener) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(listener);
		mButtonsLl.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void choose(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The camera's or the album's answer to code 3; without a picture the panel closes cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel from either sub-screen, or a result with no intent, cancels the whole panel.
		if (resultCode != RESULT_OK || data == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (requestCode == REQUEST_CAMERA) {
			// The camera's path arrives as "data" and is renamed img_path; orientation is 0 when
			// the camera leaves it out.
			choose(resultData(3).putExtra("avatar", 4).putExtra("img_path", data.getStringExtra("data"))
					.putExtra("orientation", data.getIntExtra("orientation", 0)));
		} else if (requestCode == REQUEST_ALBUM) {
			// The album's intent goes back as it is, so its own extras, not this panel's, reach
			// the caller.
			choose(data);
		}
	}
}

/*
 * Shows the signed-in member's nickname, gender, birth date and bio, and lets each one be edited.
 * onCreate loads the profile into the four rows and makes each row open an editor activity for a
 * result, passing the request code as module_code too. onActivityResult sends the edited value to
 * the matching RegBusiness call. The callback built by saved writes the new text into the row and
 * merges the returned data into the stored account, and only after the server accepts the change,
 * so a row keeps its old text until the save succeeds.
 */
package com.brilemex.child.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.TextResultActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.activity.alert.AlertPickerActivity;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料（任务“完善个人资料”）：昵称、性别、生日和签名，点一行去改，改好即保存（00004）。
 */
public class MineInfoActivity extends NewBaseActivity {

	private static final String TAG = "childedu.MineInfoActivity";

	/**
	 * Each request code is also sent as the module_code extra to its editor; the codes must stay
	 * distinct for the switch in onActivityResult.
	 */
	private static final int REQUEST_NAME = 1;
	private static final int REQUEST_BIRTH = 6;
	private static final int REQUEST_GENDER = 10;
	private static final int REQUEST_BIO = 16;

	private TextView mNicknameTv;
	private TextView mGenderTv;
	private TextView mBirthTv;
	private TextView mBioTv;
	private RegBusiness mRegBusiness;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_mine_info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("个人资料");
		mNicknameTv = (TextView) findViewById(R.id.tv_mine_info_nickname);
		mGenderTv = (TextView) findViewById(R.id.tv_mine_info_gender);
		mBirthTv = (TextView) findViewById(R.id.tv_mine_info_birth);
		mBioTv = (TextView) findViewById(R.id.tv_mine_info_bio);
		mRegBusiness = new RegBusiness(this);

		mNicknameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MineInfoActivity.this, TextResultActivity.class);
				i.putExtra("module_code", REQUEST_NAME);
				i.putExtra("old_name", mNicknameTv.getText().toString());
				i.putExtra("old_reg_name", mNicknameTv.getText().toString());
				startActivityForResult(i, REQUEST_NAME);
			}
		});
		mGenderTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MineInfoActivity.this, AlertButtonActivity.class);
				i.putExtra("module_code", REQUEST_GENDER);
				startActivityForResult(i, REQUEST_GENDER);
			}
		});
		mBirthTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MineInfoActivity.this, AlertPickerActivity.class);
				i.putExtra("module_code", REQUEST_BIRTH);
				startActivityForResult(i, REQUEST_BIRTH);
			}
		});
		mBioTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MineInfoActivity.this, TextResultActivity.class);
				i.putExtra("module_code", REQUEST_BIO);
				i.putExtra("old_bio", mBioTv.getText().toString());
				startActivityForResult(i, REQUEST_BIO);
			}
		});

		// The profile is requested on every creation. The rows stay empty until it answers, so a
		// tap before then starts the editor with empty old text.
		new MineBusiness(this).getMineProfile(true, new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					JSONObject inf = json.getJSONObject("inf");
					mNicknameTv.setText(inf.optString("nickname"));
					// An unknown or absent gender (optInt gives 0) shows the third label.
					mGenderTv.setText(genderName(inf.optInt("gender")));
					mBirthTv.setText(inf.optString("birthdate"));
					mBioTv.setText(inf.optString("bio"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Maps 1 and 2 to the two gender labels and every other value, 0 included, to the third.
	 * Loading and saving both use it, so the row text matches either way.
	 */
	private static String genderName(int gender) {
		return gender == 1 ? "男" : gender == 2 ? "女" : "保密";
	}

	/** 保存成功后把新值显示在那一行，并把返回的资料记入当前账号（我的、设置页读它）。 */
	private DataResponseCallBack saved(final TextView row, final String text) {
		return new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				row.setText(text);
				try {
					// The stored account is read fresh on each save, so the merge starts from
					// whatever is stored at that moment.
					JSONObject account = new JSONObject(Utilities.getAccountFromSharedPreferences(MineInfoActivity.this));
					JSONObject inf = json.getJSONObject("inf");
					// Copies every key of the answer's inf over the stored account, overwriting
					// same-named keys and keeping the rest; for example, stored {uid, nickname:a}
					// plus inf {nickname:b} becomes {uid, nickname:b}.
					for (Iterator<String> keys = inf.keys(); keys.hasNext(); ) {
						String key = keys.next();
						account.put(key, inf.get(key));
					}
					Utilities.saveAccountInfo(MineInfoActivity.this, account);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The row is already updated by now. If the merge above throws, the stored account
				// is left as it was, but this toast with the server's message still shows.
				Utilities.showShortToast(MineInfoActivity.this, Utilities.getApiMsg(json));
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor, or a result without data, changes nothing and sends no request.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
			case REQUEST_NAME:
				String name = data.getStringExtra("name");
				mRegBusiness.editInfo(new JSONObject(), name, saved(mNicknameTv, name));
				break;
			case REQUEST_GENDER:
				// A missing gender extra becomes 0, which is saved and then shown as the third
				// label.
				int gender = data.getIntExtra("gender", 0);
				mRegBusiness.changeGender(gender, saved(mGenderTv, genderName(gender)));
				break;
			case REQUEST_BIRTH:
				int[] birth = data.getIntArrayExtra("birthdate");
				// The row text joins the array's first three entries with hyphens, without zero
				// padding; for example, {2015, 3, 7} shows 2015-3-7.
				mRegBusiness.changeBirthDate(birth, saved(mBirthTv, birth[0] + "-" + birth[1] + "-" + birth[2]));
				break;
			case REQUEST_BIO:
				String bio = data.getStringExtra("bio");
				mRegBusiness.changeBio(bio, saved(mBioTv, bio));
				break;
		}
	}
}

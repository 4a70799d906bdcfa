/*
 * Collects the account name, a password when needed, nickname, gender and children, then registers
 * through SigninBusiness.doRegNew. onCreate reads the entry extras into fields and wires the
 * gender and children rows to picker activities. Their results land in gender and childArray
 * through onActivityResult. The header's finish button runs doSubmit, which checks the account and
 * password, builds the extra JSON, sends the request, and on success stores the answer before
 * moving on.
 */
package com.brilemex.child.activity.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.business.SigninBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Completes the profile after registration and registers the account. module_code tells where the
 * user comes from: "reg_default" (e-mail and password from SignActivity), "reg_phone" (a checked
 * "phone" from RegistStep1Activity) or "reg_third_party" (typename, app_key, access_token, openid
 * and maybe nickname and headimgurl). On success the answer is kept as the signed-in account and
 * the new member goes on to RecommendActivity.
 */
public class RegInfoActivity extends NewBaseActivity {
	private static final String TAG = "childedu.RegInfoActivity";
	private EditText etUsername, etPassword, etNickname;
	private TextView tvGender, tvChild;
	/**
	 * Read once from the start intent. Every value except password turns null into the empty
	 * string; password stays null when absent, so doSubmit can tell whether to use the typed one.
	 */
	private String moduleCode, email, password, phone;
	/**
	 * 0 until the gender picker answers, and sent as it is, so a user who never picks sends 0.
	 */
	private int gender;
	/**
	 * Starts empty and is replaced whole by each children-list result; it is sent as the child
	 * field.
	 */
	private JSONArray childArray = new JSONArray();
	private SigninBusiness signinBusiness;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_reg_info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.complete_reg_info);
		signinBusiness = new SigninBusiness(this);

		etUsername = (EditText) findViewById(R.id.et_reg_info_username);
		etPassword = (EditText) findViewById(R.id.et_reg_info_password);
		etNickname = (EditText) findViewById(R.id.et_reg_info_nickname);
		tvGender = (TextView) findViewById(R.id.tv_reg_info_gender);
		tvChild = (TextView) findViewById(R.id.tv_reg_info_child);

		Intent i = getIntent();
		moduleCode = Util.nullAsNil(i.getStringExtra("module_code"));
		email = Util.nullAsNil(i.getStringExtra("email"));
		password = i.getStringExtra("password");
		phone = Util.nullAsNil(i.getStringExtra("phone"));
		// The e-mail registration brings its password; the other ways ask for one here.
		if (!Util.isNullOrNil(password)) {
			findViewById(R.id.layout_reg_info_password).setVisibility(View.GONE);
		}
		if (i.hasExtra("nickname")) {
			etNickname.setText(i.getStringExtra("nickname"));
		}

		tvGender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegInfoActivity.this, AlertButtonActivity.class);
				intent.putExtra("module_code", 10);
				startActivityForResult(intent, 10);
			}
		});
		tvChild.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegInfoActivity.this, ChildrenListActivity.class);
				// With no children yet, the list opens with module_code 52; otherwise it opens
				// with 61 and the current array as a string. Either way the result comes back
				// under request code 52.
				if (childArray.length() == 0) {
					intent.putExtra("module_code", 52);
				} else {
					intent.putExtra("module_code", 61);
					intent.putExtra("child", childArray.toString());
				}
				startActivityForResult(intent, 52);
			}
		});
		setHeaderRightButton(R.string.finish, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	private void doSubmit() {
		String account = etUsername.getText().toString().trim();
		// Uses the password from the intent when one came in, since its row is hidden then;
		// otherwise uses the typed one.
		String pwd = Util.isNullOrNil(password) ? etPassword.getText().toString().trim() : password;
		String nickname = etNickname.getText().toString().trim();
		// The nickname may be empty; only the account and password block the submit. For example,
		// an empty account shows the not_null toast and sends nothing.
		if (account.length() == 0 || pwd.length() == 0) {
			Utilities.showShortToast(this, getString(R.string.not_null));
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("gender", gender);
			json.put("child", childArray);
			// Only the third-party path adds its credentials. A missing extra is put as null, and
			// JSONObject.put with null removes the key instead of storing it.
			if ("reg_third_party".equals(moduleCode)) {
				Intent i = getIntent();
				json.put("typename", i.getStringExtra("typename"));
				json.put("app_key", i.getStringExtra("app_key"));
				json.put("access_token", i.getStringExtra("access_token"));
				json.put("openid", i.getStringExtra("openid"));
				json.put("headimgurl", i.getStringExtra("headimgurl"));
			}
		} catch (JSONException e) {
			// A JSON failure is only logged, and the request still goes out with whatever was put
			// before it.
			Log.w(TAG, "doSubmit JSONException %s", e.getMessage());
		}
		Log.i(TAG, "doSubmit %s %s", moduleCode, account);
		signinBusiness.doRegNew(json, account, pwd, email, phone, nickname, new DataResponseCallBack() {
			@Override
			public void onSuccess(JSONObject json) {
				Utilities.showShortToast(RegInfoActivity.this, Utilities.getApiMsg(json));
				// The whole answer is stored as the account before RecommendActivity is started.
				Utilities.saveAccountInfo(RegInfoActivity.this, json);
				startActivity(new Intent(RegInfoActivity.this, RecommendActivity.class));
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK != resultCode || data == null) {
			return;
		}
		// Request codes 10 and 52 match the ones passed to startActivityForResult by the listeners
		// in onCreate.
		if (requestCode == 10) {
			gender = data.getIntExtra("gender", 0);
			Utilities.getGenderTv(this, tvGender, String.valueOf(gender));
		} else if (requestCode == 52) {
			try {
				childArray = new JSONArray(data.getStringExtra("child_info"));
			} catch (JSONException e) {
				// A malformed child_info keeps the previous array, and the count below is redrawn
				// either way.
				Log.w(TAG, "child_info JSONException %s", e.getMessage());
			}
			tvChild.setText(getString(R.string.reg_info_child_count, childArray.length()));
		}
	}
}

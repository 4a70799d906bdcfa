/*
 * Asks the user to type the text of an image verification code for a phone number. The launch
 * intent supplies the phone, the first code image as a VCode under "item", and two flags: one
 * picks the window theme and panel color, the other picks the mode string sent with both requests.
 * Tapping the image or its text fetches a fresh image with API.phoneCode and replaces mVCode; the
 * submit button sends the typed text with the current mVCode name through API.submitVCode and, on
 * success, finishes with RESULT_OK.
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultVCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.http.AjaxParams;

public class InputVCodeActivity extends NewBaseActivity implements
		View.OnClickListener {

	private static final String TAG = "childedu.InputVCodeActivity";

	private ImageView mVCodeIv;
	private EditText mVCodeEt;
	private Context mContext;
	/**
	 * Request mode shared by submitVCode and phoneCode; set in initView.
	 */
	private String mMode = "";

	/**
	 * Replaced whenever a refresh returns an info object, even if the new image is not displayed,
	 * so a submit sends the name of the latest response.
	 */
	private ResultVCode.VCode mVCode;
	private String phone;
	private boolean mIsJudgePhoneRegistered;
	private boolean mIsBindPhone;

	@Override
	public void setTheme(int resid) {
		// setTheme reads the flag from the intent itself rather than relying on a field set in
		// onCreate; initView later reuses the stored value for the panel color.
		mIsBindPhone = getIntent().getBooleanExtra("is_need_bind_phone", false);
		   if (mIsBindPhone) {
			super.setTheme(android.R.style.Theme_Black_NoTitleBar);
		} else {
			super.setTheme(R.style.Transparent_two);
		}
	}

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_input_vcode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderAreaGone();
		findViewById(R.id.base_ancestor_rl).setBackgroundColor(
				getResources().getColor(R.color.black_translucent));
		mContext = this;
		initView();
		addListener();
	}

	private void initView() {

		phone = getIntent().getStringExtra("phone");
		mIsJudgePhoneRegistered = getIntent().getBooleanExtra(
				"is_judge_phone_register", false);
		// With the register flag true the mode is "send", otherwise "send_for_change_pwd".
		if (mIsJudgePhoneRegistered) {
			mMode = "send";
		} else {
			mMode = "send_for_change_pwd";
		}
		mVCode = (ResultVCode.VCode) getIntent().getSerializableExtra("item");
		mVCodeIv = (ImageView) findViewById(R.id.input_vcode_iv);
		mVCodeEt = (EditText) findViewById(R.id.input_vcode_et);
		// The image is loaded only when the passed VCode has a non-empty image URL.
		if (mVCode != null && !Util.isNullOrNil(mVCode.getVcode_url())) {
			if (mIsBindPhone) {
				findViewById(R.id.input_vcode_ll).setBackgroundColor(
						getResources().getColor(R.color.white));
			} else {
				findViewById(R.id.base_ancestor_rl).setBackgroundColor(
						getResources().getColor(R.color.black_translucent));
			}

			ImageLoader.getInstance().displayImage(mVCode.getVcode_url(),
					mVCodeIv, Utilities.getOptions());
		}
	}

	private void addListener() {
		mVCodeIv.setOnClickListener(this);
		findViewById(R.id.input_vcode_tv).setOnClickListener(this);
		findViewById(R.id.input_vcode_btn).setOnClickListener(this);
		findViewById(R.id.input_vcode_rl).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.input_vcode_iv
				|| v.getId() == R.id.input_vcode_tv) {
			switchVCodeImage();
		} else if (v.getId() == R.id.input_vcode_btn) {

			// The text is trimmed first, so a field holding only spaces counts as empty and no
			// request is sent.
			if (Util.isNullOrNil(mVCodeEt.getText().toString().trim())) {
				Utilities.showShortToast(mContext, "请输入图片验证码");
			} else {
				API.submitVCode(mMode, phone, mVCode.getVcode_name() + "",
						mVCodeEt.getText().toString().trim(),
						new CallBack<ResultBase>() {

							@Override
							public void prepare(String url, AjaxParams params) {
								showCancelableLoadingProgress();
							}

							@Override
							public void success(ResultBase resultVCode) {
								Log.v(TAG, "submitVCode success");
								Utilities.showShortToast(mContext,
										R.string.operation_succeed);
								// RESULT_OK tells the starting activity the code was accepted;
								// tapping input_vcode_rl instead finishes without setting a
								// result.
								setResult(RESULT_OK);
								finish();
							}

							@Override
							public void failure(int retCode, AppException e) {
								Log.e(TAG,
										"submitVCode fail, code = "
												+ e.getCode()
												+ "; errormsg = "
												+ e.getErrorMessage());
								Utilities.showShortToast(mContext, "发送验证码失败："
										+ e.getErrorMessage());
							}

							@Override
							public void end() {
								dismissLoadingProgress();
							}
						});
			}
		} else if (v.getId() == R.id.input_vcode_rl) {
			finish();
		}
	}

	private void switchVCodeImage() {
		API.phoneCode(mMode, phone, null, new CallBack<ResultVCode>() {

			@Override
			public void prepare(String url, AjaxParams params) {
			}

			@Override
			public void success(ResultVCode result) {
				if (result != null && result.getInf() != null) {
					mVCode = result.getInf();
					// The new image appears only when the error code equals ERROR_CODE_CERTAIN and
					// a URL is present; mVCode was already replaced above either way.
					if (result.getInf().getError_code() == ResultVCode.VCode.ERROR_CODE_CERTAIN
							&& !Util.isNullOrNil(mVCode.getVcode_url())) {
						ImageLoader.getInstance().displayImage(
								mVCode.getVcode_url(), mVCodeIv,
								Utilities.getOptions());
					}
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				// On failure the old image and mVCode stay in place.
				Utilities.showShortToast(mContext, "获取图片验证码失败");
			}

			@Override
			public void end() {
			}
		});
	}
}

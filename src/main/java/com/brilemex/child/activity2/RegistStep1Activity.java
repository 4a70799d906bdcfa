/*
 * Runs the first registration step: the user enters a phone number, requests an SMS code, types
 * the code and ticks the terms box before going on. A text watcher enables the SMS button only
 * when the trimmed number has exactly 11 characters. setSmsBtnStatus switches the button between a
 * disabled look, an enabled look and a countdown look, and it ignores every request while a
 * CountDownTimer exists. getSmsCode asks the server to send a code, sometimes passing through
 * InputVCodeActivity first. next checks the typed code and then hands the phone number to the
 * app's complete-registration screen.
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultVCode;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.lang.StringUtils;

public class RegistStep1Activity extends NewBaseActivity {
	private static final String TAG = "childedu.RegistStep1Activity";

	/**
	 * Required length of a trimmed phone number, used both by the text watcher and by next.
	 */
	private static final int PHONE_DIGIT = 11;

	private EditText mPhoneEditText;
	private EditText mSmsEditText;

	private Button mSmsButton;

	private Context mContext;
	private TextView terms;
	private CheckBox confirmCheckbox;

	/**
	 * Button states accepted by setSmsBtnStatus; any other value leaves the button unchanged.
	 */
	private static final int SMSBTN_STATUS_UNCLICKABLE = 1;
	private static final int SMSBTN_STATUS_CLICKABLE = 2;
	private static final int SMSBTN_STATUS_COUNTDOWN = 3;

	/**
	 * Non-null exactly while a countdown runs; setSmsBtnStatus returns early while it is set.
	 */
	private CountDownTimer mCountDownTimer;
	
	/**
	 * Countdown length in seconds, turned into milliseconds in countDown.
	 */
	private static final int COUNTDOWNTIME = 60;
	
	private boolean isFromHomeActivity = false;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_regist_step1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle(R.string.phone_regist);

		mContext = this;

		mPhoneEditText = (EditText) findViewById(R.id.phone);
		mSmsEditText = (EditText) findViewById(R.id.sms_code);
		mSmsButton = (Button) findViewById(R.id.sms);
		terms = (TextView)findViewById(R.id.terms);
		confirmCheckbox = (CheckBox)findViewById(R.id.cb_sign_option_confirm);
		terms.setText(Html.fromHtml("<u>同意服务协议</u>"));

		// getExtras() is used without a check, so the launching intent must carry extras; a
		// missing flag defaults to false.
		isFromHomeActivity = getIntent().getExtras().getBoolean("isFromHomeActivity", false);
		
		setSmsBtnStatus(SMSBTN_STATUS_UNCLICKABLE);

		mPhoneEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: typing the 11th digit enables the button, and deleting one digit
				// disables it again. While a countdown runs, both calls do nothing.
				if (s.toString().trim().length() == PHONE_DIGIT) {
					setSmsBtnStatus(SMSBTN_STATUS_CLICKABLE);

				} else {
					setSmsBtnStatus(SMSBTN_STATUS_UNCLICKABLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the privacy page under the app's site host, with an empty title.
				UIUtil.openWebView(mContext, "", ConstantCode.APP_SITE_HOST_PREFIX + "/privacy.htm");
			}
		});
	}

	private void getSmsCode() {
		final String tel = mPhoneEditText.getText().toString().trim();
		
		
		// The "send" action passes null in place of a code.
		API.phoneCode("send",tel, null, new CallBack<ResultVCode>() {

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultVCode t) {
				// A null result or null inf does nothing beyond closing the progress in end().
				if (t != null && t.getInf() != null) {
					// When the error code equals ERROR_CODE_CERTAIN, the returned info and the
					// phone go to InputVCodeActivity, and the countdown waits for its result. Any
					// other code starts the countdown at once.
					if (t.getInf().getError_code() == ResultVCode.VCode.ERROR_CODE_CERTAIN) {
						Intent intent = new Intent(mContext, InputVCodeActivity.class);
						intent.putExtra("item", t.getInf());
						intent.putExtra("is_judge_phone_register", true);
						intent.putExtra("phone", tel);
						startActivityForResult(intent, 0);
					} else {
						setSmsBtnStatus(SMSBTN_STATUS_COUNTDOWN);
						Utilities.showShortToast(mContext, getString(R.string.sms_code_is_sending));
					}
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code is ignored here; the only request this activity starts is the
		// InputVCodeActivity one, with code 0.
		if (resultCode == RESULT_OK) {
			setSmsBtnStatus(SMSBTN_STATUS_COUNTDOWN);
			Utilities.showShortToast(mContext, getString(R.string.sms_code_is_sending));
		}
	}

	private void setSmsBtnStatus(int status) {
		// Keeps the text watcher from resetting the button in the middle of a countdown.
		if (mCountDownTimer != null) {
			return;
		}
		switch (status) {
		case SMSBTN_STATUS_UNCLICKABLE:
			mSmsButton.setClickable(false);
			mSmsButton.setBackgroundResource(R.drawable.btn_sms_unclick);
			mSmsButton.setTextColor(getResources().getColor(R.color.home_tabbar_color));
			mSmsButton.setText(R.string.get_sms_code);
			break;
		case SMSBTN_STATUS_CLICKABLE:
			mSmsButton.setClickable(true);
			mSmsButton.setBackgroundResource(R.drawable.selector_btn_sms);
			mSmsButton.setTextColor(Color.WHITE);
			mSmsButton.setText(R.string.get_sms_code);
			break;
		case SMSBTN_STATUS_COUNTDOWN:
			mSmsButton.setClickable(false);
			mSmsButton.setBackgroundResource(R.drawable.btn_sms_pressed);
			mSmsButton.setTextColor(Color.WHITE);
			// Shows the full 60 until the first tick replaces it.
			mSmsButton.setText("("+COUNTDOWNTIME+")重新发送");
			countDown();
			break;
		}
	}

	private void countDown() {
		// 60000 ms in total, ticking every 1000 ms. Integer division shows whole seconds left, so
		// 42300 ms left shows as (42).
		mCountDownTimer = new CountDownTimer(COUNTDOWNTIME*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mSmsButton.setText("("+millisUntilFinished / 1000+")重新发送");
			}

			@Override
			public void onFinish() {
				// Must be cleared before the call below. Otherwise the guard in setSmsBtnStatus
				// would swallow the call and the button would stay disabled.
				mCountDownTimer = null;
				setSmsBtnStatus(SMSBTN_STATUS_CLICKABLE);
			}
		}.start();
	}

	private void next() {
		// Checks run in order (terms, empty phone, length, empty code, network), and each failure
		// shows one toast and stops.
		if(!confirmCheckbox.isChecked()){
			Utilities.showShortToast(mContext, "请勾选孩教圈网络服务条款");	
			return;
		}
		final String phone = mPhoneEditText.getText().toString().trim();
		String smsCode = mSmsEditText.getText().toString().trim();
		if (StringUtils.isEmpty(phone)) {
			Utilities.showShortToast(mContext, getResources().getString(
					R.string.input_phone));
			return;
		}
		if (phone.length() != PHONE_DIGIT) {
			Utilities.showShortToast(mContext, getString(R.string.mobile_num_no_full));
			return;
		}
		if (StringUtils.isEmpty(smsCode)) {
			Utilities.showShortToast(mContext, getResources().getString(
					R.string.input_sms_code));
			return;
		}

		if (Util.isNoNetwork(mContext)) {
			Utilities.showShortToast(mContext, "手机网络不可用，请检查您的手机网络连接");
			return;
		}

		// The "check" action sends the trimmed phone and code; t is used without a null check
		// here.
		API.phoneCode("check",phone,smsCode, new CallBack<ResultVCode>() {
			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void success(ResultVCode t) {
				// A result code of 1 means the code was accepted. Any other value shows a
				// wrong-code toast and keeps the screen open.
				if (t.getRes().getCode() == 1) {
					Intent i = new Intent();
					i.putExtra("module_code", "reg_phone");
					i.putExtra("phone", phone);
					i.putExtra("is_phone_number_register", true);
					ApplicationHolder.getInstance().getIApp().goToCompleteRegInfo(RegistStep1Activity.this, i);
					finish();
					// The finish broadcast is sent only when this screen was opened from the home
					// page. It is limited to the app's own package, so only receivers inside the
					// app get it.
					if(isFromHomeActivity) {
						Intent iFinish = new Intent("action_finish_homepage");
						iFinish.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
						sendBroadcast(iFinish);
					}
				} else {
					Utilities.showShortToast(mContext, "验证码错误");
				}
			}

			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(mContext, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
		});
	}

	/**
	 * Dispatches by view id; clicks from other views are ignored.
	 */
	public void onClick(View v) {
		if ((R.id.next == v.getId())) {
			next();
		} else if (R.id.sms == v.getId()) {
			getSmsCode();
		}
	}

}

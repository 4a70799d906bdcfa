/*
 * Runs a password reset by phone in three steps: the send-code button is enabled only while the
 * trimmed phone field is exactly 11 characters long, tapping it asks the server for an SMS code,
 * and submitting sends the phone number, the code and the new password. The header title depends
 * on the boolean extra "is_find_password". If the code request returns ERROR_CODE_CERTAIN, control
 * passes to InputVCodeActivity. Any other answer starts a countdown that keeps the send button
 * locked. Both requests show a cancelable loading dialog from prepare() until end().
 */
package com.brilemex.child.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.InputVCodeActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultVCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.util.Util;

import net.tsz.afinal.http.AjaxParams;

import org.apache.commons.lang.StringUtils;

public class FindPasswordByPhoneActivity extends NewBaseActivity implements
		View.OnClickListener{
	
	private static final String TAG = "childedu.FindPasswordByPhoneActivity";
	
	/**
	 * CountDown 倒计时秒数
	 */
	private static final int COUNTDOWNTIME = 60;

	private Context mContext;
	/**
	 * Holds the running timer, and onFinish sets it back to null.
	 */
	private CountDownTimer mCountDownTimer;

	private EditText mPhoneEt;
	private EditText mSmsCodeEt;
	private EditText mNewPwdEt;
	private Button mSendSmsBtn;
	private Button mSubmitBtn;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_find_password_by_phone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		if(getIntent().getBooleanExtra("is_find_password", false))
		{
			this.setHeaderTitle(R.string.find_pwd);
		} else {
			this.setHeaderTitle(R.string.change_password);
		}

		mPhoneEt = (EditText) findViewById(R.id.find_password_phone_et);
		mSmsCodeEt = (EditText) findViewById(R.id.find_password_sms_code_et);
		mNewPwdEt = (EditText) findViewById(R.id.find_password_newpwd_et);
		mSendSmsBtn = (Button) findViewById(R.id.find_password_send_sms_btn);
		mSubmitBtn = (Button) findViewById(R.id.find_password_submit_btn);

		mSendSmsBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		// Stays disabled until the text watcher below sees a phone number of the right length.
		mSendSmsBtn.setEnabled(false);

		mPhoneEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String phone = s.toString().trim();
				// Only the length is checked. trim() removes spaces only at the ends, so "138 0013
				// 8000" still counts 13 characters and keeps the button disabled.
				if (phone.length() == 11) {
					mSendSmsBtn.setEnabled(true);
				} else {
					mSendSmsBtn.setEnabled(false);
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

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.find_password_send_sms_btn) {
			getSmsCode();

		} else if (v.getId() == R.id.find_password_submit_btn) {
			submit();
		}
	}

	/**
	 * CountDownTimer 的简单介绍 <p/>
	 * <p/>
	 * Schedule a countdown until a time in the future, with regular
	 * notifications on intervals along the way.
	 * 安排一个倒计时直到一个未来的时间，数量定期通知沿途的时间间隔。
	 * <p/>
	 * When created call start() to get it running 当创建call start()得到它运行。
	 * <p/>
	 * In many OS versions, timers don't stop while a device is asleep. This
	 * behavior is not guaranteed to be consistent between versions, so if your
	 * use case requires accuracy, consider using AlarmManager instead.
	 */
	private void countDown() {
		/**
		 * 第一个参数代表倒计时的总数，第二个参数 代表时间间隔
		 */
		mCountDownTimer = new CountDownTimer(COUNTDOWNTIME * 1000, 1 * 1000) {

			/**
			 * 回调函数，定期回调 millisUntilFinished 一个时间间隔内剩余的总时间
			 */
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division turns the remaining milliseconds into whole seconds, so 59400
				// ms shows "(59)".
				mSendSmsBtn.setText("(" + millisUntilFinished / 1000 + ")重新发送");
			}

			/**
			 * 回调函数，倒计时完成后回调
			 */
			@Override
			public void onFinish() {
				// When the countdown ends, the field is cleared and the button is enabled again
				// with its original label, so a new code can be requested.
				mCountDownTimer = null;
				mSendSmsBtn.setEnabled(true);
				mSendSmsBtn.setText(R.string.get_sms_code);
			}

		};
		mCountDownTimer.start();
	}
	
	private void getSmsCode() {
		// Declared final so the callback can put the same number into the InputVCodeActivity
		// intent.
		final String tel = mPhoneEt.getText().toString().trim();
		
		API.phoneCode("send_for_change_pwd", tel, null, new CallBack<ResultVCode>(){

			@Override
			public void success(ResultVCode t) {
				// If the response or its inf part is null, nothing happens: no countdown starts
				// and no new screen opens.
				if(t != null && t.getInf() != null) {
					if(t.getInf().getError_code() == ResultVCode.VCode.ERROR_CODE_CERTAIN) {
						Intent intent = new Intent(mContext, InputVCodeActivity.class);
						intent.putExtra("item", t.getInf());
						intent.putExtra("is_judge_phone_register", false);
						intent.putExtra("phone", tel);
						startActivityForResult(intent, 0);
					} else {
						// The button is disabled and labelled with the full count before the timer
						// starts, so it cannot be tapped again and shows "(60)" from the start.
						mSendSmsBtn.setEnabled(false);
						mSendSmsBtn.setText("(" + COUNTDOWNTIME + ")重新发送");
						countDown();
					}
				}
			}

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(FindPasswordByPhoneActivity.this, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
			
		});
	}

	private void submit() {
		final String phone = mPhoneEt.getText().toString().trim();
		String smsCode = mSmsCodeEt.getText().toString().trim();
		String newPwd = mNewPwdEt.getText().toString().trim();

		// The checks run in a fixed order: phone empty, phone length, code, password, then
		// network. The first one that fails shows its toast and stops, so no request is sent.
		if (StringUtils.isEmpty(phone)) {
			Utilities.showShortToast(this,
					getResources().getString(R.string.input_phone));
			return ;
		}
		if (phone.length() != 11) {
			Utilities.showShortToast(this, getString(R.string.mobile_num_no_full));
			return ;
		}

		if (StringUtils.isEmpty(smsCode)) {
			Utilities.showShortToast(this,
					getResources().getString(R.string.input_sms_code));
			return ;
		}

		if (StringUtils.isEmpty(newPwd)) {
			Utilities.showShortToast(this, getResources().getString(R.string.please_enter_new_password));
			return ;
		}

		if (Util.isNoNetwork(this)) {
			Utilities.showShortToast(this, "手机网络不可用，请检查您的手机网络连接");
			return;
		}
		
		Log.i(TAG, "phone=%s", phone);
		
		API.phoneCode("change_pwd", phone, smsCode, newPwd, new CallBack<ResultBase>(){

			@Override
			public void success(ResultBase t) {
				// Res code 1 means success: the server's message is shown and the screen closes.
				// Any other code is shown to the user as a wrong verification code.
				if(t.getRes().getCode() == 1) {
					Log.i(TAG, "check code ok");
					Utilities.showLongToast(FindPasswordByPhoneActivity.this, t.getRes().getMsg());
					FindPasswordByPhoneActivity.this.finish();
				} else {
					Utilities.showShortToast(FindPasswordByPhoneActivity.this, "验证码错误");
				}
			}

			@Override
			public void prepare(String url, AjaxParams params) {
				showCancelableLoadingProgress();
			}

			@Override
			public void failure(int retCode, AppException e) {
				Utilities.showShortToast(FindPasswordByPhoneActivity.this, e.getErrorMessage());
			}

			@Override
			public void end() {
				dismissLoadingProgress();
			}
			
		});
	}
	
}

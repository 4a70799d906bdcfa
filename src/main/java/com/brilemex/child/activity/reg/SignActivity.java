/*
 * Runs the sign-in screen, which switches in place between a login form and an email registration
 * form by toggling view visibility and tab colours. Login posts the name and password and, on
 * success, stores the account, clears caches and opens the home activity. Registration validates
 * the form, checks that the email is free, then hands the email and password to RegInfoActivity.
 * The weixin, Weibo and QQ buttons go through ThirdPartyLogin, whose callback either opens the
 * home activity or, on a first login, forwards the third-party credentials to RegInfoActivity.
 * onActivityResult must keep passing results to it.
 */
package com.brilemex.child.activity.reg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.FindPasswordByPhoneActivity;
import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity2.RegistStep1Activity;
import com.brilemex.child.business.SigninBusiness;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.PluginUtil;
import com.brilemex.child.helper.UIUtil;
import com.brilemex.child.helper.UserInfo;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ApiThirdParty;
import com.brilemex.child.model.ThirdPartyLogin;
import com.brilemex.child.model.UmThirdPartyCallback;
import com.brilemex.child.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends NewBaseActivity implements View.OnClickListener {
	private static final String TAG = "childedu.SignActivity";
	private LinearLayout btnSwitchLogin, layoutOptionReg, btnSwitchReg, layoutEmail, layoutUsername;
	private Button btnSubmitReg, btnSubmitLogin;
	private ImageView imgSwitchLogin, imgSwitchReg,logoIv;
	private TextView tvSwitchLogin, tvSwitchReg, tvForgotPwd, tvReadnow,
			mLookAroundTv;
	private CheckBox cbUserAgreement;
	private EditText etUsername, etPassword, etEmail;
	/**
	 * True only when the launching intent carries module_code 74; then login and registration
	 * broadcast action_finish_homepage, and phone registration receives the flag too.
	 */
	private boolean isFromHomeActivity = false;
	private UserInfo mineinf;
	private SigninBusiness signinBusiness;
	private ThirdPartyLogin thirdpartyLogin;
	private boolean isMultiaccount = false;
	/**
	 * Every path here that ends on the home screen (login, guest, third-party, browse) starts this
	 * class.
	 */
	private Class mainClass = HomepageActivity.class;

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_sign;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏顶部HeaderArea
		setHeaderAreaGone();

		Intent i = getIntent();
		// Only an explicit module_code of 74 sets the flag; any other value or a missing extra
		// leaves it false.
		if (i.hasExtra("module_code")
				&& 74 == i.getIntExtra(
						"module_code", 0)) {
			isFromHomeActivity = true;
		}
		Utilities.saveBooleanToAccountSharedPreferences(this, "preferences_home_is_normal_oncreate", true);
		
		thirdpartyLogin = new ThirdPartyLogin(this);
		isMultiaccount = getIntent().getBooleanExtra("is_multiaccount", false);
		
		signinBusiness = new SigninBusiness(this);
		btnSwitchLogin = (LinearLayout) findViewById(R.id.layout_sign_switch_login);
		tvSwitchLogin = (TextView) findViewById(R.id.tv_sign_switch_login);
		imgSwitchLogin = (ImageView) findViewById(R.id.img_sign_switch_login);
		logoIv = (ImageView) findViewById(R.id.img_sign_logo);
		// The logo is the only view given the activity itself as listener, so onClick at the
		// bottom counts logo taps.
		logoIv.setOnClickListener(this);
		tvForgotPwd = (TextView) findViewById(R.id.tv_sign_option_forget);

		mLookAroundTv  = (TextView) findViewById(R.id.sign_option_look_around_tv);
		
		btnSubmitLogin = (Button) findViewById(R.id.btn_sign_submit_login);
		etUsername = (EditText) findViewById(R.id.et_sign_username);
		etPassword = (EditText) findViewById(R.id.et_sign_password);
		etEmail = (EditText) findViewById(R.id.et_sign_email);
		layoutEmail = (LinearLayout) findViewById(R.id.layout_sign_email);
		layoutUsername = (LinearLayout) findViewById(R.id.layout_sign_username);
		tvSwitchReg = (TextView) findViewById(R.id.tv_sign_switch_reg);
		btnSwitchReg = (LinearLayout) findViewById(R.id.layout_sign_switch_reg);
		imgSwitchReg = (ImageView) findViewById(R.id.img_sign_switch_reg);
		layoutOptionReg = (LinearLayout) findViewById(R.id.layout_sign_option_confirm);
		btnSubmitReg = (Button) findViewById(R.id.btn_sign_submit_reg);
		tvReadnow = (TextView) findViewById(R.id.tv_sign_readnow);

		cbUserAgreement = (CheckBox) findViewById(R.id.cb_sign_option_confirm);
		
		tvForgotPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SignActivity.this, FindPasswordByPhoneActivity.class);
				intent.putExtra("is_find_password", true);
				startActivity(intent);
			}
		});
		
		// Starts the weixin login through goQQWeiboLogin.
		findViewById(R.id.sign_qq_weixin_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goQQWeiboLogin(v);
			}
		});
		

		findViewById(R.id.img_sign_qq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goQQLogin(v);
			}
		});
		
		findViewById(R.id.img_sign_weibo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goWeiboLogin(v);
			}
		});
		
		findViewById(R.id.sign_phone_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				phoneReg(v);
			}
		});
		
		findViewById(R.id.tv_sign_option_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOptionConfirm(v);
			}
		});
		mLookAroundTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guest sign-up sent with three empty strings; the returned account is saved as
				// after a normal login, and the home activity is opened with module_code 39.
				signinBusiness.doLinShiReg("", "", "", new DataResponseCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						Utilities.showShortToast(SignActivity.this, Utilities.getApiMsg(json));
						Utilities.saveAccountInfo(SignActivity.this, json);
						Intent i = new Intent(SignActivity.this, mainClass);
						i.putExtra("module_code", 39);
						startActivity(i);
						finish();
					}
				});
			}
		});
		
		// Opens straight in registration mode when login_reg is "reg"; these steps match the
		// register switch listener except that the agreement box is left as it is.
		if (i.hasExtra("login_reg") && i.getStringExtra("login_reg").equals("reg")) {
			etUsername.setHint("请输入用户名，用户名不可修改哦");
			
			tvSwitchLogin.setTextColor(Color.parseColor("#ffffff"));
			imgSwitchLogin.setVisibility(View.GONE);
			tvForgotPwd.setVisibility(View.GONE);
			btnSubmitLogin.setVisibility(View.GONE);
			layoutUsername.setVisibility(View.GONE);
			
			tvSwitchReg.setTextColor(Color.parseColor("#66ccff"));
			imgSwitchReg.setVisibility(View.VISIBLE);
			layoutOptionReg.setVisibility(View.VISIBLE);
			btnSubmitReg.setVisibility(View.VISIBLE);
			layoutEmail.setVisibility(View.VISIBLE);
		}
		
		// 注册信息
		btnSwitchReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutOptionReg.setVisibility(View.VISIBLE);
				// Entering registration unticks the agreement, so the user must tick it again
				// before registration submit passes its check.
				cbUserAgreement.setChecked(false);
				etUsername.setHint("请输入用户名，用户名不可修改哦");
				
				tvSwitchLogin.setTextColor(Color.parseColor("#ffffff"));
				imgSwitchLogin.setVisibility(View.GONE);
				tvForgotPwd.setVisibility(View.GONE);
				btnSubmitLogin.setVisibility(View.GONE);
				layoutUsername.setVisibility(View.GONE);
				
				tvSwitchReg.setTextColor(Color.parseColor("#66ccff"));
				imgSwitchReg.setVisibility(View.VISIBLE);
				layoutOptionReg.setVisibility(View.VISIBLE);
				btnSubmitReg.setVisibility(View.VISIBLE);
				layoutEmail.setVisibility(View.VISIBLE);
			}
		});

		// 登录信息
		btnSwitchLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutOptionReg.setVisibility(View.GONE);
				// Login mode ticks the agreement and hides its row, since only registration submit
				// checks the box.
				cbUserAgreement.setChecked(true);
				etUsername.setHint("请输入手机号/用户名/邮箱");
				
				tvSwitchReg.setTextColor(Color.parseColor("#ffffff"));
				imgSwitchReg.setVisibility(View.GONE);
				btnSubmitReg.setVisibility(View.GONE);
				layoutEmail.setVisibility(View.GONE);
				
				tvSwitchLogin.setTextColor(Color.parseColor("#66ccff"));
				imgSwitchLogin.setVisibility(View.VISIBLE);
				tvForgotPwd.setVisibility(View.VISIBLE);
				btnSubmitLogin.setVisibility(View.VISIBLE);
				layoutUsername.setVisibility(View.VISIBLE);
			}
		});

		// 登陆提交按钮
		btnSubmitLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String name = etUsername.getText().toString().trim();
				final String pwd = etPassword.getText().toString().trim();

				// Both fields are trimmed first, so input made only of spaces counts as empty.
				if (name.length() == 0 || pwd.length() == 0) {
					Utilities.showShortToast(SignActivity.this,
							getString(R.string.not_null));
					return;
				}
				
				// The broadcast goes out before the login request, so it is sent whether or not
				// login then succeeds; setPackage limits delivery to this app's package.
				if (isFromHomeActivity) {
					Intent iFinish = new Intent("action_finish_homepage");
					iFinish.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
					sendBroadcast(iFinish);
				}
				signinBusiness.doLogin(name, pwd, new DataResponseCallBack() {

					@Override
					public void onSuccess(JSONObject json) {
						Utilities.saveAccountInfo(SignActivity.this, json);

						// If inf is missing or malformed, the exception is only printed and
						// mineinf keeps its previous value, which is null on first use.
						try {
							JSONObject inf = json.getJSONObject("inf");
							
							mineinf = new UserInfo(inf);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Both branches run the same steps, so isFull does not change the outcome:
						// start the home activity, empty the ACache, shared preferences and the
						// image loader's disk and memory caches, then finish.
						if (mineinf != null && mineinf.isFull()) {
							startActivity(new Intent(SignActivity.this, mainClass));
							ApplicationHolder.getInstance().getACache().clear();
							Utilities.cleanSharedPreferences(SignActivity.this);
							Utilities.imageLoader.clearDiskCache();
							Utilities.imageLoader.clearMemoryCache();
							finish();
						} else {
							startActivity(new Intent(SignActivity.this, mainClass));
							ApplicationHolder.getInstance().getACache().clear();
							Utilities.cleanSharedPreferences(SignActivity.this);
							Utilities.imageLoader.clearDiskCache();
							Utilities.imageLoader.clearMemoryCache();
							finish();
						}
					}
				});

			}
		});

		// 注册提交按钮
		btnSubmitReg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e(TAG, "邮箱地址是：" + etEmail.getText());
				final String pwd = etPassword.getText().toString().trim();
				final String email = etEmail.getText().toString().trim();

				if (pwd.length() == 0 || email.length() == 0) {
					Utilities.showShortToast(SignActivity.this,
							getString(R.string.not_null));
					return;
				}
				// Checks run in the order empty, length, email format, agreement, and the first
				// failure shows its toast and stops; for example a trimmed password of abc12 has
				// length 5 and is rejected here.
				if (pwd.length() < 6) {
					Utilities.showShortToast(SignActivity.this, "密码太短了，至少要6个字符");
					return;
				}
				if (!Utilities.checkEmail(email)) {
					Utilities.showShortToast(SignActivity.this, "邮箱格式不正确");
					return;
				}
				if (!cbUserAgreement.isChecked()) {
					Utilities.showShortToast(SignActivity.this,
							getString(R.string.user_agreement_null));
					return;
				}

				// The flow continues only when the server accepts the email: the registration
				// event is logged, the registration flag is saved, and the email and trimmed
				// password go to RegInfoActivity, while this screen stays open.
				signinBusiness.doRegCheckEmailCanUse(etEmail.getText().toString(),
						new DataResponseCallBack() {
							@Override
							public void onSuccess(JSONObject json) {
								super.onSuccess(json);
								PluginUtil.mobclickAgentEvent(SignActivity.this, "click_reg_user");
								Utilities.saveBooleanToAccountSharedPreferences(SignActivity.this, "preferences_is_umeng_reg", true);
								Log.i("childedu.DataResponseCallBack", "click_reg_user");
								Intent i = new Intent(SignActivity.this, RegInfoActivity.class);
								i.putExtra("module_code", "reg_default");
								i.putExtra("email", email);
								i.putExtra("password", pwd);
								startActivity(i);
								
								// As with login, the homepage finish broadcast is sent only in the
								// home-launched case, here after the email check has passed.
								if (isFromHomeActivity) {
									Intent iFinish = new Intent("action_finish_homepage");
									iFinish.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
									sendBroadcast(iFinish);
								}
							}
						});
			}
		});

		// 逛逛 按钮
		tvReadnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves for the home activity without signing in.
				startActivity(new Intent(SignActivity.this, mainClass));
				finish();
			}
		});
	}

	/**
	 * 微博授权
	 * @param view
	 */
	private void goWeiboLogin(View view) {
		// The Sina platform is set up with SinaSet before loginComplete is asked for the result.
		thirdpartyLogin.SinaSet();
		thirdpartyLogin.loginComplete(thirdpartyLogin.sina, new UmThirdPartyCallback() {
			
			@Override
			public void firstLogin(ApiThirdParty apiThirdParty) {
				firstThirdPartyLogin(apiThirdParty);
			}
			
			@Override
			public void goHomePage() {
				Intent i = new Intent(SignActivity.this, mainClass);
				startActivity(i);
				finish();
			}
		});
	}
	/**
	 * 微信授权
	 * @param view
	 */
	private void goQQWeiboLogin(View view) {
		// Only the weixin path shows a cancelable loading dialog, and both of its callbacks close
		// it before moving on.
		showCancelableLoadingProgress();
		thirdpartyLogin.WeiXinSet();
		
		Log.e(TAG, "尚没有授权了");
		thirdpartyLogin.loginComplete(thirdpartyLogin.weixin, new UmThirdPartyCallback() {
			
			@Override
			public void firstLogin(ApiThirdParty apiThirdParty) {
				dismissLoadingProgress();
				
				Log.e(TAG, "firstLogin");
				firstThirdPartyLogin(apiThirdParty);
			}
			
			@Override
			public void goHomePage() {
				dismissLoadingProgress();
				
				Log.e(TAG, "goHomePage");
				Intent i = new Intent(SignActivity.this, mainClass);
				startActivity(i);
				finish();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		
		// The try keeps a failure while closing the dialog from stopping super.onDestroy.
		try {
			Log.e(TAG, "onDestroy onResume");
			dismissLoadingProgress();
		} catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		
		super.onDestroy();
	}
	/**
	 * QQ授权
	 * @param view
	 */
	private void goQQLogin(View view) {
		// Unlike the Weibo and weixin paths, no setup call is made before loginComplete.
		thirdpartyLogin.loginComplete(thirdpartyLogin.qq, new UmThirdPartyCallback() {
			
			@Override
			public void firstLogin(ApiThirdParty apiThirdParty) {
				firstThirdPartyLogin(apiThirdParty);
			}
			
			@Override
			public void goHomePage() {
				Intent i = new Intent(SignActivity.this, mainClass);
				startActivity(i);
				finish();
			}
		});
	}
	
	private void doOptionConfirm(View v) {
		// Opens the privacy page under APP_WEB_HOST_PREFIX through UIUtil.openWebView.
		UIUtil.openWebView(this, "", ConstantCode.APP_WEB_HOST_PREFIX + "/privacy.htm");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Third-party sign-on results that come back as activity results reach ThirdPartyLogin
		// only through this call.
		thirdpartyLogin.SsoActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 新UM第三方登录的情况，跳转到注册页完善信息
	 * @param apiThirdParty
	 */
	private void firstThirdPartyLogin(ApiThirdParty apiThirdParty) {
		// Reached from all three third-party flows on a first login. nickname and headimgurl are
		// put only when non-null, so they may be absent from RegInfoActivity's intent; this screen
		// is not finished.
		PluginUtil.mobclickAgentEvent(SignActivity.this, "click_reg_user");
		Utilities.saveBooleanToAccountSharedPreferences(SignActivity.this, "preferences_is_umeng_reg", true);
		Log.i(TAG, "click_reg_user");
		Intent i = new Intent(SignActivity.this, RegInfoActivity.class);
		i.putExtra("module_code", "reg_third_party");
		i.putExtra("typename", apiThirdParty.typeName);
		i.putExtra("app_key", apiThirdParty.appKey);
		i.putExtra("access_token", apiThirdParty.accessToken);
		i.putExtra("openid", apiThirdParty.openid);
		if (null != apiThirdParty.nickname) {
			i.putExtra("nickname", apiThirdParty.nickname);
		}
		if (null != apiThirdParty.headimgurl) {
			i.putExtra("headimgurl", apiThirdParty.headimgurl);
		}
		startActivity(i);
		
	}
	
	private void phoneReg(View v) {
		Bundle bundle = new Bundle();
		// Hands the isFromHomeActivity flag to RegistStep1Activity under the same name.
		bundle.putBoolean("isFromHomeActivity", isFromHomeActivity);
		Util.go2Activity(SignActivity.this, RegistStep1Activity.class, bundle, false);
	}
	
	@Override
	protected void onPause() {
		
		// Logging only; lifecycle handling is left to the base class.
		Log.e(TAG, "SignActivity onPause");
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.e(TAG, "SignActivity onResume");
		
		super.onResume();
	}
	/**
	 * Counts logo taps for the life of this activity and is never reset.
	 */
	private int logoClickCount = 0;
	@Override
	public void onClick(View v) {
		logoClickCount++;
		// Greater than 5 means the sixth tap is the first to show the register switch; every later
		// tap sets it visible again.
		if(logoClickCount > 5){
			btnSwitchReg.setVisibility(View.VISIBLE);
		}
	}
	
}

/*
 * A settings screen as a retained support fragment. onCreateView inflates the settings layout once
 * per attached activity and wires each row to an action: opening another screen, switching the
 * push setting, clearing caches in the background, or opening the app's download URL. The name,
 * avatar and login/logout button are filled in again on every onResume, because login state can
 * change while other screens are in front. The fields rootLayout, tvName, imgAvatar and btnLogout
 * are shared by these methods and cleared in onDetach, so onCreateView must run before onResume
 * reads them.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.TextActivity;
import com.brilemex.child.activity.setting.AboutActivity;
import com.brilemex.child.activity.setting.BindThirdPartyActivity;
import com.brilemex.child.activity.setting.FeedbackActivity;
import com.brilemex.child.activity.setting.MultiAccountActivity;
import com.brilemex.child.activity.setting.PrivacySettingActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.view.dialog.CustomDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SettingFragment extends Fragment {
    private static final String TAG = "SettingFragment";
    private View rootView;
    private LinearLayout rootLayout;

    private ImageView imgAvatar;
    private TextView tvName;
    private Button btnLogout;
    /**
     * Holds the stored push preference in memory. It is read once when the layout is inflated and
     * flipped on each tap of the push row, which writes the stored value and swaps the icon at the
     * same time.
     */
    private boolean isPush;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so isPush survives. The view tree is
        // dropped in onDetach and rebuilt by onCreateView for the new activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated and wired only once per attached activity. Later calls return the
        // same tree, so listeners and isPush are not re-initialised.
        if (rootLayout == null) {
            Log.e(TAG,"onCreateView");
            // The layout is inflated with no parent, so it is not attached here. The framework
            // attaches the returned tree to the container.
            rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_setting, null);

            RelativeLayout layoutAccount = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_account);
            RelativeLayout layoutThridPart = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_bind_third);
            RelativeLayout layoutPrivacy = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_privacy);
            RelativeLayout layoutFeedback = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_feedback);
            RelativeLayout layoutAbout = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_about);
            RelativeLayout layoutCache = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_cache);
            RelativeLayout layoutAddAccount = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_add_account);
            RelativeLayout layoutGoguide = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_goguide);
            RelativeLayout layoutPush = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_push_switch);
            RelativeLayout layoutUpdate = (RelativeLayout) rootLayout
                    .findViewById(R.id.layout_setting_update);
            
            final ImageView imgPushSwitch = (ImageView) rootLayout.findViewById(R.id.img_setting_push_switch);

            // The switch icon starts from the stored value, so the first tap turns it to the
            // opposite state.
            isPush = Utilities.getAccountPushSetting(getActivity());
            if (isPush) {
                imgPushSwitch.setImageResource(R.drawable.ic_setting_switch_open);
            } else {
                imgPushSwitch.setImageResource(R.drawable.ic_setting_switch_close);
            }

            tvName = (TextView) rootLayout.findViewById(R.id.tv_setting_name);
            imgAvatar = (ImageView) rootLayout.findViewById(R.id.img_setting_avatar);
            btnLogout = (Button) rootLayout.findViewById(R.id.btn_setting_logout);
            TextView tvVersion = (TextView) rootLayout.findViewById(R.id.tv_setting_version);
            tvVersion.setText("当前版本 V" + Utilities.getVersionName(getActivity()));

            // This is called once as soon as btnLogout is found, so the button has text and a
            // listener before the first onResume refreshes it.
            intiBtnLogoutState();

            layoutAccount.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A guest user gets a broadcast with this action string instead of a screen. A
                    // logged-in user's account screen is started through the activity, so its
                    // result is delivered to the activity's onActivityResult, not to this
                    // fragment's.
                    if (!Utilities.getLoginStatus(getActivity())) {
                        getActivity().sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
                    } else {
                        getActivity().startActivityForResult(
                                new Intent(getActivity(), MultiAccountActivity.class), 63);
                    }
                }
            });

            layoutThridPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), BindThirdPartyActivity.class));
                }
            });

            layoutPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The privacy screen needs a logged-in user. Otherwise the user is sent to
                    // sign-in with an empty intent, and a toast explains why.
                    if (!Utilities.getLoginStatus(getActivity())) {
                        ApplicationHolder.getInstance().getIApp()
                                .goToSignActivity(getActivity(), new Intent());
                        Utilities.showLongToast(getActivity(), getString(R.string.need_login_first));
                    } else {
                        startActivity(new Intent(getActivity(), PrivacySettingActivity.class));
                    }
                }
            });

            layoutFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), FeedbackActivity.class));
                }
            });

            layoutAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                }
            });

            layoutCache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.showShortToast(getActivity(), "开始清除缓存...");
                    // The application context is captured on the main thread before the task
                    // starts. The background work and the final toast then do not depend on
                    // getActivity(), which may return null if the fragment detaches before the
                    // task ends.
                    final Context appContext = getActivity().getApplicationContext();
                    new AsyncTask<String, String, String>() {
                        @Override
                        protected String doInBackground(String... params) {
                            // The result stays null; onPostExecute passes it on, but it is never
                            // read.
                            String result = null;

                            // Runs on a worker thread: stored preferences first, then the image
                            // loader's disk cache, then its memory cache.
                            Utilities.cleanSharedPreferences(appContext);
                            Utilities.imageLoader.clearDiskCache();
                            Utilities.imageLoader.clearMemoryCache();

                            return result;
                        }

                        @Override
                        protected void onPostExecute(String result) {
                            onCacheCleared(result);
                        }

                        // Called from onPostExecute, so the toast is shown on the main thread only
                        // after all three clears have returned.
                        protected void onCacheCleared(String result) {
                            Utilities.showShortToast(appContext, "缓存已清除");
                        };
                    }.execute();
                }
            });

            layoutAddAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    // The sign-in flow gets this module code as an extra; a plain intent, as the
                    // privacy row uses, carries none.
                    i.putExtra("module_code", 74);
                    ApplicationHolder.getInstance().getIApp().goToSignActivity(getActivity(), i);
                }
            });

            layoutGoguide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), TextActivity.class);
                    i.putExtra("module_code", 59);
                    startActivity(i);
                }
            });

            layoutPush.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each branch writes the new preference, updates the icon, shows a toast and
                    // only then flips isPush. The field alone decides which branch the next tap
                    // takes.
                    if (isPush) {
                        Utilities.setAccountPushSetting(getActivity(), false);
                        imgPushSwitch.setImageResource(R.drawable.ic_setting_switch_close);
                        Utilities.showShortToast(getActivity(), "推送关闭");
                        isPush = false;
                    } else {
                        Utilities.setAccountPushSetting(getActivity(), true);
                        imgPushSwitch.setImageResource(R.drawable.ic_setting_switch_open);
                        Utilities.showShortToast(getActivity(), "推送打开");
                        isPush = true;
                    }
                }
            });
            layoutUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The URL comes from Util. Any app that handles a VIEW intent for it,
                    // typically a browser, opens it.
                    intent.setData(Uri.parse(Util.getAPPDownloadUrl(getActivity())));
                    startActivity(intent);
                }
            });
        } else {
            // A retained tree can still belong to its previous parent, and Android will not add a
            // view that already has a parent. Clearing that parent lets the same tree be returned
            // and attached again. Note that removeAllViewsInLayout removes every child of the
            // parent, not only this tree.
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }

        return rootLayout;
    }

    /**
     * When no member info is stored, the name and avatar keep whatever they last showed. tvName
     * and imgAvatar must already be set, so this may only run after onCreateView.
     */
    private void initAccountInfo() {
        RegInfo memberInfo = Utilities.getMemberInfoFromSharedPreferences(getActivity());
        if (null != memberInfo) {
            tvName.setText(memberInfo.nickname);
            ImageLoader.getInstance().displayImage(memberInfo.avatarUrl, imgAvatar,
                    Utilities.getAvatarOptions(true));
        }
    }

    /**
     * Every call replaces both the text and the click listener. Calling it again after login or
     * logout switches the button between a sign-in action and the exit dialog.
     */
    public void intiBtnLogoutState() {
        // 判断是否未登录
        if (!Utilities.getLoginStatus(getActivity())) {
            btnLogout.setText("请登录");

            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationHolder.getInstance().getIApp()
                            .goToSignActivity(getActivity(), new Intent());
                }
            });
        } else {
            btnLogout.setText("退出登录");
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The positive button's callback does nothing. The negative one casts the host
                    // to HomepageActivity and calls exit, so this branch needs the fragment to sit
                    // in that activity; another host would throw ClassCastException.
                    CustomDialogFragment mDialog = CustomDialogFragment.newInstance("亲，家长和老师们还想\n和你多聊一会儿呢~", "坚持学习",
                            "狠心离开", new CustomDialogFragment.DialogClickListener() {
                                @Override
                                public void PositiveOnClick() {
                                }
                                @Override
                                public void NegativeOnClick() {
                                    HomepageActivity homepageActivity = (HomepageActivity)getActivity();
                                    homepageActivity.exit();//退出应用
                                }
                            });
                    mDialog.show(getFragmentManager(), "dialog");
                }
            });
        }
    }

    @Override
    public void onResume() {
        Log.e(TAG,"onResume");
        // Both refreshes run before super.onResume. They rely on the views from onCreateView,
        // which the framework always calls before onResume.
        initAccountInfo();
        intiBtnLogoutState();
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Setting rootLayout to null makes the next onCreateView take the inflate branch for the
        // new activity. The three view fields are cleared with it, so no reference to the old
        // activity's views outlives the detach, while isPush is kept.
        rootLayout = null;
        tvName = null;
        imgAvatar = null;
        btnLogout = null;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG,"onDestroy");
        super.onDestroy();
    }
}

/*
 * Shows another member's profile screen and lets the logged-in user follow or unfollow them, open
 * a private chat with them, or jump to their threads, replies, following and fans lists. onCreate
 * first checks login, then binds views and sends two requests in parallel: one for the member
 * profile and one for their posted list. The profile response fills the Mine object and the
 * memberUid field, and setMemberData then draws the header, counts, avatar and follow state.
 * memberUid is set only by a successful profile response, and the navigation and follow handlers
 * depend on it.
 */
package com.brilemex.child.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.CommonCardListActivity;
import com.brilemex.child.activity.CommonListActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.OthersListAdapter;
import com.brilemex.child.business.ForumBusiness;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.Mine;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherMemberActivity extends NewBaseActivity {
    private final static String TAG = "childedu.OtherMemberActivity";

    //views
    LinearLayout layoutReply;
    LinearLayout layoutFollowing;
    LinearLayout layoutFans;

    private TextView tvHeadName;
    private TextView tvOtherName;
    private ListView listView;
    private TextView tvAddFollow;
    private TextView tvDelFollow;
    private TextView tvLocation;
    private TextView tvMineFeeds;
    private TextView tvChild;
    private TextView tvOtherBio;
    private TextView tvOtherThreads;
    private TextView tvOtherReply;
    private TextView tvOtherFollowing;
    private TextView tvOtherFollower;
    private TextView tvOtherLevel;
    private Button btnRight;

    private ImageView imgAvatar;
    private LinearLayout layoutMore;
    private LinearLayout layoutThreads;

    //data
    public Mine others;
    private MineBusiness mineBusiness;
    /**
     * Member id taken from the profile response rather than the intent; it stays null until that
     * response is parsed, so a click that arrives earlier passes a null id.
     */
    private String memberUid;
    /**
     * Overwritten in onCreate with the intent's "uid" extra before any request uses it, so the
     * initial value is never sent.
     */
    private String uid = "7";

    private ForumBusiness forumBusiness;


    @Override
    protected int getContainerLayout() {
        return R.layout.activity_others;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // A logged-out user is sent to sign-in and the screen closes at once; no views are bound
        // and no requests or listeners are set up on that path.
        if(!Utilities.getLoginStatus(this)){
        	ApplicationHolder.getInstance().getIApp().goToSignActivity(this, new Intent());
        	Utilities.showLongToast(this, getString(R.string.need_login_first));
        	finish();
        }else{

	        layoutThreads    = (LinearLayout)findViewById(R.id.layout_others_threads);
	        layoutReply      = (LinearLayout)findViewById(R.id.layout_others_reply);
	        layoutFollowing  = (LinearLayout)findViewById(R.id.layout_others_following);
	        layoutFans       = (LinearLayout)findViewById(R.id.layout_others_fans);
	        layoutMore       = (LinearLayout)findViewById(R.id.layout_others_more);
			btnRight         = (Button)findViewById(R.id.header_common_right_btn);
			// Shown by default here; setMemberData later either hides it (own profile) or wires it
			// to open a private chat.
			btnRight.setText("私信");
			btnRight.setVisibility(View.VISIBLE);
	        //sub views
	        tvHeadName       = (TextView)findViewById(R.id.header_common_title);
	        listView         = (ListView)findViewById(R.id.list_others);
	        tvChild          = (TextView)findViewById(R.id.tv_others_child);
	        tvAddFollow      = (TextView)findViewById(R.id.tv_others_add_follow);
			tvDelFollow      = (TextView)findViewById(R.id.tv_others_del_follow);
	        tvLocation       = (TextView)findViewById(R.id.tv_others_location);
	        tvOtherName      = (TextView)findViewById(R.id.tv_others_name);
	        tvOtherThreads   = (TextView)findViewById(R.id.tv_others_threads);
	        tvOtherReply     = (TextView)findViewById(R.id.tv_others_reply);
	        tvOtherFollowing = (TextView)findViewById(R.id.tv_others_following);
	        tvOtherFollower  = (TextView)findViewById(R.id.tv_others_fans);
	        tvOtherBio       = (TextView)findViewById(R.id.tv_others_bio);
	        tvOtherLevel     = (TextView)findViewById(R.id.tv_others_level);


	        imgAvatar        = (ImageView)findViewById(R.id.img_others_avatar);

	        // Target member id for both the profile and posted-list requests; getStringExtra
	        // returns null when the extra is absent.
	        uid = getIntent().getStringExtra("uid");
	        //init business
            forumBusiness = new ForumBusiness(this);
	        mineBusiness = new MineBusiness(this);
	        // The progress is dismissed by the failure overrides and on success; onAllError
	        // instead shows a network toast and closes the screen.
	        mineBusiness.showCancelableLoadingProgress();
	        // The viewer's own uid comes from account preferences and is sent together with the
	        // target uid.
	        String myuid = Utilities.getStringFromAccountSharedPreferences(this, "preferences_current_uid");
	        mineBusiness.getMemberProfile(myuid, uid, true, false, new DataResponseCallBack() {
	            @Override
	            public void onAllError(Context context) {
	                super.onAllError(context);
	                Utilities.showShortToast(OtherMemberActivity.this, getString(R.string.error_network2));
	                finish();
	            }

	            @Override
	            public void onApiFailure(Context context) {
	                super.onApiFailure(context);
	                mineBusiness.dismissLoadingProgress();
	            }

                @Override
                public void onNetworkError(Context context) {
	                super.onNetworkError(context);
                    mineBusiness.dismissLoadingProgress();
                }



                @Override
	            public void onApiFailure(Context context, String msg) {
	                super.onApiFailure(context, msg);
	                mineBusiness.dismissLoadingProgress();
	            }

	            @Override
	            public void onServerError(Context context, JSONObject json) {
	                super.onServerError(context, json);
	                mineBusiness.dismissLoadingProgress();
	            }

	            @Override
	            public void onSuccess(JSONObject json) {
	                try {
	                    mineBusiness.dismissLoadingProgress();
	                    // Every field except nickname is read with getString or getInt, which
	                    // throw JSONException if the key is missing; the catch then skips
	                    // setMemberData, so the views keep their layout defaults.
	                    JSONObject inf = json.getJSONObject("inf");
	                    others = new Mine();
	                    memberUid = inf.getString("uid");
	                    others.username = inf.getString("username");
						//nickname
						if(inf.has("nickname"))
	                		others.nickname   = inf.getString("nickname");
	                	else
	                		others.nickname   = "";

	                    others.bio = inf.getString("bio");
	                    others.threads = inf.getString("threads");
	                    others.reply = inf.getString("posts");
	                    others.following = inf.getString("following");
	                    others.follower = inf.getString("follower");
	                    others.newpm = inf.getString("newpm");
	                    others.newprompt = inf.getString("newprompt");
	                    others.blacklist = inf.getString("blacklist");
	                    others.location = inf.getString("residecity");
	                    others.avatarUrl = inf.getString("avatar");
	                    others.gender  = inf.getString("gender");
	                    // Credits are read as an int because setMemberData turns them into level
	                    // text through getLevelFromCredit.
	                    others.credits = inf.getInt("credits");
	                    others.isfollowing = inf.getString("isfollowing");
	                    // Child status is derived from the raw inf object instead of a Mine field,
	                    // so it is set before setMemberData runs.
	                    tvChild.setText(Utilities.getMemberChildStatus(inf));
	                    setMemberData(others);
	                } catch (JSONException e) {
	                	mineBusiness.dismissLoadingProgress();
	                    e.printStackTrace();
	                }
	            }
	        });
			// Sent without waiting for the profile, so the list may fill before or after the
			// header.
			getThreads();
			// Both follow buttons get listeners; setMemberData decides which one is visible, and a
			// successful follow or unfollow swaps them.
			tvAddFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addFollowing(v);
				}
			});

			tvDelFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delFollowing(v);
				}
			});

			// These four handlers read memberUid when clicked, not when registered, so they use
			// whatever id the profile response has set by then.
			layoutThreads.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                goThread(v);
	            }
	        });
	        layoutFollowing.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                goFollowing(v);
	            }
	        });
	        layoutFans.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                goFans(v);
	            }
	        });
	        layoutReply.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                goReply(v);
	            }
	        });
        }
    }

	/**
	 * Loads the member's posted list for the intent's uid and sets it on listView. Only onSuccess
	 * does any work; the error overrides just defer to DataResponseCallBack.
	 */
	private void getThreads() {
		mineBusiness.getMemberPostedList(uid, null, 1, true,
                new DataResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // A null response is ignored. If inf or threadlist is missing, the
                        // exception is caught and listView is left without an adapter.
                        if (json != null) {
                            super.onSuccess(json);
                            try {
                                JSONObject inf = json.getJSONObject("inf");
								// The adapter receives the raw threadlist JSONArray and no model
								// list.
								listView.setAdapter(new OthersListAdapter(OtherMemberActivity.this,inf.getJSONArray("threadlist")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onNetworkError(Context context) {
                        super.onNetworkError(context);
                    }

                    @Override
                    public void onServerError(Context context, JSONObject json) {
                        super.onServerError(context, json);
                    }

                    @Override
                    public void onApiFailure(Context context) {
                        super.onApiFailure(context);
                    }

                    @Override
                    public void onApiFailure(Context context, String msg) {
                        super.onApiFailure(context, msg);
                    }



                    @Override
                    public void onAllError(Context context) {
                        super.onAllError(context);
                    }
                });
	}

    private List<String> getData() {
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            data.add("话题" + i);
        }
        return data;
    }

    /**
     * Picks a display name, fills the profile views, and sets up actions that depend on whether
     * the profile is the viewer's own. The nickname wins when Util.isNullOrNil rejects it as
     * empty; otherwise the username is used, cut to 7 characters plus "***" if it is longer. When
     * both are rejected the name is empty.
     */
    private void setMemberData(Mine others)
    {
		// The logged-in user's info, compared with memberUid further down to detect the viewer's
		// own profile.
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(this);

		String nickname = others.nickname;
		String name = others.username;
		String replaceName = "";

		if(!Util.isNullOrNil(nickname)){
			replaceName = nickname;
		}

		if(Util.isNullOrNil(nickname) && !Util.isNullOrNil(name)){
			if(name.length() <= 7){
				replaceName = name;

			}else{
				// For example a 10-character username "abcdefghij" is shown as "abcdefg***", while
				// "abcdefg" (exactly 7) is shown unchanged.
				replaceName = name.substring(0,7) + "***";

			}
		}
    	tvHeadName   .setText(replaceName);
        tvOtherName  .setText(replaceName);
        tvOtherBio  .setText(others.bio);
        tvOtherThreads  .setText(others.threads);
        tvOtherReply  .setText(others.reply);
        tvOtherFollowing  .setText(others.following);
        tvOtherFollower  .setText(others.follower);
        tvLocation  .setText(others.location);
		tvOtherLevel.setText(Utilities.getLevelFromCredit(others.credits));
        //setcompoundDrawable
        Drawable img = Utilities.getGenderIcon(others.gender,getResources());

        tvOtherName.setCompoundDrawables(null, null, img, null);
        //avatar
        mImageLoader.displayImage(others.avatarUrl, imgAvatar, Utilities.getAvatarOptions(true));

		// memberUid is non-null here because getString set it before this method was called. On
		// the viewer's own profile the chat button is hidden and neither the chat nor the
		// more-actions listener is attached.
		if(memberUid.equals(regInfo.uid)){
			//自己
			btnRight.setVisibility(View.GONE);

		}else{
			btnRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The extras touid, username and avatar are the keys PrivateDetailActivity
					// reads; the raw username is sent, not the shortened display name.
					Intent i = new Intent(OtherMemberActivity.this, PrivateDetailActivity.class);
					i.putExtra("touid", memberUid);
					i.putExtra("username", name);
					i.putExtra("avatar", others.avatarUrl);
					startActivity(i);
				}
			});
			layoutMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(OtherMemberActivity.this, AlertButtonActivity.class);
                    // Opens the alert screen for result with request code 26 and the same
                    // module_code, passing the member id.
                    i.putExtra("module_code", 26);
                    i.putExtra("uid", memberUid);
                    startActivityForResult(i, 26);
                }
            });
		}

		// Only the exact string "1" counts as following; any other value, including null, shows
		// the follow button.
		if("1".equals(others.isfollowing)){
			tvDelFollow.setVisibility(View.VISIBLE);
			tvAddFollow.setVisibility(View.GONE);

		}else{
			tvAddFollow.setVisibility(View.VISIBLE);
			tvDelFollow.setVisibility(View.GONE);

		}
    }

    /**
     * Threads and replies open the same card-list screen and differ only in the module_code (18
     * versus 19) sent with memberUid.
     */
    private void goThread(View view){
        Intent i = new Intent(OtherMemberActivity.this, CommonCardListActivity.class);
        i.putExtra("module_code", 18);
        i.putExtra("uid", memberUid);
        startActivity(i);
    }

    private void goReply(View view){
        Intent i = new Intent(OtherMemberActivity.this, CommonCardListActivity.class);
        i.putExtra("module_code", 19);
        i.putExtra("uid", memberUid);
        startActivity(i);
    }

    private void goFans(View view){
        // This local uid hides the field: "uid" carries the viewer's own id from preferences, and
        // the viewed member goes in "fuid".
        String uid = Utilities.getStringFromAccountSharedPreferences(this, "preferences_current_uid");
        Intent i = new Intent(OtherMemberActivity.this, CommonListActivity.class);
        i.putExtra("module_code", 51);
        i.putExtra("uid", uid);
        i.putExtra("fuid", memberUid);
        startActivity(i);
    }

    /**
     * Same as goFans except for module_code 50 instead of 51.
     */
    private void goFollowing(View view) {
        String uid = Utilities.getStringFromAccountSharedPreferences(this, "preferences_current_uid");
        Intent intent = new Intent(OtherMemberActivity.this, CommonListActivity.class);
        intent.putExtra("module_code", 50);
        intent.putExtra("uid", uid);
        intent.putExtra("fuid", memberUid);
        startActivity(intent);
    }

	/**
	 * Only onSuccess is overridden, so on failure the buttons stay as they were; on success the
	 * follow button is hidden and the unfollow button is shown.
	 */
	private void addFollowing(View view) {
		forumBusiness.memberFollow(
				memberUid, "add",
				new DataResponseCallBack(){
					@Override
					public void onSuccess(JSONObject json){
						Utilities.showShortToast(OtherMemberActivity.this,getString(R.string.add_follow_success));
						tvAddFollow.setVisibility(View.GONE);
						tvDelFollow.setVisibility(View.VISIBLE);
					}
				});
	}

	private void delFollowing(View view) {
		// A logged-out user only triggers the broadcast. The else has no braces, so it governs
		// just the memberFollow call that follows.
		if(!Utilities.getLoginStatus(this)){
			sendBroadcast(new Intent("show_linshiRegBroadcastReceiver"));
		}else

		forumBusiness.memberFollow(
				memberUid, "del",
				new DataResponseCallBack(){
					@Override
					public void onSuccess(JSONObject json){
                        Utilities.showShortToast(OtherMemberActivity.this,getString(R.string.del_follow_success));
						tvDelFollow.setVisibility(View.GONE);
						tvAddFollow.setVisibility(View.VISIBLE);
					}
				});
	}

    /**
     * Returns true only for a non-null string that is neither empty nor "0"; for example "3" gives
     * true and "0" gives false.
     */
    private boolean checkNoticeNum(String num){
        if(num != null && !"".equals(num) && !"0".equals(num)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onResume() {
        // These lifecycle overrides only log and then call the base class.
        Log.e("log", "others fragment onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.e("log", "others fragment onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.e("log", "others fragment onDestroy");
        super.onDestroy();
    }


}

/*
 * Shows the private-message history with one member and sends new messages to them. onCreate reads
 * touid, username and avatar from the intent and asks for the history. On success initView creates
 * the adapter over mDataArrays and wires the send button, and then initData appends the parsed
 * messages. A sent message is added to the same list only after the server accepts it, and emoji
 * picked in AlertButtonActivity are appended to the input box through onActivityResult.
 */
package com.brilemex.child.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.alert.AlertButtonActivity;
import com.brilemex.child.adapter.PmDetailListAdapter;
import com.brilemex.child.business.MineBusiness;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ChatMsgEntity;
import com.brilemex.child.model.RegInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateDetailActivity extends BaseActivity {

    private static final String TAG = "PrivateDetailActivity";
    private PullToRefreshListView listView;
    private Button mBtnSend;
    private EditText mEditTextContent;
    /**
     * The adapter holds this same list, so additions here show after notifyDataSetChanged.
     */
    private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
    private PmDetailListAdapter mAdapter;
	private TextView tvHeaderName;

	private String toUid;
	private String toNickname;
	private String mineAvatarUrl;
    private String otherAvatarUrl;
	private MineBusiness mineBusiness;
	private LinearLayout layoutLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_detail);

		tvHeaderName = (TextView)findViewById(R.id.tv_pm_header_name);
        listView     = (PullToRefreshListView) findViewById(R.id.list_pm_detail);

		// Pull-to-refresh is disabled; the onRefreshComplete calls in the callbacks only reset its
		// state.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mEditTextContent = (EditText) findViewById(R.id.et_send_message);

		layoutLoading = (LinearLayout)findViewById(R.id.layout_loading_progress_bar);
		// The spinner stays visible until one of the history callbacks hides it.
		layoutLoading.setVisibility(View.VISIBLE);

		mineBusiness = new MineBusiness(this);
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(this);

		mineAvatarUrl = regInfo.avatarUrl;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//uid
		Intent i = getIntent();

		toUid = i.getStringExtra("touid");
		toNickname = i.getStringExtra("username");
		tvHeaderName.setText(toNickname);
		otherAvatarUrl = i.getStringExtra("avatar");

		// Without a touid no request is made, so the spinner stays visible and initView never
		// runs, leaving the send button without a listener.
		if(toUid != null){
			mineBusiness.getPmDetail(toUid, 1, true, new DataResponseCallBack() {
				@Override
				public void onSuccess(JSONObject json) {
					listView.onRefreshComplete();
					layoutLoading.setVisibility(View.GONE);
					// The adapter and the send handler are set up only after history arrives, so
					// mAdapter exists before send() can add to it.
					initView();
					try {
						initData(json.getJSONArray("inf"));
					} catch (JSONException e) {
						e.printStackTrace();
						// initView has already run, so mAdapter exists here and the list shows
						// whatever entries were added before the parse failed.
						mAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onNetworkError(Context context) {
					super.onNetworkError(context);
					layoutLoading.setVisibility(View.GONE);
					listView.onRefreshComplete();

				}

				@Override
				public void onServerError(Context context, JSONObject json) {
					super.onServerError(context, json);
					layoutLoading.setVisibility(View.GONE);
					listView.onRefreshComplete();
				}
			});
		}
    }

    public void initView() {
        mAdapter = new PmDetailListAdapter(this, mDataArrays);
        listView.setAdapter(mAdapter);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    /**
     * A message whose authorid matches the logged-in uid is drawn as your own, with your avatar.
     * All others use otherAvatarUrl. Entries are appended, so calling this twice duplicates them.
     * A missing key throws, and the entries before it stay in the list.
     */
    public void initData(JSONArray inf) throws JSONException {
		//登录用户
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(this);

		for (int i = 0; i < inf.length(); i++) {
			JSONObject json = inf.getJSONObject(i);
			String uid = json.getString("authorid");
			String author = json.getString("msgfrom");
			String date = json.getString("dateline");
			String message = json.getString("message");

			ChatMsgEntity entity = new ChatMsgEntity();
			// The server dateline is converted through formatTimeStamp, while locally sent
			// messages use getDate instead.
			entity.date = Utilities.formatTimeStamp(date);
			entity.uid = uid;
			if(uid.equals(regInfo.uid)){
				//用户自己
				entity.isComMeg = false;

				Log.e("log", "activity iscommsg= false");

				entity.avatarUrl = mineAvatarUrl;
			}
			else{
				Log.e("log", "activity iscommsg= true");

				entity.avatarUrl = otherAvatarUrl;
				entity.isComMeg = true;
			}
			entity.author = author;
			entity.message = message;
			mDataArrays.add(entity);
		}
        mAdapter.notifyDataSetChanged();
        Log.e(TAG, "mDataArrays------size------------>" + mDataArrays.size());
		// Selecting the position equal to the size scrolls the list to its end after loading.
		listView.getRefreshableView().setSelection(mDataArrays.size());
    }

    private void send() {
		final String contString = mEditTextContent.getText().toString();
        // Only an empty string is rejected; text made only of whitespace is still sent.
        if (contString.length() > 0) {
			mineBusiness.sendPrivateMessage(toUid, contString, new DataResponseCallBack(){
				@Override
				public void onSuccess(JSONObject json){
					Utilities.showShortToast(PrivateDetailActivity.this, Utilities.getApiMsg(json));
					// The local entry is built from the sent text and the viewer's avatar; author
					// and uid are left unset.
					ChatMsgEntity entity = new ChatMsgEntity();
					entity.date = getDate();
					entity.isComMeg = false;
					entity.message = contString;
					entity.avatarUrl = mineAvatarUrl;

					mDataArrays.add(entity);
					mAdapter.notifyDataSetChanged();	// 通知ListView，数据已发生改变
					mEditTextContent.setText(null);		// 清空编辑框数据
					listView.getRefreshableView()
							.setSelection(listView.getRefreshableView()
											.getCount() - 1);


				}

				@Override
				public void onApiFailure(Context context){
					Utilities.showShortToast(context,"抱歉，受对方的隐私设置影响，您目前没有权限进行本操作");
				}
			});
        } else {
            Utilities.showShortToast(this, getString(R.string.not_null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results are ignored. Only request 25 (emoji) is handled, and its "phiz" extra is
        // appended at the end of the input text.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 25: {
                String str = data.getStringExtra("phiz");
                mEditTextContent.append(str);

            }
            break;
            default:
                break;
        }
    }

    public void showPhiz(View view) {
        Intent i = new Intent(this, AlertButtonActivity.class);
        i.putExtra("module_code", 25);
        startActivityForResult(i, 25);
    }

    /**
     * Its result, request code 3, reaches the default branch of onActivityResult and is dropped.
     */
    public void showPic(View view) {
        Intent i = new Intent(this, AlertButtonActivity.class);
        i.putExtra("module_code", 3);
        startActivityForResult(i, 3);

    }

	/**
	 * Opens the profile of the chat partner using the same "uid" extra that OtherMemberActivity
	 * reads.
	 */
	public void goMemberInfo(View view) {
        Intent i = new Intent(this, OtherMemberActivity.class);
        i.putExtra("uid", toUid);
        startActivity(i);
    }

    /**
     * Builds the timestamp without zero padding; for example, March 7 at 9:05 gives month 2+1=3
     * and "…-3-7 9:5" after the year.
     */
    private String getDate() {
        Calendar c = Calendar.getInstance();

        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));

        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":" + mins);

        return sbBuffer.toString();
    }

}

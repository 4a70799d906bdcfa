/*
 * Builds the member's invite link from the BBS web host prefix and the stored member uid, and
 * shows it. The invite button opens the share dialog activity with a title, a text that contains
 * the link, and the link itself.
 */
package com.brilemex.child.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;

/**
 * 邀请好友（任务“邀请好友”）：我的邀请链接（注册页带上我的 uid），点“邀请”经分享框发出去。
 */
public class MineInviteActivity extends NewBaseActivity {

	private static final String TAG = "childedu.MineInviteActivity";

	@Override
	protected int getContainerLayout() {
		return R.layout.activity_mine_invite;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeaderTitle("邀请好友");
		RegInfo regInfo = Utilities.getMemberInfoFromSharedPreferences(this);
		// Computed once in onCreate and captured by the listener; for example, uid 123 gives the
		// host prefix followed by /member.php?mod=register&fromuid=123.
		final String url = ConstantCode.BBS_WEB_HOST_PREFIX + "/member.php?mod=register&fromuid=" + regInfo.uid;
		((TextView) findViewById(R.id.tv_mine_invite_url)).setText(url);
		findViewById(R.id.btn_mine_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineInviteActivity.this, AlertShareActivity.class);
				intent.putExtra("ShareTitle", "邀请你一起来育儿交流");
				intent.putExtra("ShareContent", "和我一起交流育儿心得：" + url);
				intent.putExtra("ShareUrl", url);
				startActivity(intent);
				// Called right after startActivity, so the share dialog slides up instead of using
				// the default transition.
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		});
	}
}

/*
 * Builds the app's main tabbed screen. init sets the tab layout, fills the inherited mFragments
 * list with five fragments, and passes them with the radio group and content container to a
 * FragmentTabAdapter. The adapter's publish callback opens a shop web page in WebViewActivity,
 * adding the stored account to the URL when the user is logged in.
 */
package com.brilemex.child.activity2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.brilemex.child.R;
import com.brilemex.child.activity.WebViewActivity;
import com.brilemex.child.activity.mine.MessageFragment;
import com.brilemex.child.activity2.base.BaseTabActivity;
import com.brilemex.child.adapter2.FragmentTabAdapter;
import com.brilemex.child.fragment.ForumFragment;
import com.brilemex.child.fragment.ShopFragment;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.view.DiscoverFragment;
import com.brilemex.child.view.MineFragment;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseTabActivity{
	public static final String TAG = MainTabActivity.class.getSimpleName();
	@ViewInject(id=R.id.tabs_rg)
	private RadioGroup mRadioGroup;
	private FragmentTabAdapter mFragmentTabAdapter;

	private MineReceiver receiver;
	@Override
	protected String getPageName(){
		return TAG;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tab);

		// 先加到fragment
		mFragments.add(new ForumFragment());  // 首页
		mFragments.add(new DiscoverFragment());// 发现
		mFragments.add(new ShopFragment());   // 商城
		mFragments.add(new MessageFragment()); // 消息
		mFragments.add(new MineFragment());   // 个人
		
		// The order in which fragments were added fixes each one's index in the list handed to the
		// adapter.
		mFragmentTabAdapter = new FragmentTabAdapter(this, mFragments, R.id.content, mRadioGroup, true, 0);
		mFragmentTabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
					int checkedId, int index) {
			}
			@Override
			public void onPublishClick() {
				// The query string ends with height=45, so further parameters are appended with a
				// leading ampersand.
				String url = ConstantCode.SHOP_API_PREFIX_WEB + "/mobile/appapi.php?act=app_link&height=45";
				if(Utilities.getLoginStatus(mContext)){
					// 已登录时把用户名和密码作为参数加上
					JSONObject accountJsonObject;
					try {
						// The stored account is parsed as JSON with username and password keys.
						// Both values are Uri-encoded so spaces or ampersands cannot break the
						// query, e.g. "a b" becomes "a%20b".
						accountJsonObject = new JSONObject(Utilities.getAccountFromSharedPreferences(mContext));
						String username = accountJsonObject.getString("username");
						String password = accountJsonObject.getString("password");
						url += "&username="+Uri.encode(username)+"&password="+Uri.encode(password);
					} catch (JSONException e) {
						// If the JSON is malformed or a key is missing, the url is appended only
						// after both reads succeed. The page then opens with the base URL alone.
						e.printStackTrace();
					}
					
				}
				
				Intent intent = new Intent(MainTabActivity.this, WebViewActivity.class);
				intent.putExtra("title","商城");
				intent.putExtra("url",url);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	private void initReceiver(){
	}

	public class MineReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	}
}

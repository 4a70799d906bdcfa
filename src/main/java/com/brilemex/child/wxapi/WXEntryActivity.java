/*
 * Takes all behaviour from WXCallbackActivity and adds no members.
 */
package com.brilemex.child.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	
}

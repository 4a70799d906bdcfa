// Stand-in for Umeng's WeChat callback screen, written for this project: WeChat sign-in and share
// are not rebuilt, so no answer from WeChat ever arrives; the screen closes as soon as it opens.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

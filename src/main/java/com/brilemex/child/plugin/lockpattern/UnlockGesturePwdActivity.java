/*
 * Checks a drawn pattern against the hash saved by CreateGesturePwdActivity and finishes only on a
 * match. A wrong drawing keeps the user on this page with a hint.
 */
package com.brilemex.child.plugin.lockpattern;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MD5;

/**
 * 手势密码解锁：首页（module_code 39）在开启手势锁时打开。画对图案才关闭；返回键关闭首页和本页。
 */
public class UnlockGesturePwdActivity extends NewBaseActivity implements LockPatternView.OnPatternListener {
    private static final String TAG = "childedu.UnlockGesturePwdActivity";
    private TextView mTipTv;
    private LockPatternView mPatternView;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_gesture_pwd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("手势密码解锁");
        mTipTv = (TextView) findViewById(R.id.tv_gesture_tip);
        mPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        mPatternView.setOnPatternListener(this);
        mTipTv.setText("请绘制手势密码");
    }

    @Override
    public void onPatternDetected(String pattern) {
        // Cleared first so that a failed try starts on an empty grid.
        mPatternView.clearPattern();
        String saved = Utilities.getStringFromAccountSharedPreferences(this, CreateGesturePwdActivity.KEY_GESTURE_PWD);
        // The drawing is hashed the same way as at setup, so equal patterns give equal text. With
        // no hash saved, no drawing unlocks.
        if (saved != null && saved.equals(MD5.getMD5(pattern))) {
            Log.i(TAG, "unlocked");
            finish();
        } else {
            mTipTv.setText("手势密码错误，请重新绘制");
        }
    }

    @Override
    public void onBackPressed() {
        // Back never just closes this page: it broadcasts finish_homeActivity and then finishes
        // itself.
        sendBroadcast(new Intent("finish_homeActivity"));
        finish();
    }
}

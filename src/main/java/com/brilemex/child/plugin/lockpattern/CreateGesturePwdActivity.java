/*
 * Walks the user through drawing the same pattern twice: the first valid drawing is kept in
 * mFirstPattern, and the second drawing either saves it or starts over. The pattern string comes
 * from LockPatternView with one digit per dot, so its length is the number of dots.
 */
package com.brilemex.child.plugin.lockpattern;

import android.os.Bundle;
import android.widget.TextView;

import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.MD5;

/**
 * 设置手势密码：同一图案画两次（至少连 4 个点），两次一致时把图案的 MD5 存进账号配置，返回结果码 1
 * （PrivacySettingActivity 据此打开手势锁）。
 */
public class CreateGesturePwdActivity extends NewBaseActivity implements LockPatternView.OnPatternListener {
    private static final String TAG = "childedu.CreateGesturePwdActivity";
    /**
     * Shared with UnlockGesturePwdActivity, which reads the stored hash under the same key.
     */
    static final String KEY_GESTURE_PWD = "preferences_privacy_gesture_pwd";
    private TextView mTipTv;
    private LockPatternView mPatternView;
    private String mFirstPattern;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_gesture_pwd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("设置手势密码");
        mTipTv = (TextView) findViewById(R.id.tv_gesture_tip);
        mPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        mPatternView.setOnPatternListener(this);
        mTipTv.setText("请绘制手势密码，至少连接4个点");
    }

    @Override
    public void onPatternDetected(String pattern) {
        // Cleared before any branch runs, so each answer starts on an empty grid.
        mPatternView.clearPattern();
        // A short drawing keeps any first pattern, so only the failed attempt has to be redrawn.
        if (pattern.length() < 4) {
            mTipTv.setText("至少连接4个点，请重新绘制");
        } else if (mFirstPattern == null) {
            mFirstPattern = pattern;
            mTipTv.setText("请再次绘制手势密码");
        } else if (mFirstPattern.equals(pattern)) {
            Log.i(TAG, "gesture password saved");
            Utilities.saveStringToAccountSharedPreferences(this, KEY_GESTURE_PWD, MD5.getMD5(pattern));
            setResult(1);
            finish();
        } else {
            // A mismatch also drops the first drawing, so the user must draw twice again.
            mFirstPattern = null;
            mTipTv.setText("两次绘制不一致，请重新绘制");
        }
    }
}

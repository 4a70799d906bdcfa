/*
 * Shows one row per third-party platform, with a checkbox icon reflecting whether ThirdPartyHelper
 * reports that platform as authorized, and toggles authorization when a row is clicked. Each click
 * handler asks isAuthor, then calls CancleAuthor or DirectAuthor with a callback that flips the
 * icon only inside onSuccess, so the icon changes only after the helper reports completion. The
 * helper is created once in onCreate and shared by every handler. onActivityResult forwards every
 * result to the helper's SsoActivityResult.
 */
package com.brilemex.child.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ThirdPartyHelper;
import com.brilemex.child.model.UmThirdPartyCallback;

public class BindThirdPartyActivity extends BaseActivity {

    /**
     * Assigned in onCreate before showDefaultOathStatus reads it; every click listener and
     * onActivityResult dereference it.
     */
    private ThirdPartyHelper mThirdPartyHelper;

    private RelativeLayout mWeixinRL;
    private RelativeLayout mWeiboRL;
    private RelativeLayout mQQWeiboRL;
    private RelativeLayout mQQRL;

    private ImageView mWeixinIv;
    private ImageView mWeiboIv;
    private ImageView mQQWeiboIv;
    private ImageView mQQIv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_bind_third);

        //将视图初始化
        mWeixinRL = (RelativeLayout) findViewById(R.id.layout_setting_bind_weixin);
        mWeiboRL = (RelativeLayout) findViewById(R.id.layout_setting_bind_weibo);
        mQQWeiboRL = (RelativeLayout) findViewById(R.id.layout_setting_bind_qqweibo);
        mQQRL = (RelativeLayout) findViewById(R.id.layout_setting_bind_qq);

        mWeixinIv = (ImageView)findViewById(R.id.img_setting_bind_weixin);
        mWeiboIv = (ImageView)findViewById(R.id.img_setting_bind_weibo);
        mQQWeiboIv = (ImageView)findViewById(R.id.img_setting_bind_qqweibo);
        mQQIv = (ImageView)findViewById(R.id.img_setting_bind_qq);

        // Must be constructed after the image views are found and before showDefaultOathStatus,
        // which uses both the helper and those views.
        mThirdPartyHelper = new ThirdPartyHelper(this);

        //加载默认的授权情况
        showDefaultOathStatus();

        //新浪微博点击事件
        mWeiboRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the platform is authorized, the click cancels and unchecks; otherwise it
                // authorizes and checks. Only onSuccess is overridden, so any other outcome leaves
                // the icon as it was.
                if( mThirdPartyHelper.isAuthor(mThirdPartyHelper.sina) == true){
                    mThirdPartyHelper.CancleAuthor(mThirdPartyHelper.sina, new UmThirdPartyCallback() {
                        @Override
                        public void onSuccess(){
                            setOathStatus(false, mWeiboIv);
                        }
                    });
                }else {
                    // SinaSet is called only on this authorize path, immediately before
                    // DirectAuthor for the sina key.
                    mThirdPartyHelper.SinaSet();
                    mThirdPartyHelper.DirectAuthor(mThirdPartyHelper.sina, new UmThirdPartyCallback() {
                        @Override
                        public void onSuccess(){
                            setOathStatus(true, mWeiboIv);
                        }
                    });
                }
            }
        });

        //腾讯微博点击事件
        mQQWeiboRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row queries and changes the helper's weixin key while updating mQQWeiboIv,
                // so it shares state with the mWeixinIv icon set at startup.
                if( mThirdPartyHelper.isAuthor(mThirdPartyHelper.weixin) == true){
                    mThirdPartyHelper.CancleAuthor(mThirdPartyHelper.weixin, new UmThirdPartyCallback() {
                        @Override
                        public void onSuccess(){
                            setOathStatus(false, mQQWeiboIv);
                        }
                    });
                }else {
                    mThirdPartyHelper.DirectAuthor(mThirdPartyHelper.weixin, new UmThirdPartyCallback() {
                        @Override
                        public void onSuccess(){
                            setOathStatus(true, mQQWeiboIv);
                        }
                    });
                }
            }
        });

        //QQ点击事件
        mQQRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( mThirdPartyHelper.isAuthor(mThirdPartyHelper.qq) == true){
                    mThirdPartyHelper.CancleAuthor(mThirdPartyHelper.qq, new UmThirdPartyCallback() {
                        @Override
                        public void onSuccess(){
                            setOathStatus(false, mQQIv);
                        }
                    });
                }else {
                    mThirdPartyHelper.DirectAuthor(mThirdPartyHelper.qq, new UmThirdPartyCallback() {
                        @Override
                        public void onSuccess(){
                            setOathStatus(true, mQQIv);
                        }
                    });
                }
            }
        });
    }

    /**
     * Maps true to the framework's checked checkbox drawable and false to the unchecked one on the
     * given icon.
     */
    private void setOathStatus(boolean flag, ImageView imageView){
        if( flag == true ){
            imageView.setImageResource(android.R.drawable.checkbox_on_background);
        }else{
            imageView.setImageResource(android.R.drawable.checkbox_off_background);
        }
    }

    /**
     * Sets all four icons once at creation. mWeixinIv and mQQWeiboIv both read the weixin key, and
     * mWeixinRL gets no click listener, so mWeixinIv changes only here.
     */
    private void showDefaultOathStatus(){
        //状态显示
        setOathStatus( mThirdPartyHelper.isAuthor(mThirdPartyHelper.weixin) , mWeixinIv);
        setOathStatus( mThirdPartyHelper.isAuthor(mThirdPartyHelper.sina) , mWeiboIv);
        setOathStatus( mThirdPartyHelper.isAuthor(mThirdPartyHelper.weixin) , mQQWeiboIv);
        setOathStatus( mThirdPartyHelper.isAuthor(mThirdPartyHelper.qq) , mQQIv);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the super call and passes every result on regardless of requestCode.
        mThirdPartyHelper.SsoActivityResult(requestCode, resultCode, data);
    }

}

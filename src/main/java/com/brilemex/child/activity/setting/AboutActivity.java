/*
 * Shows the about screen, choosing between two layouts and two app-name prefixes for the version
 * label depending on whether Util.isKindergarten reports true for the application context. It then
 * wires three rows: one opens a web address in an external viewer, and the other two open
 * TextActivity with different "module_code" extras.
 */
package com.brilemex.child.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.activity.BaseActivity;
import com.brilemex.child.activity.TextActivity;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;

public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check uses the application-wide context from ApplicationHolder, not this activity;
        // both branches then look up the same version view id, so each layout must contain
        // tv_setting_about_version.
        if(Util.isKindergarten(ApplicationHolder.getInstance().getContext())) {
            setContentView(R.layout.activity_about_kid);
            TextView tvVersion = (TextView) findViewById(R.id.tv_setting_about_version);
            // The label is the app-name string joined directly to the version name, with no
            // separator in between.
            tvVersion.setText(getResources().getString(R.string.kindergarten_app_name) + String.valueOf(Utilities.getVersionName(this)));
        }
        else {
            setContentView(R.layout.activity_about);
            TextView tvVersion = (TextView) findViewById(R.id.tv_setting_about_version);
            tvVersion.setText(getResources().getString(R.string.child_edu_app_name) + String.valueOf(Utilities.getVersionName(this)));
        }
        // Listeners are attached after either setContentView, so both layouts must provide all
        // three ids; findViewById returns null for a missing id and setOnClickListener would then
        // throw.
        findViewById(R.id.about_go_weibo_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goFollowWeibo(view);
            }
        });

        findViewById(R.id.layout_setting_bind_third).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goFollowWeixin(view);
            }
        });
        findViewById(R.id.about_kid_go_rule_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goRule(view);
            }
        });
    }

    /**
     * Opens TextActivity with the integer 58 under "module_code" for TextActivity to read; the
     * view argument is not used.
     */
    private void goFollowWeixin(View view){
        Intent i = new Intent(this, TextActivity.class);
        i.putExtra("module_code", 58);
        startActivity(i);
    }

    /**
     * ACTION_VIEW lets the system choose the handling app; if none exists, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    private void goFollowWeibo(View view){
        Uri uri = Uri.parse("http://weibo.com/u/1000000000");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void goRule(View view){
        Intent i = new Intent(this, TextActivity.class);
        i.putExtra("module_code", 60);
        startActivity(i);
    }

}

/*
 * Shows a modal loading indicator made of a message line and a continuously spinning image. The
 * message is kept from construction and the views are looked up in onCreate. The text is set and
 * the animation started only when the dialog is shown, through an OnShowListener registered in
 * onCreate.
 */
package com.brilemex.child.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilemex.child.lib.R;

public class CustomProgressDialog extends Dialog {

    /**
     * Text given at construction and written to the label on each show.
     */
    private String msg;
    private ImageView image;
    private TextView tvMsg;

    public CustomProgressDialog(Context context, String strMessage) {
        super(context, R.style.CustomProgressDialog);
        this.msg = strMessage;
    }

    public CustomProgressDialog(Context context, int theme, String strMessage) {
        super(context, theme);
        this.msg = strMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_progressdialog_custom);

        setScreenBrightness();

        tvMsg = (TextView) findViewById(R.id.tv_progress_loadingmsg);
        image = (ImageView) findViewById(R.id.img_progress_loading);

        // Because this runs in onCreate, it replaces any show listener a caller set before the
        // dialog was first shown.
        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                tvMsg.setText(msg);
                // Pivots at half the image's own width and height, so it turns about its centre.
                // With the linear interpolator and 1000 ms duration, that is one steady turn per
                // second, repeated without end.
                Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setDuration(1000);
                anim.setInterpolator(new LinearInterpolator());
                image.startAnimation(anim);
            }
        });

    }

    // Dims the content behind the dialog by half.
    private void setScreenBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // dimAmount runs from 0, meaning no dimming, to 1, meaning fully dark.
        lp.dimAmount = 0.5f;
    }
}

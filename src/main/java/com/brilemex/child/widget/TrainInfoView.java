/*
 * Shows one of four text blocks in a single TextView, chosen by a radio group. The view stays
 * hidden until setData supplies the four strings; setData then binds each radio id to one of them,
 * checks the first button and makes the view visible.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilemex.child.lib.R;

public class TrainInfoView extends LinearLayout {

    private RadioGroup radioGroup;
    private TextView text;
    private Context context;

    public TrainInfoView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public TrainInfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.init();
    }

    public TrainInfoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        this.init();
    }

    public void init() {
        LayoutInflater.from(context).inflate(R.layout.train_info, this);

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        text = (TextView) findViewById(R.id.text);

        // Hidden until setData has content to show.
        this.setVisibility(View.GONE);
    }

    public void setData(final String introduce, final String special, final String honor, final String teach) {
        // The listener captures the four strings, so each call to setData replaces the previous
        // set along with the previous listener.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio1) {
                    text.setText(introduce);
                } else if (checkedId == R.id.radio2) {
                    text.setText(special);
                } else if (checkedId == R.id.radio3) {
                    text.setText(honor);
                } else if (checkedId == R.id.radio4) {
                    text.setText(teach);
                }
            }
        });

        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);

        this.setVisibility(View.VISIBLE);
    }
}

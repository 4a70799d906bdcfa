/*
 * Shows a preview grid of training photos with a link to the full list. setData sizes the cells
 * from the screen width, hands the adapter at most four photos and shows the view, or hides it
 * when there are no photos. The link opens the photo list screen, passing on the extras of the
 * hosting detail screen's intent.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity2.TrainDetailActivity;
import com.brilemex.child.activity2.TrainPhotoListActivity;
import com.brilemex.child.adapter2.TrainingPhotoAdapter;
import com.brilemex.child.entity.TrainingPhoto;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.List;

public class TrainPhotoView extends LinearLayout {

    private Context context;
    private GridView gridView;
    private TextView more;

    public TrainPhotoView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public TrainPhotoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.init();
    }

    public TrainPhotoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        this.init();
    }

    public void init() {
        LayoutInflater.from(context).inflate(R.layout.train_photo, this);

        gridView = (GridView) findViewById(R.id.gridview);
        more = (TextView) findViewById(R.id.more);

        // Hidden until setData receives at least one photo.
        this.setVisibility(View.GONE);
    }

    public void setData(List<TrainingPhoto> data) {
        if (data != null && data.size() > 0) {
            // Cell width fits four cells per row after seven 5dp gaps: on a 1080px screen at three
            // pixels per dp that is (1080 - 7 × 15) / 4, about 243px.
            TrainingPhotoAdapter adapter = new TrainingPhotoAdapter(context, (Util.screenWidth(context) - Util.dp2px(context, 5.0F) * 7) / 4);
            gridView.setAdapter(adapter);

            // 最多四张
            adapter.addData(data.size() > 4 ? data.subList(0, 4) : data);

            this.setVisibility(View.VISIBLE);
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a TrainDetailActivity, or the cast throws; the photo
                    // list screen gets that screen's intent extras.
                    Util.go2Activity(context, TrainPhotoListActivity.class, ((TrainDetailActivity) context).getIntent().getExtras(), false);
                }
            });
        } else {
            // Null and empty lists both hide the whole view, including the link.
            this.setVisibility(View.GONE);
        }
    }
}

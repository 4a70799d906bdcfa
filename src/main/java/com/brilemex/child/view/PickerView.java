/*
 * A two-column picker overlay inflated from picker_view, with categories on the left and the items
 * of the chosen category on the right. setType picks the data by module_code. Code 9 is a single
 * grade list, code 13 pairs teacher ranks with majors, and code 15 pairs provinces with cities.
 * Tapping a left row highlights it and refills the right adapter for that row. The outer listener
 * gets right-list taps directly and gets left-list taps only in module 9. The view starts hidden:
 * show and hide toggle it, and touching the mark view hides it.
 */
package com.brilemex.child.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brilemex.child.adapter.PickerListAdapter;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.model.ConstantModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PickerView extends LinearLayout {
    ListView leftList, rightList;
    View markView, mainView;

    Context context;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs, R.style.AppTheme);

        this.context = context;
        init();
    }

    public PickerListAdapter adapterLeft, adapterRight;

    private void init() {
        // The layout is inflated into this view, so the findViewById calls below resolve within
        // it.
        LayoutInflater.from(context).inflate(R.layout.picker_view, this);

        leftList = (ListView) findViewById(R.id.left);
        rightList = (ListView) findViewById(R.id.right);
        markView = findViewById(R.id.mark);
        mainView = findViewById(R.id.main);
        // Touching the mark view hides the picker, and returning false leaves the event
        // unconsumed.
        markView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide();
                return false;
            }
        });

        hide();
    }

    public void setType(final int module_code, final int teacher_type) {
        adapterLeft = new PickerListAdapter(context, true);
        // Row 0 on the left starts highlighted, while -1 leaves the right column with no
        // highlight.
        adapterLeft.selected = 0;

        adapterRight = new PickerListAdapter(context, false);
        adapterRight.selected = -1;

        String[] dataLeft = null, dataRight = null;
        rightList.setVisibility(VISIBLE);
        switch (module_code) {
            // Single-column mode hides the right list, highlights no left row and turns off
            // showRight on the left adapter.
            case 9:

                dataLeft = ConstantModel.CHILD_GRADE;
                rightList.setVisibility(GONE);
                adapterLeft.selected = -1;
                adapterLeft.showRight = false;
                break;
            case 13:
                // Type 1 uses the school ranks and majors, and any other type uses the training
                // ones. The right list is preloaded with the majors for row 0, which matches the
                // initial left selection.
                if (teacher_type == 1) {
                    dataLeft = ConstantModel.TEACHER_SCHOOL_RANK;
                    dataRight = Utilities.getSchoolMajor(0);// 默认第一项
                } else {
                    dataLeft = ConstantModel.TEACHER_TRAIN_RANK;
                    dataRight = Utilities.getTrainMajor(0);
                }
                break;
            case 15:

                // A leading "全国" row is added, so a province list of N names gives N+1 rows, with
                // province k at row k+1.
                dataLeft = new String[ConstantModel.PROVINCE.length + 1];
                dataLeft[0] = "全国";
                for (int i = 1; i < dataLeft.length; i++) {
                    dataLeft[i] = ConstantModel.PROVINCE[i - 1];
                }
                dataRight = new String[]{"全国"};
                break;
        }

        adapterLeft.clear();
        adapterLeft.addData(Arrays.asList(dataLeft));
        leftList.setAdapter(adapterLeft);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapterLeft.selected = position;
                adapterLeft.notifyDataSetChanged();

                // Module 9 has no right column, so only it forwards left taps to the outer
                // listener.
                switch (module_code) {
                    case 9:
                        if (externalItemClickListener != null)
                            externalItemClickListener.onItemClick(parent, view, position, id);
                        break;
                    case 13:
                        adapterRight.clear();
                        if (teacher_type == 1) {
                            // The majors are looked up by the tapped rank position, so the two
                            // lists must stay aligned index for index.
                            adapterRight.addData(Arrays.asList(Utilities.getSchoolMajor(position)));
                        } else {
                            adapterRight.addData(Arrays.asList(Utilities.getTrainMajor(position)));
                        }

                        break;
                    case 15:
                        adapterRight.clear();
                        // Row 0 is the added "全国" row, and any other row subtracts one to get back
                        // to the province index. Example: row 1 loads the cities of province 0.
                        if (position == 0) {
                            List<String> quanguo = new ArrayList<String>();
                            quanguo.add("全国");
                            adapterRight.addData(quanguo);
                        } else {
                            adapterRight.addData(Arrays.asList(Utilities.getCity(position - 1)));
                        }
                        break;
                }
            }
        });

        // Module 9 leaves dataRight null, so the right adapter is never attached to the hidden
        // list.
        if (dataRight != null) {
            adapterRight.clear();
            adapterRight.addData(Arrays.asList(dataRight));
            rightList.setAdapter(adapterRight);
        }
    }

    /**
     * This field is read when a left row is tapped, so it can be set before or after setType.
     */
    AdapterView.OnItemClickListener externalItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.externalItemClickListener = onItemClickListener;
        // setType sets only the left list's listener, so this right-list listener stays in place
        // across later setType calls.
        rightList.setOnItemClickListener(onItemClickListener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}

/*
 * Builds a four-tab filter bar (area, age, type, sort) whose drop-down panel holds a left list of
 * choices and, for the area tab only, a right list of distances. Tab clicks open the panel and
 * point the left list, and the shared thisAdapter field, at that tab's adapter; item clicks record
 * the selection in the adapter, copy its title onto the tab's label and notify the
 * OnFilterChangeListener. Each adapter keeps its own selected item, so choices survive switching
 * tabs. Choosing the first area entry does not notify; it opens the distance list, and a distance
 * click finishes the choice.
 */
package com.brilemex.child.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.adapter2.TrainFilterListAdapter;
import com.brilemex.child.lib.R;

import java.util.List;

public class TrainFilterView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View areaView;
    private View ageView;
    private View typeView;
    private View sortView;
    /**
     * Container of the drop-down panel; its visibility is what isShowing, show and hide read and
     * write.
     */
    private View list;
    /**
     * Area around the panel; touching it dismisses the panel.
     */
    private View outside;
    private TextView areaText;
    private TextView ageText;
    private TextView typeText;
    private TextView sortText;
    private ListView listLeft;
    private ListView listRight;
    public TrainFilterListAdapter areaAdapter;
    public TrainFilterListAdapter distanceAdapter;
    public TrainFilterListAdapter ageAdapter;
    public TrainFilterListAdapter typeAdapter;
    public TrainFilterListAdapter sortAdapter;
    /**
     * Adapter currently bound to the left list, set by the showX methods; it is null until the
     * first tab click, so left-list clicks rely on a tab having been opened first.
     */
    public TrainFilterListAdapter thisAdapter;
    /**
     * Optional; every notification site checks it for null.
     */
    private OnFilterChangeListener changeListener;

    public TrainFilterView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public TrainFilterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.init();
    }

    public TrainFilterView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        this.init();
    }

    /**
     * Inflates the layout into this view, wires the tab and list handlers, and fills the adapters
     * with their fixed entries; each adapter is built only if its field is still null, so a second
     * call keeps the existing ones.
     */
    public void init() {
        LayoutInflater.from(context).inflate(R.layout.train_filter, this);

        areaView = findViewById(R.id.area);
        ageView = findViewById(R.id.age);
        typeView = findViewById(R.id.type);
        sortView = findViewById(R.id.sort);

        list = findViewById(R.id.list);
        outside = findViewById(R.id.outside);

        areaText = (TextView) findViewById(R.id.area_text);
        ageText = (TextView) findViewById(R.id.age_text);
        typeText = (TextView) findViewById(R.id.type_text);
        sortText = (TextView) findViewById(R.id.sort_text);

        areaView.setOnClickListener(this);
        ageView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        sortView.setOnClickListener(this);

        listRight = (ListView) findViewById(R.id.right_list);
        listLeft = (ListView) findViewById(R.id.left_list);

        // Returning true consumes the touch so it does not reach views beneath the panel.
        outside.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                list.setVisibility(View.GONE);
                return true;
            }
        });

        listRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // A distance choice is shown on the area tab's label, replacing the area title,
                // and notifies the listener as soon as the item is tapped.
                distanceAdapter.selected = distanceAdapter.getItem(position);
                distanceAdapter.notifyDataSetChanged();
                areaText.setText(distanceAdapter.getItem(position).title);
                if (changeListener != null) changeListener.onChange(TrainFilterView.this);
                list.setVisibility(View.GONE);
            }
        });

        listLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Tapping the item that is already selected changes nothing and sends no
                // notification, it only closes the panel.
                if (thisAdapter.selected.equals(thisAdapter.getItem(position))) {
                    // keep the distance list open while "nearby" stays selected
                    if (!(thisAdapter.equals(areaAdapter) && areaAdapter.selected.equals(areaAdapter.getItem(0)))) {
                        list.setVisibility(View.GONE);
                    }
                } else {
                    thisAdapter.selected = thisAdapter.getItem(position);
                    thisAdapter.notifyDataSetChanged();

                    // The first area entry needs a distance as well, so the right list is shown
                    // and the tab label and listener wait for the distance click; any other choice
                    // is final at once.
                    if (thisAdapter.equals(areaAdapter) &&
                            areaAdapter.selected.equals(areaAdapter.getItem(0))) {
                        listRight.setVisibility(View.VISIBLE);
                    } else {
                        // The adapter carries the TextView it was built with, so this updates the
                        // label of whichever tab is open.
                        thisAdapter.text.setText(thisAdapter.getItem(position).title);
                        if (changeListener != null) changeListener.onChange(TrainFilterView.this);
                        list.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The distance adapter is attached to the right list here, once, unlike the others, which
        // are attached to the left list on each tab click.
        if (distanceAdapter == null) {
            distanceAdapter = new TrainFilterListAdapter(context, areaText);
            // A null value becomes a null string in TrainFilter, so the first entry of each list
            // stands for no constraint; sort is the one list with no such entry.
            distanceAdapter.addData(new TrainFilter("智能范围", null));
            distanceAdapter.addData(new TrainFilter("500米", 500));
            distanceAdapter.addData(new TrainFilter("1000米", 1000));
            distanceAdapter.addData(new TrainFilter("2000米", 2000));
            distanceAdapter.addData(new TrainFilter("3000米", 3000));
            listRight.setAdapter(distanceAdapter);
            distanceAdapter.selected = distanceAdapter.getItem(0);
        }
        if (areaAdapter == null) {
            areaAdapter = new TrainFilterListAdapter(context, areaText);
            areaAdapter.addData(new TrainFilter("附近", null));
            areaAdapter.selected = areaAdapter.getItem(0);
        }
        if (ageAdapter == null) {
            ageAdapter = new TrainFilterListAdapter(context, ageText);
            ageAdapter.addData(new TrainFilter("全部年龄", null));
            ageAdapter.addData(new TrainFilter("1岁以下", 0));
            ageAdapter.addData(new TrainFilter("1-3岁", 1));
            ageAdapter.addData(new TrainFilter("4-6岁", 2));
            ageAdapter.addData(new TrainFilter("7-12岁", 3));
            ageAdapter.addData(new TrainFilter("13-15岁", 4));
            ageAdapter.addData(new TrainFilter("16-18岁", 5));
            ageAdapter.addData(new TrainFilter("18岁以上", 6));
            ageAdapter.selected = ageAdapter.getItem(0);
        }
        if (typeAdapter == null) {
            typeAdapter = new TrainFilterListAdapter(context, typeText);
            typeAdapter.addData(new TrainFilter("全部类型", null));
            typeAdapter.addData(new TrainFilter("早教幼教", 0));
            typeAdapter.addData(new TrainFilter("益智情商", 1));
            typeAdapter.addData(new TrainFilter("学科辅导", 2));
            typeAdapter.addData(new TrainFilter("冬夏令营", 3));
            typeAdapter.addData(new TrainFilter("语言培训", 4));
            typeAdapter.addData(new TrainFilter("游学留学", 5));
            typeAdapter.addData(new TrainFilter("艺术培训", 6));
            typeAdapter.addData(new TrainFilter("青少年培训", 7));
            typeAdapter.addData(new TrainFilter("体育运动", 8));
            typeAdapter.addData(new TrainFilter("家长类", 9));
            typeAdapter.addData(new TrainFilter("其他", 10));
            typeAdapter.selected = typeAdapter.getItem(0);
        }
        if (sortAdapter == null) {
            sortAdapter = new TrainFilterListAdapter(context, sortText);
            sortAdapter.addData(new TrainFilter("距离最近", 0));
            sortAdapter.addData(new TrainFilter("评分最高", 1));
            sortAdapter.selected = sortAdapter.getItem(0);
        }
    }

    private void showArea() {
        listLeft.setAdapter(areaAdapter);
        thisAdapter = areaAdapter;
        // Reopening the area tab with the first entry still selected also brings back the distance
        // list that onClick has just hidden.
        if (areaAdapter.selected == areaAdapter.getItem(0)) {
            listRight.setVisibility(View.VISIBLE);
        }
    }

    private void showAge() {
        listLeft.setAdapter(ageAdapter);
        thisAdapter = ageAdapter;
    }

    private void showType() {
        listLeft.setAdapter(typeAdapter);
        thisAdapter = typeAdapter;
    }

    private void showSort() {
        listLeft.setAdapter(sortAdapter);
        thisAdapter = sortAdapter;
    }

    @Override
    public void onClick(View v) {
        list.setVisibility(View.VISIBLE);
        // Each tab click starts with the distance list hidden; only showArea may bring it back.
        listRight.setVisibility(View.GONE);

        if (v.getId() == R.id.area) {
            showArea();
        } else if (v.getId() == R.id.age) {
            showAge();
        } else if (v.getId() == R.id.type) {
            showType();
        } else if (v.getId() == R.id.sort) {
            showSort();
        }
    }

    public void setOnFilterChangeListener(OnFilterChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Rebuilds the area choices: the fixed first entry, then one entry per string, with the string
     * as both title and value; given ["A", "B"] the list becomes the first entry, A, B.
     */
    public void setArea(List<String> list) {
        if (areaAdapter == null) {
            areaAdapter = new TrainFilterListAdapter(context, areaText);
        }

        areaAdapter.clear();
        areaAdapter.addData(new TrainFilter("附近", null));
        for (int i = 0; i < list.size(); i++) {
            areaAdapter.addData(new TrainFilter(list.get(i), list.get(i)));
        }
        // Selection is reset to the first entry after the rebuild, so a previously chosen area is
        // dropped.
        areaAdapter.selected = areaAdapter.getItem(0);
    }

    public boolean isShowing() {
        return list.getVisibility() == View.VISIBLE;
    }

    public void show() {
        list.setVisibility(View.VISIBLE);
    }

    public void hide() {
        list.setVisibility(View.GONE);
    }

    /**
     * One selectable row: a display title and the value handed on to whoever reads the adapters.
     */
    public class TrainFilter {
        public String title;
        public String value;

        public TrainFilter(String title, Object value) {
            this.title = title;
            // Values are stored as strings: 500 becomes "500", and null stays null.
            this.value = value == null ? null : value.toString();
        }
    }

    public interface OnFilterChangeListener {
        public void onChange(TrainFilterView view);
    }
}

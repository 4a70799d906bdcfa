/*
 * Shows a training's photo albums as tabs: one radio button per album above a ViewPager of
 * two-column photo grids. init reads the training from the intent and loads up to 20 albums. The
 * success handler builds a button, a grid and a photo adapter for each album, storing them by
 * album index in listViews and adapters. Swiping the pager checks the matching button, and
 * checking a button moves the pager. A page's photos are fetched with getPhoto only while its
 * adapter is empty, and the first album is fetched during the build.
 */
package com.brilemex.child.activity2;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.adapter2.MyViewPagerAdapter;
import com.brilemex.child.adapter2.OneDataSourceAdapter;
import com.brilemex.child.adapter2.TrainingPhotoAdapter;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultTrainingAlbumList;
import com.brilemex.child.entity.ResultTrainingPhotoList;
import com.brilemex.child.entity.Training;
import com.brilemex.child.entity.TrainingAlbum;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class TrainPhotoListActivity extends BaseActivity {

    public static final String TAG = "childedu.TrainPhotoListActivity";

    private TextView title;
    private RadioGroup radioGroup;
    private ViewPager pager;

    private Training training;
    private MyViewPagerAdapter adapter;
    /**
     * Albums from the last response. getPhoto turns a page index into an album id through this
     * list, so it must be set before any getPhoto call.
     */
    private List<TrainingAlbum> album;
    /**
     * Both maps use the album index as key, the same number used for the button id, the pager page
     * and the position in album.
     */
    private Map<Integer, GridView> listViews;
    private Map<Integer, OneDataSourceAdapter> adapters;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_train_photo_list);
        title = (TextView)findViewById(R.id.title);
        radioGroup = (RadioGroup)findViewById(R.id.radio);
        pager = (ViewPager)findViewById(R.id.pager);

        training = (Training)getIntent().getExtras().getSerializable("training");

        title.setText("相册");

        listViews = new HashMap<>();
        adapters = new HashMap<>();

        getAlbum();
    }

    private void getAlbum() {
        // Albums are requested once, from offset 0 with a count of 20, and no later page is ever
        // fetched.
        API.trainAlbumList(training.getUid(), null, 0, 20, new CallBack<ResultTrainingAlbumList>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog();
            }

            @Override
            public void success(ResultTrainingAlbumList t) {
                album = t.getInf().getAlbum();

                // Removing earlier buttons keeps a repeated load from adding a second set.
                radioGroup.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(context);

                for (int i = 0; i < t.getInf().getAlbum().size(); i++) {
                    RadioButton button = (RadioButton) inflater.inflate(R.layout.training_radio, null);
                    // Each button gets an equal share of the group's current width. For example, a
                    // 600px group with 3 albums gives each button 200px.
                    button.setLayoutParams(new RadioGroup.LayoutParams( radioGroup.getWidth() / t.getInf().getAlbum().size(), RadioGroup.LayoutParams.MATCH_PARENT));
                    // Using the index as the id lets onCheckedChanged map a checked id back to a
                    // page position.
                    button.setId(i);
                    String buttonName = t.getInf().getAlbum().get(i).getName();
                    // Names longer than two characters break after the second one. For example, a
                    // five-character name shows two characters, a newline, then the remaining
                    // three.
                    if(buttonName.length() > 2) {
                        button.setText(buttonName.substring(0, 2) + "\n" + buttonName.substring(2, buttonName.length()));
                    }else {
                        button.setText(buttonName + "");
                    }
                    radioGroup.addView(button);
                    if(i == 0) {
                        button.setChecked(true);
                        getPhoto(0);
                    }
                    //添加要适配的数据
                    GridView listView = new GridView(context);
                    listView.setNumColumns(2);
                    listView.setVerticalSpacing(Util.dp2px(context, 5.0f));
                    listView.setHorizontalSpacing(Util.dp2px(context, 5.0f));
                    // Cell width is the screen width minus three 5dp gaps, halved for two columns.
                    // For example, a 1080px screen with 5dp equal to 15px gives (1080 - 45) / 2 =
                    // 517px.
                    TrainingPhotoAdapter adapter = new TrainingPhotoAdapter(context, (Util.screenWidth(context) - Util.dp2px(context, 5.0f) * 3) / 2);
                    listView.setAdapter(adapter);
                    adapters.put(i, adapter);
                    listViews.put(i, listView);
                }

                // 收集所有GridView作为ViewPager的页面
                List<View> viewLists = new ArrayList<View>();
                for (int key : listViews.keySet()) {
                    viewLists.add(listViews.get(key));
                }

                // Titles are a null-filled array of the album count, so pages carry no titles, and
                // their content comes from viewLists.
                adapter = new MyViewPagerAdapter(new String[t.getInf().getAlbum().size()], viewLists);
                pager.setAdapter(adapter);
                pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        // Checks the button for the swiped page. That fires onCheckedChanged,
                        // which makes no move because the pager is already on that index.
                        RadioButton radioButton = ((RadioButton)radioGroup.getChildAt(arg0));
                        if(!radioButton.isChecked()) {
                            radioButton.setChecked(true);
                        }
                        // Photos load lazily: a page fetches only while its adapter is empty, so
                        // going back to a page that already has photos sends no request.
                        if(adapters.get(arg0).getDataSource().size() == 0) {
                            getPhoto(arg0);
                        }
                    }
                });

                // 点击到指定RadioButton使其相应的View显示出来
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Finds the child whose id equals the checked id. If none matches, for
                        // example when i is -1 after the check is cleared, it falls back to page
                        // 0.
                        int index = 0;
                        for (int j = 0; j < radioGroup.getChildCount(); j++) {
                            if(radioGroup.getChildAt(j).getId() == i) {
                                index = j;
                                break;
                            }
                        }
                        if (pager.getCurrentItem() != index) {
                            pager.setCurrentItem(index, true);
                        }
                    }
                });
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(context, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingDialog();
            }
        });
    }

    private void getPhoto(final int index) {
        // Loads the first 20 photos of the album at index, and success appends them to that page's
        // adapter.
        API.trainPhotoList(training.getUid(), album.get(index).getId(), 0, 20, new CallBack<ResultTrainingPhotoList>() {

            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog();
            }

            @Override
            public void success(ResultTrainingPhotoList t) {
                adapters.get(index).addData(t.getInf().getPhoto());
            }

            @Override
            public void failure(int retCode, AppException e) {
                Utilities.showShortToast(context, e.getErrorMessage());
            }

            @Override
            public void end() {
                dismissLoadingDialog();
            }
        });
    }

}

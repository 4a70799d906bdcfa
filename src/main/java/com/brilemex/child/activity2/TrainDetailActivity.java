/*
 * Shows the details of one training entry. The entry arrives as a serialized Training under
 * "training" in the launching intent, and init fills the header text, verified badge and info view
 * from it at once. getData then loads photos and courses, and only after that succeeds does
 * getComment fetch the comment preview. A popup menu built once maps its row index to share,
 * collection, receive and report handlers. Tapping the bottom view opens the comment screen with
 * request code 10011, and a RESULT_OK return reloads the comments.
 */
package com.brilemex.child.activity2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.activity2.base.BaseActivity;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultTrainingCommentList;
import com.brilemex.child.entity.ResultTrainingDetail;
import com.brilemex.child.entity.Training;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.brilemex.child.util.Util;
import com.brilemex.child.widget.TrainCommentView;
import com.brilemex.child.widget.TrainCourseView;
import com.brilemex.child.widget.TrainInfoView;
import com.brilemex.child.widget.TrainPhotoView;

import net.tsz.afinal.http.AjaxParams;

public class TrainDetailActivity extends BaseActivity {

    public static final String TAG = "childedu.TrainDetailActivity";

    private TextView title;
    private TextView name;
    private ImageView authentication;
    private TextView yijuhua;
    private TextView address;
    private TrainPhotoView trainPhotoView;
    private TrainInfoView trainInfoView;
    private TrainCourseView trainCourseView;
    private TrainCommentView trainCommentView;
    private ListView listView;
    private ImageButton menu;

    /**
     * Set in init from the intent extras before any request runs. Every API call uses its uid, and
     * the share intent reads its fields.
     */
    private Training training;

    private PopupWindow popupWindow;

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_train_detail);
        listView=(ListView)findViewById(R.id.listview);
        title = (TextView)findViewById(R.id.title);
        name = (TextView)findViewById(R.id.name);
        authentication = (ImageView)findViewById(R.id.authentication);
        yijuhua = (TextView)findViewById(R.id.yijuhua);
        address = (TextView)findViewById(R.id.address);
        trainPhotoView = (TrainPhotoView)findViewById(R.id.photo);
        trainInfoView = (TrainInfoView)findViewById(R.id.info);
        trainCourseView = (TrainCourseView)findViewById(R.id.course);
        trainCommentView = (TrainCommentView)findViewById(R.id.comment);
        menu = (ImageButton)findViewById(R.id.more);

        // Needs extras with a Training under "training", the same key the list screen puts in its
        // bundle. Without extras, getExtras returns null and this line throws.
        training = (Training)getIntent().getExtras().getSerializable("training");

        title.setText(training.getFullname());
        name.setText(training.getFullname());
        yijuhua.setText(training.getYijuhua());
        address.setText(training.getAddress());

        // Only the exact string "1" shows the badge, while null or any other value hides it.
        // INVISIBLE keeps the badge's layout space, so nearby views don't move.
        if("1".equals(training.getVerified())) {
            authentication.setVisibility(View.VISIBLE);
        }else {
            authentication.setVisibility(View.INVISIBLE);
        }

        trainInfoView.setData(training.getIntroduce(), training.getSpecial(),
                training.getHonor(), training.getTeach());

        getData();
    }

    private void getData() {
        // The comment request starts only from success, so detail always loads first. A failure
        // shows the server message and skips comments, and end closes the dialog in both cases.
        API.trainDetail(training.getUid(), new CallBack<ResultTrainingDetail>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog();
            }

            @Override
            public void success(ResultTrainingDetail t) {
                trainPhotoView.setData(t.getInf().getPhoto_list());
                trainCourseView.setData(t.getInf().getCourse_list());
                getComment();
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

    private void getComment() {
        // Failures are ignored here and no loading dialog is shown. The same call runs again after
        // a RESULT_OK return from the comment screen.
        API.trainCommentList(training.getUid(), 2, 0, 2,
                new CallBack<ResultTrainingCommentList>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {

                    }

                    @Override
                    public void success(ResultTrainingCommentList t) {
                        trainCommentView.setData(t.getInf());
                    }

                    @Override
                    public void failure(int retCode, AppException e) {

                    }

                    @Override
                    public void end() {

                    }
                });
    }

    private void share() {
        //分享
        Intent i = new Intent(context, AlertShareActivity.class);
        i.putExtra("ShareTitle", training.getFullname());
        // Appending "" turns a null yijuhua into the text "null" rather than passing a null extra.
        i.putExtra("ShareContent", training.getYijuhua() + "");
        i.putExtra("ShareUrl", training.getWww());
        i.putExtra("ShareImg", training.getHead());
        startActivity(i);
    }

    private void connection() {
        //收藏
        API.trainCollection(training.getUid(), new CallBack<ResultBase>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog();
            }

            @Override
            public void success(ResultBase t) {
                Utilities.showShortToast(context, "收藏成功!");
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

    private void receive() {
        //领取
    }

    private void report() {
        // The report type 1 and the reason text are fixed literals, so the user enters nothing
        // before the request is sent.
        API.trainReport(training.getUid(), 1, "什么情况", new CallBack<ResultBase>() {
            @Override
            public void prepare(String url, AjaxParams params) {
                showLoadingDialog();
            }

            @Override
            public void success(ResultBase t) {
                Utilities.showShortToast(context, "举报成功!");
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

    /**
     * Handles only the bottom and more ids, and any other view does nothing. The comment screen
     * gets the same extras bundle, so it receives this training under the same key.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.bottom) {
            Util.go2ActivityForResult(context, TrainCommentActivity.class,
                    getIntent().getExtras(), 10011, true);
        } else if (v.getId() == R.id.more) {
            showMenu();
        }
    }

    private void showMenu() {
        // Built on first use and then reused, so later taps only show the existing window again.
        if(popupWindow == null) {
            ListView listView = new ListView(context);
            // A background drawable combined with focusable and outside-touchable settings lets a
            // tap outside the popup dismiss it.
            popupWindow = new PopupWindow(listView, Util.dp2px(context, 100.0f), Util.dp2px(context, 170.0f), true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);

            listView.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item,
                    new String[]{"分享", "收藏", "领取", "举报"}));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The window closes before the action runs. The row index selects the action,
                    // so the label array and the switch cases must keep the same order.
                    popupWindow.dismiss();
                    switch (i) {
                        case 0:
                            share();
                            break;
                        case 1:
                            connection();
                            break;
                        case 2:
                            receive();
                            break;
                        case 3:
                            report();
                            break;
                    }
                }
            });
        }

        // Anchored below the menu button, with its left edge moved 60dp to the left of the
        // button's left edge.
        popupWindow.showAsDropDown(menu, -Util.dp2px(context, 60.0f), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10011:
                // Only a RESULT_OK return reloads the comment preview. A cancelled or unknown
                // result leaves it as it is.
                if(resultCode == Activity.RESULT_OK) {
                    getComment();
                }
                break;
        }
    }

}

/*
 * Shows one task taken from the serialized task extra: its award, its progress as degree over num,
 * and its detail content. It also shows a button, titled after the task, that opens the screen
 * where the task can be done. The button is hidden for ids 4 and 5. For the other ids the click
 * handler switches on the task id, and an id with no matching case does nothing.
 */
package com.brilemex.child.activity2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilemex.child.activity.HomepageActivity;
import com.brilemex.child.activity.NewBaseActivity;
import com.brilemex.child.activity.TeacherActivity;
import com.brilemex.child.activity.forum.ForumNewPostActivity;
import com.brilemex.child.activity.mine.MineInfoActivity;
import com.brilemex.child.activity.mine.MineInviteActivity;
import com.brilemex.child.activity.mine.RankRuleActivity;
import com.brilemex.child.entity.Task;
import com.brilemex.child.lib.R;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.ImageTextView;

public class TaskDetailActivity extends NewBaseActivity {

    private static final String TAG = "childedu.TaskDetailActivity";

    private Context mContext;
    private Task task;

    private TextView award;
    private TextView status;
    private ImageTextView detail;
    private Button submit;

    @Override
    protected int getContainerLayout() {
        return R.layout.activity_task_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        // getExtras() is used without a check, so the activity must be started with a task extra.
        task = (Task) getIntent().getExtras().getSerializable("task");

        // Util here is com.brilemex.child.sdk.Util. The other Util is written out in full below.
        setHeaderTitle(Util.nullAsNil(task.getTitle()));

        award = (TextView) findViewById(R.id.award);
        status = (TextView) findViewById(R.id.status);
        detail = (ImageTextView) findViewById(R.id.detail);
        submit = (Button) findViewById(R.id.submit);

        award.setText(task.getAward() + "");
        // Progress reads as done over total, so a degree of 2 and a num of 5 shows as 2/5.
        status.setText(task.getDegree() + "/" + task.getNum());
        detail.setData(task.getDetails());

        if (task.getId() == 5 || task.getId() == 4) {   // no action button for tasks 4 and 5
            submit.setVisibility(View.GONE);
        } else {
            // A title of "Invite" gives the button text "Invite>".
            submit.setText(task.getTitle() + ">");
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ids 1, 2, 3 and 6 open their screens with a plain intent. Id 7 goes through
                    // the other Util and passes on this activity's own extras.
                    switch (task.getId()) {
                        case 1:
                            startActivity(new Intent(TaskDetailActivity.this, MineInfoActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(TaskDetailActivity.this, TeacherActivity.class));
                            break;
                        case 3:
                            startActivity(new Intent(TaskDetailActivity.this, ForumNewPostActivity.class));
                            break;
                        case 4:
                            HomepageActivity.clickForum = true;
                            startActivity(new Intent(TaskDetailActivity.this, HomepageActivity.class));
                            break;

                        case 6:
                            startActivity(new Intent(TaskDetailActivity.this, MineInviteActivity.class));
                            break;
                        case 7:
                            com.brilemex.child.util.Util.go2Activity(mContext, RankRuleActivity.class, getIntent().getExtras(), true);
                            break;
                    }
                }
            });

        }

    }

}

package com.brilemex.child.activity.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.CameraActivity;
import com.brilemex.child.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlertButtonActivityTest {

    @Test
    public void returnsTheChosenButtonWithTheCallersExtras() {
        // ChildrenListActivity asks before deleting its child number 2.
        Intent intent = new Intent().putExtra("module_code", 67).putExtra("childnum", 2);
        Activity activity = Robolectric.buildActivity(AlertButtonActivity.class, intent).setup().get();

        assertEquals("确定要删除该孩子的信息吗？",
                ((TextView) activity.findViewById(R.id.alert_button_message)).getText().toString());
        Button delete = (Button) ((LinearLayout) activity.findViewById(R.id.alert_button_list)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());

        delete.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(67, shadow.getResultIntent().getIntExtra("module_code", 0));
        assertEquals(2, shadow.getResultIntent().getIntExtra("childnum", 0));
    }

    @Test
    public void pictureChoicesOpenTheAlbumAndTheCamera() {
        // AttendancePhotosMgrActivity asks for one picture for its slot 2.
        Intent intent = new Intent().putExtra("module_code", 3).putExtra("count", 0).putExtra("max_count", 1)
                .putExtra("position", 2);
        Activity activity = Robolectric.buildActivity(AlertButtonActivity.class, intent).setup().get();
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.alert_button_list);
        ShadowActivity shadow = shadowOf(activity);

        buttons.getChildAt(1).performClick();
        Intent album = shadow.getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(1, album.getIntExtra("max_count", 0));

        buttons.getChildAt(0).performClick();
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", "/sdcard/1.jpg")
                .putExtra("orientation", 90));
        Intent result = shadow.getResultIntent();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(4, result.getIntExtra("avatar", 0));
        assertEquals("/sdcard/1.jpg", result.getStringExtra("img_path"));
        assertEquals(90, result.getIntExtra("orientation", 0));
        assertEquals(2, result.getIntExtra("position", -1));
    }
}

/*
 * Checks the shared button alert in three roles. As a confirmation, it hands the caller's extras
 * back with RESULT_OK. As a picture chooser, its buttons start the album or the camera, and it
 * turns the camera's answer into a result for its caller. The last test swaps in a camera shadow
 * that yields a real JPEG, then checks that the camera screen writes the picture to a file and
 * returns its path. What the alert shows depends only on the extras of its starting intent, so
 * each test builds that intent the way its caller would.
 */
package com.brilemex.child.activity.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilemex.child.activity.AlbumActivity;
import com.brilemex.child.activity.CameraActivity;
import com.brilemex.child.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class AlertButtonActivityTest {

    @Test
    public void returnsTheChosenButtonWithTheCallersExtras() {
        // ChildrenListActivity asks before deleting its child number 2.
        Intent intent = new Intent().putExtra("module_code", 67).putExtra("childnum", 2);
        // Only the extras decide what the alert shows, and they are also what it must echo back.
        Activity activity = Robolectric.buildActivity(AlertButtonActivity.class, intent).setup().get();

        // The message and the first button's label come from module_code 67 alone, so these checks
        // break if the alert maps that code to other texts.
        assertEquals("确定要删除该孩子的信息吗？",
                ((TextView) activity.findViewById(R.id.alert_button_message)).getText().toString());
        Button delete = (Button) ((LinearLayout) activity.findViewById(R.id.alert_button_list)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());

        // The click sets the result and finishes; the shadow keeps the result code and intent the
        // alert stored.
        delete.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Both the code and the caller's own childnum come back, so the caller can tell which
        // alert answered and which child to act on.
        assertEquals(67, shadow.getResultIntent().getIntExtra("module_code", 0));
        assertEquals(2, shadow.getResultIntent().getIntExtra("childnum", 0));
    }

    @Test
    public void pictureChoicesOpenTheAlbumAndTheCamera() {
        // AttendancePhotosMgrActivity asks for one picture for its slot 2.
        Intent intent = new Intent().putExtra("module_code", 3).putExtra("count", 0).putExtra("max_count", 1)
                .putExtra("position", 2);
        // The extras mirror a caller asking for a single picture for its slot 2.
        Activity activity = Robolectric.buildActivity(AlertButtonActivity.class, intent).setup().get();
        LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.alert_button_list);
        ShadowActivity shadow = shadowOf(activity);

        // Child 1 is the album choice, and the album is asked for the same max_count the alert was
        // given.
        buttons.getChildAt(1).performClick();
        Intent album = shadow.getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(1, album.getIntExtra("max_count", 0));

        // Child 0 is the camera choice.
        buttons.getChildAt(0).performClick();
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // receiveResult delivers the answer to the alert's onActivityResult as if CameraActivity
        // had finished, matching the request code of the recorded start.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", "/sdcard/1.jpg")
                .putExtra("orientation", 90));
        Intent result = shadow.getResultIntent();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The alert tags its result with avatar 4 and moves the path from data to img_path. It
        // also keeps orientation and the caller's position, so the caller can place picture 90°
        // turned in slot 2.
        assertEquals(4, result.getIntExtra("avatar", 0));
        assertEquals("/sdcard/1.jpg", result.getStringExtra("img_path"));
        assertEquals(90, result.getIntExtra("orientation", 0));
        assertEquals(2, result.getIntExtra("position", -1));
    }

    /** Robolectric's camera takes an empty picture; this one takes a small JPEG. */
    @Implements(Camera.class)
    public static class CameraTakingAJpeg extends ShadowCamera {
        /**
         * Replaces Camera.takePicture for tests that name this shadow. It skips the shutter and
         * raw callbacks and hands the JPEG callback a 40 by 30 bitmap compressed at quality 90, so
         * code that decodes or saves the bytes gets real image data. The camera argument passed is
         * null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Test
    @Config(shadows = CameraTakingAJpeg.class)
    public void theCamerasPictureComesBackAsAFile() throws Exception {
        // Reports external storage as mounted before the screen starts, so the screen finds
        // storage it can write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surfaceView);
        // Robolectric's SurfaceView never creates a surface by itself. The test therefore calls
        // each callback the screen registered, with a 640 by 480 size, as a device would once the
        // preview surface exists.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }
        // The click reaches takePicture on the shadow above. The screen then saves and finishes,
        // which may happen off the main thread, so the loop runs the looper until the activity is
        // finishing or 10 seconds pass.
        camera.findViewById(R.id.takepicture).performClick();
        long until = System.currentTimeMillis() + 10000;
        while (!camera.isFinishing() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The result is read even if the wait timed out, so a screen that never finished shows up
        // as a wrong result code.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("data");
        // The path doubles as the failure message; File.length() is 0 for a missing file, so this
        // needs a file that exists and holds bytes.
        assertTrue(path, path != null && new File(path).length() > 0);
    }
}

/*
 * Writes a 200×120 red PNG into the app's cache directory and starts CropperImageActivity with
 * that path under "img_path". It then presses the submit button and checks that the activity
 * finishes with RESULT_OK. The result must carry a one-element list naming the cropped file beside
 * the source, and that file must be non-empty.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilemex.child.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropperImageActivityTest {

    @Test
    public void returnsTheCroppedPictureBesideTheSource() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        Bitmap picture = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(source);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent().putExtra("img_path", source.getPath());
        Activity activity = Robolectric.buildActivity(CropperImageActivity.class, intent).setup().get();
        activity.findViewById(R.id.cropper_image_submit_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected name keeps the source's directory and adds "_cropped" before the extension:
        // cache/pic.png becomes cache/pic_cropped.png.
        String cropped = new File(source.getParent(), "pic_cropped.png").getPath();
        // The result holds a string list, not a single string, so it is compared against a
        // one-element list.
        assertEquals(Arrays.asList(cropped), shadowOf(activity).getResultIntent().getStringArrayListExtra("img_path"));
        assertTrue(new File(cropped).length() > 0);
    }
}

/*
 * Robolectric test of AlbumActivity as a single-picture picker. It puts two pictures in the media
 * store and opens the activity with count 0 and max_count 1. It then taps the first picture cell's
 * toggle and the ok button, and checks the returned result. insertPicture is a public static
 * helper that adds one media-store row and returns the path the store gave it.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;

import com.brilemex.child.lib.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Test
    public void listsTheMediaStorePicturesAndReturnsThePickedOne() {
        insertPicture("a.jpg", 0, 100);
        // Its later DATE_MODIFIED (200 against 100) makes it the newest, so it is listed first.
        // Its orientation of 90 is what item_list must carry back.
        String newest = insertPicture("b.jpg", 90, 200);

        // ImageUploadInMediaShowActivity's picker: one picture at most.
        Intent intent = new Intent().putExtra("count", 0).putExtra("max_count", 1);
        Activity activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.myGrid);
        // the camera's cell, then the pictures, newest first
        assertEquals(3, grid.getAdapter().getCount());
        // Position 0 is the camera cell, so position 1 is the newest picture, b.jpg.
        View cell = grid.getAdapter().getView(1, null, grid);
        cell.findViewById(R.id.album_grid_toggle).performClick();
        activity.findViewById(R.id.ok_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(5, result.getIntExtra("avatar", 0));
        // The one picked path comes back in img_path, and the orientation of that same picture
        // comes back in item_list.
        assertEquals(Arrays.asList(newest), result.getStringArrayListExtra("img_path"));
        assertEquals(Arrays.asList(90), result.getIntegerArrayListExtra("item_list"));
    }

    /** Adds a picture to the media store and answers the path the store gave it. */
    public static String insertPicture(String name, int orientation, long modified) {
        ContentValues values = new ContentValues();
        values.put(Media.DISPLAY_NAME, name);
        values.put(Media.ORIENTATION, orientation);
        values.put(Media.DATE_MODIFIED, modified);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Querying the URI that insert returned yields only that row. DATA is a path the store
        // fills in, not one of the values put above.
        Cursor cursor = resolver.query(resolver.insert(Media.EXTERNAL_CONTENT_URI, values),
                new String[] { Media.DATA }, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }
}

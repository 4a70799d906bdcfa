package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The kindergarten media screens against the stand-in server: a media type's list, the gold
 * anchors and one anchor's albums, the learn record, the recent plays.
 */
@RunWith(RobolectricTestRunner.class)
public class KidMediaScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Waits (at most 10 s) until the list holds the given number of rows besides header and footer. */
    static ListView awaitRows(ListView list, int rows) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= rows) {
                return list;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the list got no " + rows + " rows");
    }

    @Test
    public void mediaTypeListsItsMedia() throws Exception {
        Intent intent = new Intent(app, MediaTypeActivity.class)
                .putExtra("school_media_type_id", "11").putExtra("school_media_type_title", "儿歌");
        Activity activity = Robolectric.buildActivity(MediaTypeActivity.class, intent).setup().get();

        ListView list = awaitRows(((PullToRefreshListView) activity.findViewById(R.id.media_list_lv)).getRefreshableView(), 2);
        ResultSchoolMediaInfo.Data first = (ResultSchoolMediaInfo.Data) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("小兔子乖乖", first.getName());
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}

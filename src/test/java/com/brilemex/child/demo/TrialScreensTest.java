/*
 * Starts each trial screen through Robolectric and waits with ShopScreensTest.waitFor for its list
 * to fill. The first is a list that appends six rows once its last row is selected. The second is
 * a photo feed whose first row opens PicViewPagerActivity, and the third is a pull-to-refresh list
 * of forum boards.
 */
package com.brilemex.child.demo;

import static com.brilemex.child.activity2.ShopScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.brilemex.child.R;
import com.brilemex.child.activity.PicViewPagerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The trial screens, started by class: the list that loads more at its end, the photo feed and the
 * pull-to-refresh board list.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialScreensTest {

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void theListLoadsSixMoreAtItsEnd() throws Exception {
        TestListLoadActivity activity = Robolectric.buildActivity(TestListLoadActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_test);
        assertEquals(8, list.getCount());
        // Selecting row 7, the last of the first 8, reaches the end of the list; the wait then
        // expects 8 + 6 = 14 rows.
        list.setSelection(7);
        waitFor(() -> list.getCount() == 14);
    }

    @Test
    public void thePhotoFeedListsAndOpensItsPictures() throws Exception {
        TestListPicActivity activity = Robolectric.buildActivity(TestListPicActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list_common_card_list)).getRefreshableView();
        // The adapter count includes header and footer views, so data has arrived only once the
        // count exceeds their sum.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // getView builds the first data row just past the headers, and clicking it must start the
        // picture pager. shadowOf reads the intent Robolectric recorded instead of launching the
        // screen.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        assertEquals(PicViewPagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePullToRefreshListShowsTheBoards() throws Exception {
        TestPullToRefreshActivity activity = Robolectric.buildActivity(TestPullToRefreshActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_list_test)).getRefreshableView();
        // the stand-in's five boards (forums.json), 亲子课堂 (194) among them
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
    }
}

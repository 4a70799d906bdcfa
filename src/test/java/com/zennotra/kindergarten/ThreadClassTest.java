/*
 * ThreadClassActivity shows a forum's classes as rows of GridLinearLayout cells.
 * ThreadClassAllActivity lists each board as a title TextView followed by its grid. Tapping a cell
 * opens ThreadClassThreadsActivity with the type, forum and name extras, and its list shows thread
 * subjects and opens the tapped thread. await polls the main looper for up to 20 s, and cells
 * flattens a grid into its cells three per row.
 */
package com.zennotra.kindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.lib.R;
import com.zennotra.kindergarten.ui.GridLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The thread-class screens against the stand-in server's school_thread_classes and the forum's threads.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadClassTest {

    /** Waits until the condition holds, running the main looper meanwhile. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time, long enough for two chained loads.
        long until = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            // Each round runs all posted callbacks, such as those that add the grids once a
            // response arrives.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The condition is checked again after the loop, so a timeout fails with "no answer"
        // instead of passing silently.
        assertTrue("no answer", done.getAsBoolean());
    }

    /** The grid's cells, row by row. */
    private static List<TextView> cells(GridLinearLayout grid) {
        List<TextView> cells = new ArrayList<TextView>();
        // Each grid child is one row of three TextViews found by id; for example, two rows give
        // six cells in row order, empty ones included.
        for (int row = 0; row < grid.getChildCount(); row++) {
            for (int id : new int[] {R.id.grid_ll_1_tv, R.id.grid_ll_2_tv, R.id.grid_ll_3_tv}) {
                cells.add((TextView) grid.getChildAt(row).findViewById(id));
            }
        }
        return cells;
    }

    @Test
    public void classListShowsTheForumsClasses() throws InterruptedException {
        Intent intent = new Intent().putExtra("key_fid", "2").putExtra("key_fav_sub_fid", "21");
        Activity activity = Robolectric.buildActivity(ThreadClassActivity.class, intent).setup().get();
        final ViewGroup container = (ViewGroup) activity.findViewById(R.id.thread_class_ll);
        // Grid rows are added only after the classes arrive.
        await(() -> container.getChildCount() > 0);

        // The title is expected to come from the loaded forum data, since the intent carries no
        // title.
        assertEquals("入园准备", ((TextView) activity.findViewById(R.id.header_common_title)).getText().toString());
        List<String> texts = new ArrayList<String>();
        for (TextView cell : cells((GridLinearLayout) container.getChildAt(0))) {
            texts.add(cell.getText().toString());
        }
        // The first grid row holds the first three classes.
        assertEquals(java.util.Arrays.asList("入园物品", "分离焦虑", "作息调整"), texts);
    }

    @Test
    public void tappingAClassListsItsThreads() throws Exception {
        Activity all = Robolectric.buildActivity(ThreadClassAllActivity.class).setup().get();
        final ViewGroup container = (ViewGroup) all.findViewById(R.id.thread_class_ll);
        await(() -> container.getChildCount() > 0);

        // 育儿交流's second board, 早教启蒙: its first cell
        GridLinearLayout grid = null;
        // A board's title view comes right before its grid, so the grid is taken as the view after
        // the matching title; if no title matches, grid stays null and cells() fails.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView && "早教启蒙".contentEquals(((TextView) child).getText())) {
                grid = (GridLinearLayout) container.getChildAt(i + 1);
            }
        }
        cells(grid).get(0).performClick();
        Intent opened = shadowOf(all).getNextStartedActivity();
        assertEquals(ThreadClassThreadsActivity.class.getName(), opened.getComponent().getClassName());
        // The cell's class id, its forum and its own name travel as string extras.
        assertEquals("4", opened.getStringExtra("key_typeid"));
        assertEquals("12", opened.getStringExtra("key_fid"));
        assertEquals("亲子阅读", opened.getStringExtra("key_name"));

        Activity threads = Robolectric.buildActivity(ThreadClassThreadsActivity.class, opened).setup().get();
        final ListView list = (ListView) threads.findViewById(R.id.thread_class_threads_lv);
        // The adapter is set only after the threads load.
        await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // Items are the subject strings themselves, not thread objects.
        assertEquals("#亲子阅读#每天睡前读一本绘本", list.getAdapter().getItem(0));
        // the row opens the thread it shows
        list.performItemClick(null, 0, 0);
        // openedSubject reads the subject from the Intent that the row started.
        assertEquals("#亲子阅读#每天睡前读一本绘本",
                com.brilemex.child.activity.forum.ForumScreensTest.openedSubject(shadowOf(threads).getNextStartedActivity()));
    }
}

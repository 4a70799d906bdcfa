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
 * The thread-class screens against the stand-in server's school_thread_classes and school_threads.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadClassTest {

    /** Waits until the condition holds, running the main looper meanwhile. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /** The grid's cells, row by row. */
    private static List<TextView> cells(GridLinearLayout grid) {
        List<TextView> cells = new ArrayList<TextView>();
        for (int row = 0; row < grid.getChildCount(); row++) {
            for (int id : new int[] {R.id.grid_ll_1_tv, R.id.grid_ll_2_tv, R.id.grid_ll_3_tv}) {
                cells.add((TextView) grid.getChildAt(row).findViewById(id));
            }
        }
        return cells;
    }

    @Test
    public void classListShowsTheForumsClasses() throws InterruptedException {
        Intent intent = new Intent().putExtra("key_fid", "10").putExtra("key_fav_sub_fid", "11");
        Activity activity = Robolectric.buildActivity(ThreadClassActivity.class, intent).setup().get();
        final ViewGroup container = (ViewGroup) activity.findViewById(R.id.thread_class_ll);
        await(() -> container.getChildCount() > 0);

        assertEquals("入园准备", ((TextView) activity.findViewById(R.id.header_common_title)).getText().toString());
        List<String> texts = new ArrayList<String>();
        for (TextView cell : cells((GridLinearLayout) container.getChildAt(0))) {
            texts.add(cell.getText().toString());
        }
        assertEquals(java.util.Arrays.asList("入园物品", "分离焦虑", "作息调整"), texts);
    }

    @Test
    public void tappingAClassListsItsThreads() throws InterruptedException {
        Activity all = Robolectric.buildActivity(ThreadClassAllActivity.class).setup().get();
        final ViewGroup container = (ViewGroup) all.findViewById(R.id.thread_class_ll);
        await(() -> container.getChildCount() > 0);

        // 育儿交流's second board, 早教: its first cell
        GridLinearLayout grid = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView && "早教".contentEquals(((TextView) child).getText())) {
                grid = (GridLinearLayout) container.getChildAt(i + 1);
            }
        }
        cells(grid).get(0).performClick();
        Intent opened = shadowOf(all).getNextStartedActivity();
        assertEquals(ThreadClassThreadsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("key_typeid"));
        assertEquals("3", opened.getStringExtra("key_fid"));
        assertEquals("亲子阅读", opened.getStringExtra("key_name"));

        Activity threads = Robolectric.buildActivity(ThreadClassThreadsActivity.class, opened).setup().get();
        final ListView list = (ListView) threads.findViewById(R.id.thread_class_threads_lv);
        await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("睡前绘本推荐", list.getAdapter().getItem(0));
        assertEquals("两岁宝宝早教分享", list.getAdapter().getItem(1));
    }
}

package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The newer home page, attached to a plain host, lists the stand-in server's home sections: each
 * top type as a bar followed by its sub types.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageNewFragmentTest {

    @Test
    public void showsTheHomeSectionsFromTheServer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomepageNewFragment()).commitNow();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.homepage_list_lv)).getRefreshableView();
        long until = System.currentTimeMillis() + 10000;
        while (rows(list) < 6 && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(6, rows(list));
        HomepageNewFragment.AppDataAdapterData first = (HomepageNewFragment.AppDataAdapterData) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("儿歌", first.firstItem.getType_name());
        assertEquals(-88, first.firstItem.getShow_type());
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}

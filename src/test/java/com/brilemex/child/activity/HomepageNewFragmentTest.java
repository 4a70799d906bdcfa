package com.brilemex.child.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.lib.R;
import com.zennotra.kindergarten.KidMediaScreensTest;
import com.zennotra.kindergarten.MediaTypeActivity;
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

    @Test
    public void aSubTypeOpensTheListOfItsMedia() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomepageNewFragment()).commitNow();
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.homepage_list_lv)).getRefreshableView();
        long until = System.currentTimeMillis() + 10000;
        while (rows(list) < 6 && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // the row after the bar 儿歌 is its sub type 英文儿歌
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        clickTagged(row, "英文儿歌");
        Intent next = shadowOf(host).getNextStartedActivity();
        Activity types = Robolectric.buildActivity(MediaTypeActivity.class, next).setup().get();
        ListView medias = KidMediaScreensTest.awaitRows(((PullToRefreshListView) types.findViewById(R.id.media_list_lv)).getRefreshableView(), 2);
        assertEquals("小兔子乖乖", ((ResultSchoolMediaInfo.Data) medias.getAdapter().getItem(medias.getHeaderViewsCount())).getName());
    }

    /** Clicks the first view in the tree whose tag is the named link. */
    private static boolean clickTagged(View view, String name) {
        if (view.getTag() instanceof ResultSchoolLinksType.Data && name.equals(((ResultSchoolLinksType.Data) view.getTag()).getType_name())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickTagged(((ViewGroup) view).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}

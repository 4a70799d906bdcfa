/*
 * Signs in a member, opens HomepageActivity and waits for the home list's ten section rows. It
 * then taps rows, grid cells, banners and the search button, checking which screen each started
 * and with which extras. openHome has to run first in every test, because the sign-in must come
 * before the activity is built. list and rows read the inner ListView that the pull-to-refresh
 * wrapper holds. tap and clickTagged build a row with the adapter's getView and click into it.
 * Waiting goes through ShopScreensTest.waitFor, and follow-on screens are built from the intents
 * the home page started.
 */
package com.brilemex.child.activity;

import static com.brilemex.child.activity2.ShopScreensTest.signIn;
import static com.brilemex.child.activity2.ShopScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.brilemex.child.fragment.ForumActivity;
import com.brilemex.child.activity.forum.ForumDetailActivity;
import com.brilemex.child.activity.forum.ForumSearchActivity;
import com.brilemex.child.activity2.ShopScreensTest;
import com.brilemex.child.lib.R;
import com.brilemex.child.mediaplayer.MediaPlayerActivity;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.zennotra.kindergarten.KidMediaScreensTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotra.kindergarten.LinkListTabActivity;
import com.zennotra.kindergarten.LinksActivity;
import com.zennotra.kindergarten.MediaTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The newer home page in its host, HomepageActivity, signed in: the stand-in server's home
 * sections (each top type as a bar followed by its sub types) and function grid, each opening its
 * screen; pull to refresh and a return to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageNewFragmentTest {

    private static ActivityController<HomepageActivity> openHome() throws Exception {
        // Signing in before the activity is built makes the first load run as this member.
        signIn(RuntimeEnvironment.getApplication(), "lily", "123456");
        ActivityController<HomepageActivity> home = Robolectric.buildActivity(HomepageActivity.class).setup();
        // rows gives 0 while no adapter is set yet. The wait therefore survives the moments before
        // the first load and ends at the ten rows the server's sections make.
        waitFor(() -> rows(list(home.get())) == 10);
        return home;
    }

    private static ListView list(HomepageActivity home) {
        // The wrapper's inner ListView is where the adapter, header views and footer views live.
        return ((PullToRefreshListView) home.findViewById(R.id.homepage_list_lv)).getRefreshableView();
    }

    @Test
    public void aSubTypeOpensTheListOfItsMedia() throws Exception {
        HomepageActivity host = openHome().get();
        ListView list = list(host);
        // the row after the bar 儿歌 is its sub type 英文儿歌
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        // A fresh row from getView(…, null, …) has its click listeners set, so the click reaches
        // the home page's handler even though the row is not on screen.
        clickTagged(row, "英文儿歌");
        // The started intent is passed unchanged to MediaTypeActivity, so the next screen sees
        // exactly the extras the home page put in.
        Intent next = shadowOf(host).getNextStartedActivity();
        Activity types = Robolectric.buildActivity(MediaTypeActivity.class, next).setup().get();
        // Waits for at least two media rows of the chosen sub type before reading the first.
        ListView medias = KidMediaScreensTest.awaitRows(((PullToRefreshListView) types.findViewById(R.id.media_list_lv)).getRefreshableView(), 2);
        assertEquals("小兔子乖乖", ((ResultSchoolMediaInfo.Data) medias.getAdapter().getItem(medias.getHeaderViewsCount())).getName());
    }

    /** Clicks the first view in the tree whose tag is the named link. */
    private static boolean clickTagged(View view, String name) {
        // Both the tag's type and its type name must match; any other tag is ignored.
        if (view.getTag() instanceof ResultSchoolLinksType.Data && name.equals(((ResultSchoolLinksType.Data) view.getTag()).getType_name())) {
            // Returns performClick's result, which is true only when a click listener ran. The
            // search stops here either way.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            // Depth-first, in child order, so the first match in layout order is the one clicked.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickTagged(((ViewGroup) view).getChildAt(i), name)) {
                    return true;
                }
            }
        }
        // Nothing in this subtree matched or handled the click.
        return false;
    }

    private static int rows(ListView list) {
        // Only data rows are counted. For example, 12 adapter rows with 1 header and 1 footer give
        // 10.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the view of the given id in the home list's row and answers the screen it opened. */
    private static Intent tap(HomepageActivity home, int row, int id) {
        ListView list = list(home);
        // row counts from the first data row, so the header count is added to get the adapter
        // position.
        View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
        view.findViewById(id).performClick();
        // Null if the tap started nothing, which makes the caller's getComponent throw.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listsTheSectionsAndOpensEachLinkType() throws Exception {
        HomepageActivity home = openHome().get();
        // The first data row holds an AppDataAdapterData whose firstItem is the section's bar.
        HomepageNewFragment.AppDataAdapterData first = (HomepageNewFragment.AppDataAdapterData) list(home).getAdapter().getItem(list(home).getHeaderViewsCount());
        assertEquals("儿歌", first.firstItem.getType_name());
        assertEquals(-88, first.firstItem.getShow_type());

        // 精选's bar (link type 0), then its sub types in pairs: 1 and 2, 3 and 4, 5
        Intent media = tap(home, 6, R.id.homepage_item_layout);
        assertEquals(MediaTypeActivity.class.getName(), media.getComponent().getClassName());
        // The type id arrives as a String extra, so the expected value is the string "11", not a
        // number.
        assertEquals("11", media.getStringExtra("school_media_type_id"));
        Intent web = tap(home, 7, R.id.homepage_links_iv);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(true, web.getStringExtra("url").endsWith("/reading_month.html"));
        Intent links = tap(home, 7, R.id.homepage_links2_iv);
        assertEquals(LinksActivity.class.getName(), links.getComponent().getClassName());
        // Unlike the type id above, this extra is an int, and 0 is what a missing extra would
        // give.
        assertEquals(42, links.getIntExtra("school_links_type_ids", 0));
        Intent thread = tap(home, 8, R.id.homepage_links_iv);
        assertEquals(ForumDetailActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("2", thread.getStringExtra("tid"));
        assertEquals(ForumActivity.class.getName(), tap(home, 8, R.id.homepage_links2_iv).getComponent().getClassName());
        assertEquals(MediaPlayerActivity.class.getName(), tap(home, 9, R.id.homepage_links_iv).getComponent().getClassName());
        // its banners: the forum's ads, each opening its article
        View banners = home.findViewById(R.id.homepage_list_lv);
        // The banner pager gets its adapter only after the ads load, so the wait must come before
        // reading the pages.
        waitFor(() -> ((android.support.v4.view.ViewPager) banners.findViewById(R.id.vp_viewpager_with_dot)).getAdapter() != null);
        // One started screen is expected for each of the three ad pages.
        assertEquals(3, com.brilemex.child.activity.forum.ForumScreensTest.openedByPages(home, banners).size());
        // its title bar's search, in the host's window
        home.findViewById(R.id.header_search_btn).performClick();
        assertEquals(ForumSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the tabs of the link list and answers the name of the first tab's first media. */
    private static String firstTabsFirstMedia(Intent intent) throws Exception {
        FragmentActivity tabs = Robolectric.buildActivity(LinkListTabActivity.class, intent).setup().get();
        // The fragment list stays empty and the first fragment has no view until the pager
        // attaches it, so both conditions are checked before calling getView.
        waitFor(() -> !tabs.getSupportFragmentManager().getFragments().isEmpty() && tabs.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View tab = tabs.getSupportFragmentManager().getFragments().get(0).getView();
        // Waiting for one row is enough, since only the first media is read.
        ListView medias = KidMediaScreensTest.awaitRows(((PullToRefreshListView) tab.findViewById(R.id.media_list_lv)).getRefreshableView(), 1);
        return ((ResultSchoolMediaInfo.Data) medias.getAdapter().getItem(medias.getHeaderViewsCount())).getName();
    }

    @Test
    public void theFunctionGridOpensItsScreens() throws Exception {
        HomepageActivity home = openHome().get();
        // the grid is a page of the header's pager, made once the pager lays out
        waitFor(() -> home.findViewById(R.id.item_gridview) != null && ((GridView) home.findViewById(R.id.item_gridview)).getChildCount() > 2);
        GridView grid = (GridView) home.findViewById(R.id.item_gridview);
        // Each cell click is read right away with getNextStartedActivity, so no earlier intent is
        // left to be mistaken for this one.
        grid.getChildAt(0).performClick();
        Intent learn = shadowOf(home).getNextStartedActivity();
        assertEquals(LinkListTabActivity.class.getName(), learn.getComponent().getClassName());
        // The link type id arrives as an int extra.
        assertEquals(392, learn.getIntExtra("school_links_type_ids", 0));
        assertEquals("认识汉字", firstTabsFirstMedia(learn));
        // 绘本, a list of its sub types as well
        grid.getChildAt(1).performClick();
        assertEquals("小熊找朋友", firstTabsFirstMedia(shadowOf(home).getNextStartedActivity()));
        // 萌宝秀, the first media show kind
        grid.getChildAt(2).performClick();
        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaShowTabActivity.class.getName(), show.getComponent().getClassName());
        // key_typeid chooses the show kind; 4 is the value this server's first kind gives.
        assertEquals(4, show.getIntExtra("key_typeid", 0));
        // 主题分类, the forum's thread classes
        grid.getChildAt(8).performClick();
        assertEquals(com.zennotra.kindergarten.ThreadClassAllActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPullReloadsTheSectionsAndAReturnKeepsThem() throws Exception {
        ActivityController<HomepageActivity> controller = openHome();
        HomepageActivity home = controller.get();
        PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.homepage_list_lv);
        // The current first item is kept by reference. A reload builds new item objects, so the !=
        // comparison below detects the new load.
        Object before = list(home).getAdapter().getItem(list(home).getHeaderViewsCount());
        // A touch gesture on the pull view starts its refresh.
        ShopScreensTest.touch(pull, 400);
        // a new load builds new rows
        waitFor(() -> list(home).getAdapter().getItem(list(home).getHeaderViewsCount()) != before && !pull.isRefreshing());
        assertEquals(10, rows(list(home)));

        // Pausing and resuming acts as leaving the page and coming back. The page must not finish,
        // and it must still hold the same ten rows.
        controller.pause().resume();
        waitFor(() -> !pull.isRefreshing());
        assertFalse(home.isFinishing());
        assertEquals(10, rows(list(home)));
    }
}

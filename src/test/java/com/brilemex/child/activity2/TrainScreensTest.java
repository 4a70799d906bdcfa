/*
 * Robolectric tests for the training screens: the nearby list, a training's detail and its share
 * menu, posting and reading comments, and the photo albums. Screens are built from an intent
 * carrying a Training entity and read their data asynchronously, so each check polls with
 * ShopScreensTest.waitFor before asserting. A screen started by a click is taken from the shadow's
 * next started intent and built in turn, which follows the flow from list to detail to share
 * sheet.
 */
package com.brilemex.child.activity2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.brilemex.child.activity.alert.AlertShareActivity;
import com.brilemex.child.adapter2.TrainListAdapter;
import com.brilemex.child.adapter2.TrainingCommentAdapter;
import com.brilemex.child.adapter2.TrainingPhotoAdapter;
import com.brilemex.child.entity.Training;
import com.brilemex.child.entity.TrainingCourse;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The trainings near the phone, a training's detail and share, its comments and photos against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainScreensTest {

    /**
     * Builds a fresh intent on every call, carrying a Training with uid "2" and a display name.
     * Every screen that needs to know which training to load reads it from this extra.
     */
    private static Intent trainingIntent() {
        Training training = new Training();
        training.setUid("2");
        training.setFullname("快乐英语中心");
        return new Intent().putExtra("training", training);
    }

    @Test
    public void postedCommentIsReadBackInTheCommentList() throws Exception {
        ShopScreensTest.signIn(RuntimeEnvironment.getApplication(), "teacher_wang", "654321");
        final TrainCommentActivity post = Robolectric.buildActivity(TrainCommentActivity.class, trainingIntent()).setup().get();
        ((RatingBar) post.findViewById(R.id.rate)).setRating(4);
        ((EditText) post.findViewById(R.id.edit)).setText("外教发音标准");
        // comment() is called directly with a null view, the way a click handler would call it.
        post.comment(null);
        // The post screen finishes itself after the server accepts the comment, so isFinishing
        // signals that the request completed.
        ShopScreensTest.waitFor(post::isFinishing);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());

        // A second intent for the same uid, so the list reads back the comment posted above.
        TrainCommentListActivity list = Robolectric.buildActivity(TrainCommentListActivity.class, trainingIntent()).setup().get();
        final TrainingCommentAdapter adapter = (TrainingCommentAdapter) ((ListView) list.findViewById(R.id.listview)).getAdapter();
        // Item 0 is expected to be the comment just posted; the nickname comes from the signed-in
        // account, not from anything the test typed.
        ShopScreensTest.waitFor(() -> adapter.getCount() > 0);
        assertEquals("外教发音标准", adapter.getItem(0).getContent());
        assertEquals(4, adapter.getItem(0).getStars());
        assertEquals("王老师", adapter.getItem(0).getNickname());
    }

    @Test
    public void photoListShowsTheAlbumsAndTheFirstAlbumsPhotos() throws Exception {
        Intent intent = trainingIntent();
        ((Training) intent.getSerializableExtra("training")).setUid("1");
        // This test uses uid "1" in place of the helper's uid "2".
        final TrainPhotoListActivity photos = Robolectric.buildActivity(TrainPhotoListActivity.class, intent).setup().get();
        final RadioGroup tabs = (RadioGroup) photos.findViewById(R.id.radio);
        // Album tabs appear only after the album list arrives, so their count is polled first.
        ShopScreensTest.waitFor(() -> tabs.getChildCount() > 0);
        ViewPager pager = (ViewPager) photos.findViewById(R.id.pager);
        // The pager's first child is taken to be the first album's grid, and its photos load
        // separately, so they are polled as well.
        final TrainingPhotoAdapter first = (TrainingPhotoAdapter) ((GridView) pager.getChildAt(0)).getAdapter();
        ShopScreensTest.waitFor(() -> first.getCount() > 0);
        // The pager holds one page per album tab.
        assertEquals(tabs.getChildCount(), pager.getAdapter().getCount());
        assertEquals(true, first.getItem(0).getUrl().endsWith("/static/train/p1.png"));
    }

    @Test
    public void trainListShowsTheNearbyTrainingsAndADetailOpensAndShares() throws Exception {
        // The saved location-permission flag is set before the screen is built, so it is already
        // in place when the screen starts.
        Utilities.saveBooleanToAccountSharedPreferences(RuntimeEnvironment.getApplication(),
                "preference_location_permission_is_allow", true);
        TrainListActivity list = Robolectric.buildActivity(TrainListActivity.class).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        // Waits for exactly two data rows, subtracting both header and footer views from the
        // wrapped adapter's count.
        ShopScreensTest.waitFor(() -> rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        // The list wraps its adapter in a HeaderViewListAdapter, so it is unwrapped to reach the
        // typed items.
        TrainListAdapter adapter = (TrainListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        assertEquals("小天才美术学校", adapter.getItem(0).getFullname());

        // Builds row 0's view directly and clicks it; the row's own listener starts the detail
        // screen.
        adapter.getView(0, null, rows).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(TrainDetailActivity.class.getName(), open.getComponent().getClassName());
        final TrainDetailActivity detail = Robolectric.buildActivity(TrainDetailActivity.class, open).setup().get();
        final View courses = detail.findViewById(R.id.course);
        // The course section becomes visible only once the detail data has loaded.
        ShopScreensTest.waitFor(() -> courses.getVisibility() == View.VISIBLE);
        GridView grid = (GridView) courses.findViewById(R.id.gridview);
        assertEquals("创意绘画", ((TrainingCourse) grid.getAdapter().getItem(0)).getName());

        // the menu's first entry shares; no platform is signed in, so nothing is shared
        detail.onClick(detail.findViewById(R.id.more));
        // The popup is the one the application shadow saw shown most recently.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView()).performItemClick(null, 0, 0);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(AlertShareActivity.class.getName(), share.getComponent().getClassName());
        AlertShareActivity sheet = Robolectric.buildActivity(AlertShareActivity.class, share).setup().get();
        ((GridView) sheet.findViewById(R.id.gv_alert_share)).performItemClick(null, 0, 0);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }
}

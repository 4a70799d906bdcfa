/*
 * Tests that drive the picture-book dubbing, draw-video, media-show, gift, comment and
 * class-recommendation screens under Robolectric, with the data coming from whatever server the
 * API classes reach. Most tests first sign in through RegBusiness and save the account with
 * Utilities, so later requests carry that member. Each screen is built with Robolectric, and the
 * Intent it starts is read from a shadow and fed into the next buildActivity, following the app's
 * own navigation. Network answers arrive on other threads, so every check that depends on them is
 * polled with await, which keeps running main-looper tasks until the condition holds or 20 seconds
 * pass. List positions are counted from getHeaderViewsCount, and rows counts only the data rows.
 */
package com.brilemex.child.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilemex.child.api.API;
import com.brilemex.child.api.APITest;
import com.brilemex.child.business.RegBusiness;
import com.brilemex.child.entity.ResultDrawBooksDetail;
import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.fragment.MediaShowPublishFragment;
import com.brilemex.child.helper.DataResponseCallBack;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Picture-book dubbing and the media show against the stand-in server: the books and a book's
 * dubbings, uploading a dubbing, praising a work, commenting on a dubbing.
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingScreensTest {

    /**
     * The Robolectric application, used as the context for every Intent and string lookup. Its
     * shadow also records activities started from an application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A check that await polls repeatedly. Tests pass lambdas that read views, adapter items or
     * one-element arrays filled by callbacks.
     */
    interface Condition {
        boolean met();
    }

    /**
     * Each pass runs main-looper tasks due within 100 ms of looper time, so posted callbacks and
     * delayed runnables fire, and then tests the condition. It throws AssertionError("no " + what)
     * at the deadline; for example, await("books", ...) fails with "no books".
     */
    private static void await(String what, Condition condition) throws InterruptedException {
        // The deadline is wall-clock time rather than looper time, because network replies come
        // from real threads that idling the looper cannot speed up.
        long until = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.met()) {
                return;
            }
            // This real sleep yields to background threads between passes. Otherwise the loop
            // would spin on the looper alone.
            Thread.sleep(20);
        }
        throw new AssertionError("no " + what);
    }

    /**
     * For example, an adapter count of 4 with one header and one footer gives 2. A list with no
     * adapter yet counts as 0, so the count can be polled before the data arrives.
     */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The layout id names the PullToRefreshListView wrapper, and the rows live in the inner
     * ListView it returns. The id must exist in the activity's views, or the call fails on null.
     */
    private static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** Signs in through the forum API and keeps the account, as the sign-in screen does. */
    private void signIn(String account, String password) throws InterruptedException {
        // A one-element array lets the anonymous callback hand its JSON back to this method. Only
        // onSuccess fills it, so a failed sign-in shows up as "no sign-in" after the timeout.
        final JSONObject[] answer = new JSONObject[1];
        // A plain set-up Activity is enough as the context RegBusiness needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new RegBusiness(activity).doLogin(account, password, new DataResponseCallBack() {
            @Override
            public void onSuccess(JSONObject json) {
                answer[0] = json;
            }

            @Override
            public void onNetworkError(Context context) {
            }

            @Override
            public void onServerError(Context context, JSONObject json) {
            }

            @Override
            public void onApiFailure(Context context) {
            }

            @Override
            public void onApiFailure(Context context, String msg) {
            }
        });
        await("sign-in", () -> answer[0] != null);
        // The account is saved only after success. Screens started later read it as the signed-in
        // member.
        Utilities.saveAccountInfo(activity, answer[0]);
    }

    /**
     * Opens a book's detail screen and waits until at least the given number of dubbings are
     * listed. The check uses ">=" so dubbings uploaded by other tests do not break it.
     */
    private ListView bookDubbings(ResultDrawBooksIndex.DrawBooksData.DrawBooks book, int rows) throws InterruptedException {
        // is_refresh is set so the screen loads its dubbings. Callers may pass a book with only
        // msg_id set.
        Intent intent = new Intent(app, DrawBooksDetailActivity.class).putExtra("item", book).putExtra("is_refresh", true);
        DrawBooksDetailActivity detail = Robolectric.buildActivity(DrawBooksDetailActivity.class, intent).setup().get();
        ListView dubbings = list(detail, R.id.draw_books_detail_listview);
        await(rows + " dubbings", () -> rows(dubbings) >= rows);
        return dubbings;
    }

    /** Draw video 101's page, once its details show. */
    private DrawVideoDetailActivity drawVideoPage() throws InterruptedException {
        DrawVideoDetailActivity video = Robolectric.buildActivity(DrawVideoDetailActivity.class,
                new Intent(app, DrawVideoDetailActivity.class).putExtra("msg_id", 101)).setup().get();
        // The page counts as loaded once number_one_tv has text. The null check keeps the poll
        // from failing while that view cannot be found.
        await("the video's details", () -> {
            TextView first = (TextView) video.findViewById(R.id.number_one_tv);
            return first != null && first.getText().length() > 0;
        });
        return video;
    }

    /** The screen the intent opens, once LoadingImageActivity (where it opens first) has fetched the pictures and gone on. */
    private static Intent pastLoading(Intent next) throws InterruptedException {
        // The class name is compared, not the Intent, so any Intent aimed elsewhere is returned
        // unchanged.
        if (!LoadingImageActivity.class.getName().equals(next.getComponent().getClassName())) {
            return next;
        }
        LoadingImageActivity loading = Robolectric.buildActivity(LoadingImageActivity.class, next).setup().get();
        // peekNextStartedActivity polls without consuming the Intent, so the following
        // getNextStartedActivity still returns it.
        await("the pictures", () -> shadowOf(loading).peekNextStartedActivity() != null);
        return shadowOf(loading).getNextStartedActivity();
    }

    @Test
    public void bookListShowsTheServersBooksAndABookShowsItsDubbings() throws Exception {
        // The two extras select the full list of books, as the list screen reads them.
        Intent intent = new Intent(app, DrawBooksListActivity.class).putExtra("get_personal", "flag_search").putExtra("get_all", 1);
        DrawBooksListActivity activity = Robolectric.buildActivity(DrawBooksListActivity.class, intent).setup().get();
        ListView books = list(activity, R.id.draw_books_story_show_listview);
        // This expects exactly two books. A second request that duplicated rows would fail here.
        await("books", () -> rows(books) == 2);
        // Headers come before the data, so the first book sits at the header count, not at 0.
        int first = books.getHeaderViewsCount();
        assertEquals("好饿的毛毛虫", ((ResultDrawBooksIndex.DrawBooksData.DrawBooks) books.getAdapter().getItem(first)).getBook_name());

        // The row view built by the adapter carries the click listener that starts the detail
        // screen. getNextStartedActivity then consumes that Intent.
        books.getAdapter().getView(first, null, books).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawBooksDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the book object under "item", and the test reuses it to open
        // that screen.
        ResultDrawBooksIndex.DrawBooksData.DrawBooks book = (ResultDrawBooksIndex.DrawBooksData.DrawBooks) next.getSerializableExtra("item");
        ListView dubbings = bookDubbings(book, 1);
        ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing dubbing = (ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing)
                dubbings.getAdapter().getItem(dubbings.getHeaderViewsCount());
        // The book's one dubbing must have the book's msg_id, which is 1.
        assertEquals(1, dubbing.getMsg_id());
    }

    @Test
    public void dubbingABookDubsEachPageWithItsPictureAndTextAndScoresIt() throws Exception {
        // Dubbing needs a signed-in member.
        signIn("lily", "123456");
        Intent intent = new Intent(app, DrawBooksListActivity.class).putExtra("get_personal", "flag_search").putExtra("get_all", 1);
        DrawBooksListActivity activity = Robolectric.buildActivity(DrawBooksListActivity.class, intent).setup().get();
        ListView books = list(activity, R.id.draw_books_story_show_listview);
        await("books", () -> rows(books) == 2);
        books.getAdapter().getView(books.getHeaderViewsCount(), null, books).performClick();
        DrawBooksDetailActivity detail = Robolectric.buildActivity(DrawBooksDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The dub button leads through LoadingImageActivity to the dubbing screen, so pastLoading
        // is applied to the started Intent.
        detail.findViewById(R.id.item_draw_books_dub_tv).performClick();
        Intent next = pastLoading(shadowOf(detail).getNextStartedActivity());
        DrawBooksDubbingActivity dubbing = Robolectric.buildActivity(DrawBooksDubbingActivity.class, next).setup().get();
        TextView text = (TextView) dubbing.findViewById(R.id.draw_books_dubbing_text_tv);
        TextView page = (TextView) dubbing.findViewById(R.id.draw_books_dubbing_page_tv);
        assertEquals("星期一，它吃了一个苹果。", text.getText().toString());
        // For each of the two pages, the loop presses record, advances looper time 6 s, and
        // presses record again to stop. It then waits for the page label, for example "1/2"
        // followed by the formatted score of 0, before pressing next. After the second next the
        // second page's text is still shown, as the assertion below expects.
        for (int i = 1; i <= 2; i++) {
            dubbing.findViewById(R.id.draw_books_dubbing_record_btn).performClick();
            // Recording length follows looper time, so the 6 s here is what later adds up to the
            // 12000 ms sent on.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            dubbing.findViewById(R.id.draw_books_dubbing_record_btn).performClick();
            // A final copy of the expected label is needed because the lambda captures it, while i
            // changes on each pass.
            final String scored = i + "/2" + app.getString(R.string.draw_books_dubbing_score, 0);
            await("page " + i + "'s score", () -> page.getText().toString().equals(scored));
            dubbing.findViewById(R.id.draw_books_dubbing_next_btn).performClick();
        }
        assertEquals("星期二，它吃了两个梨。", text.getText().toString());

        // Finish starts the upload screen, carrying the pages, one score per page and the total
        // recording time.
        dubbing.findViewById(R.id.draw_books_dubbing_finish_btn).performClick();
        Intent upload = shadowOf(dubbing).getNextStartedActivity();
        ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> pages =
                (ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound>) upload.getSerializableExtra("item");
        // The pages keep their order: the first image ends in /1_1.png and the second in /1_2.png.
        assertTrue(pages.get(0).getImage_url().endsWith("/1_1.png") && pages.get(1).getImage_url().endsWith("/1_2.png"));
        // The scores are joined with commas, one per page, so two zero scores give "0,0".
        assertEquals("0,0", upload.getStringExtra("score"));
        // The two 6 s pages give 2 × 6000 = 12000 ms.
        assertEquals("two 6 s pages, in milliseconds", 12000, upload.getIntExtra("time", 0));
    }

    @Test
    public void uploadedDubbingShowsInTheBooksDubbings() throws Exception {
        signIn("teacher_wang", "654321");
        // A 12-byte file with a RIFF/WAVE header is enough to upload. Its exact bytes are compared
        // with what the server returns later.
        File recorded = new File(app.getCacheDir(), "dubbing_test_0.wav");
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[] {'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E'});
        }
        ResultImageSoundData.ImageSoundData.ImageAndSound page = new ResultImageSoundData.ImageSoundData.ImageAndSound();
        page.setImage_url("http://example/1_1.png");
        page.setDubbing_link(recorded.getAbsolutePath());
        ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> pages = new ArrayList<>();
        pages.add(page);
        // The upload goes to book msg_id 2 with a recorded time of 12000 ms.
        Intent intent = new Intent(app, DrawBooksDubbingUploadActivity.class)
                .putExtra("msg_id", 2).putExtra("item", pages).putExtra("time", 12000);
        DrawBooksDubbingUploadActivity upload = Robolectric.buildActivity(DrawBooksDubbingUploadActivity.class, intent).setup().get();
        ((EditText) upload.findViewById(R.id.draw_books_dubbing_upload_child_name_et)).setText("小红");
        ((EditText) upload.findViewById(R.id.draw_books_dubbing_upload_short_desc_et)).setText("小红读绘本");
        upload.findViewById(R.id.draw_books_dubbing_upload_submit_btn).performClick();
        // The screen finishes only after the upload answers, and RESULT_OK confirms that it
        // succeeded.
        await("upload", upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // A book carrying only msg_id 2 is enough to open its dubbings.
        ResultDrawBooksIndex.DrawBooksData.DrawBooks book = new ResultDrawBooksIndex.DrawBooksData.DrawBooks();
        book.setMsg_id(2);
        ListView dubbings = bookDubbings(book, 1);
        // found keeps the dubbing id of the row whose child name matches the one typed above. A
        // value of 0 means no such row.
        int found = 0;
        for (int i = 0; i < rows(dubbings); i++) {
            ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing d = (ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing)
                    dubbings.getAdapter().getItem(dubbings.getHeaderViewsCount() + i);
            if ("小红".equals(d.getChild_name())) {
                found = d.getDubbing_id();
                View row = dubbings.getAdapter().getView(dubbings.getHeaderViewsCount() + i, null, dubbings);
                // A duration of 12000 ms shows as minutes:seconds, "00:12".
                assertEquals("00:12", ((TextView) row.findViewById(R.id.item_draw_books_detail_duration_tv)).getText().toString());
            }
        }
        assertTrue(found > 0);

        // the page plays back what was recorded
        APITest.Got<ResultImageSoundData> sound = new APITest.Got<ResultImageSoundData>() { };
        // The book and dubbing ids select the uploaded dubbing's pages. The result lands in
        // sound.data on success.
        API.getDubbingImageSoundData(1, found, sound);
        await("the dubbing's pages", () -> sound.data != null);
        // The stored link is opened over the network and compared byte for byte with the local
        // file. This proves the upload carried the recording unchanged.
        try (InputStream in = new URL(sound.data.getData().getList().get(0).getDubbing_link()).openStream()) {
            assertArrayEquals(Files.readAllBytes(recorded.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void mediaShowTabListsWorksAndPraisingOneCountsIt() throws Exception {
        signIn("dabao_baba", "abc123");
        // Kind 4 with its title opens the photo media-show tabs.
        Intent intent = new Intent(app, MediaShowTabActivity.class).putExtra("key_typeid", 4).putExtra("title", "宝贝秀");
        MediaShowTabActivity activity = Robolectric.buildActivity(MediaShowTabActivity.class, intent).setup().get();
        // The list exists only once a tab fragment has inflated its view, hence the null check
        // before counting rows.
        await("a tab's works", () -> {
            View view = activity.findViewById(R.id.fragment_media_show_listview);
            return view != null && rows(((PullToRefreshListView) view).getRefreshableView()) > 0;
        });
        ListView works = list(activity, R.id.fragment_media_show_listview);
        int first = works.getHeaderViewsCount();
        ResultMediaShow.Medias work = (ResultMediaShow.Medias) works.getAdapter().getItem(first);
        // The vote count is read before the click so the increment can be checked against it.
        int votes = work.getVote_count();

        View row = works.getAdapter().getView(first, null, works);
        row.findViewById(R.id.item_media_show_praise_tv).performClick();
        // The same Medias object is polled, so the test relies on the adapter updating that item
        // in place when the praise answer arrives.
        await("the praise counted", () -> work.getVote_count() == votes + 1);
        // A fresh row view from the adapter shows the item's current count. The view clicked above
        // may be stale.
        TextView praise = (TextView) works.getAdapter().getView(first, null, works).findViewById(R.id.item_media_show_praise_tv);
        // Prefixing with "" turns the expected count into text for comparison.
        assertEquals("" + (votes + 1), praise.getText().toString());
    }

    @Test
    public void aStoryOnTheLastPageOfStoriesPlaysItself() throws Exception {
        // ten stories told after the stored one: a second and last page of one story
        signIn("dabao_baba", "abc123");
        File voice = new File(app.getCacheDir(), "story.mp3");
        // Any small file can be uploaded as the voice. Three bytes are enough.
        Files.write(voice.toPath(), new byte[] {1, 2, 3});
        for (int i = 0; i < 10; i++) {
            APITest.Got<com.brilemex.child.entity.ResultBase> told = new APITest.Got<com.brilemex.child.entity.ResultBase>() { };
            // Ten story uploads, each awaited before the next, so they are stored in order.
            // Together with the stored story this gives 11, one more than a first page of ten.
            API.uploadMediaShow(1, false, 2, "voice", "睡前故事" + i, "", "大宝", "", "", null, null, voice.getAbsolutePath(), 0, 20, null, 0, told);
            await("story " + i, () -> told.data != null);
        }
        Intent intent = new Intent(app, MediaShowTabActivity.class).putExtra("key_typeid", 2);
        MediaShowTabActivity tabs = Robolectric.buildActivity(MediaShowTabActivity.class, intent).setup().get();
        // The first page holds ten stories.
        await("the first page", () -> tabs.findViewById(R.id.fragment_story_show_listview) != null
                && rows(list(tabs, R.id.fragment_story_show_listview)) == 10);
        PullToRefreshListView pull = (PullToRefreshListView) tabs.findViewById(R.id.fragment_story_show_listview);
        // The pull-up is triggered by calling the listener kept in the library's
        // mOnRefreshListener2 field through reflection, since the gesture is not simulated.
        ReflectionHelpers.<com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>>getField(pull, "mOnRefreshListener2")
                .onPullUpToRefresh(pull);
        ListView stories = pull.getRefreshableView();
        // The second page adds the one remaining story, giving 11 rows.
        await("the last page", () -> rows(stories) == 11);

        // The eleventh data row sits at the header count plus 10.
        int last = stories.getHeaderViewsCount() + 10;
        String title = ((ResultMediaShow.Medias) stories.getAdapter().getItem(last)).getTitle();
        // Clicking with a null view and that position hands the loaded stories to the player. The
        // player's media at index 10 must then carry this row's title.
        stories.performItemClick(null, last, 0);
        assertEquals(title, com.brilemex.child.mediaplayer.MediaApplication.getInstance(app).getMedia(10).getName());
    }

    @Test
    public void photoUploadedToAKindListsUnderThatKindOnly() throws Exception {
        signIn("dabao_baba", "abc123");
        File picture = new File(app.getCacheDir(), "upload_test.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×30 PNG gives the form a real picture file to upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, MediaShowTabActivity.class).putExtra("key_typeid", 4).putExtra("title", "宝贝秀");
        MediaShowTabActivity tabs = Robolectric.buildActivity(MediaShowTabActivity.class, intent).setup().get();
        // The header view appearing means the tab is ready. Clicking it opens the upload form.
        await("the tab", () -> tabs.findViewById(R.id.fragment_media_show_headerview_ll) != null);
        tabs.findViewById(R.id.fragment_media_show_headerview_ll).performClick();
        Intent form = shadowOf(tabs).getNextStartedActivity();
        ImageUploadInMediaShowActivity upload = Robolectric.buildActivity(ImageUploadInMediaShowActivity.class, form).setup().get();
        ((EditText) upload.findViewById(R.id.image_upload_title_et)).setText("我的小汽车");
        upload.findViewById(R.id.item_class_checkbox).performClick();
        // Clicking the image starts a picker. Its answer is delivered straight to the form with
        // receiveResult, naming the picture file under img_path.
        upload.findViewById(R.id.image_upload_image_iv).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("avatar", 4).putExtra("img_path", picture.getAbsolutePath()));
        // The right header button submits the form.
        upload.findViewById(R.id.header_common_right_btn).performClick();
        await("upload", upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // the tabs reload when the form comes back
        shadowOf(tabs).receiveResult(form, Activity.RESULT_OK, null);
        await("the new work", () -> showTitles(tabs).contains("我的小汽车"));
        Intent works = new Intent(app, MediaShowTabActivity.class).putExtra("key_typeid", 3);
        MediaShowTabActivity other = Robolectric.buildActivity(MediaShowTabActivity.class, works).setup().get();
        // The test waits until kind 3 lists something, so the negative check below cannot pass
        // just because nothing has loaded yet.
        await("a tab's works", () -> !showTitles(other).isEmpty());
        assertTrue(!showTitles(other).contains("我的小汽车"));
    }

    @Test
    public void aDrawVideoDubbingListsItsSegmentsWithTheirVoicesAndPraises() throws Exception {
        signIn("lily", "123456");
        ArrayList<ResultImageSoundData.ImageSoundData.ImageAndSound> pages = new ArrayList<>();
        // Two files that differ only in byte 4, so each segment's stored voice can be told apart
        // from the other.
        for (int i = 0; i < 2; i++) {
            File recorded = new File(app.getCacheDir(), "record_test_" + i + ".wav");
            try (FileOutputStream out = new FileOutputStream(recorded)) {
                out.write(new byte[] {'R', 'I', 'F', 'F', (byte) i, 0, 0, 0, 'W', 'A', 'V', 'E'});
            }
            ResultImageSoundData.ImageSoundData.ImageAndSound page = new ResultImageSoundData.ImageSoundData.ImageAndSound();
            page.setDubbing_link(recorded.getAbsolutePath());
            pages.add(page);
        }
        // These extras describe a draw-video upload for video 101: key_typeid 1, two scores joined
        // as "0,0", a total score of 0 and a time of 10.
        Intent intent = new Intent(app, DrawBooksDubbingUploadActivity.class).putExtra("msg_id", 101).putExtra("item", pages)
                .putExtra("time", 10).putExtra("key_typeid", 1).putExtra("score", "0,0").putExtra("total_score", 0);
        DrawBooksDubbingUploadActivity upload = Robolectric.buildActivity(DrawBooksDubbingUploadActivity.class, intent).setup().get();
        ((EditText) upload.findViewById(R.id.draw_books_dubbing_upload_child_name_et)).setText("莉莉");
        ((EditText) upload.findViewById(R.id.draw_books_dubbing_upload_short_desc_et)).setText("莉莉配音");
        upload.findViewById(R.id.draw_books_dubbing_upload_submit_btn).performClick();
        await("upload", upload::isFinishing);
        // The new dubbing's id comes back in the result Intent, inside the key_draw_video_complete
        // object.
        int dubbingId = ((ResultDrawVideoCompleteData) shadowOf(upload).getResultIntent()
                .getSerializableExtra("key_draw_video_complete")).getData().getDubbing_id();

        // the video's page opens a dubbing's page; this one opened for the new dubbing
        DrawVideoDetailActivity video = drawVideoPage();
        video.findViewById(R.id.ll_middle).performClick();
        // ll_middle starts the dubbing page. The test swaps in the new dubbing's id so that page
        // shows this dubbing.
        Intent user = shadowOf(video).getNextStartedActivity().putExtra("draw_video_dubbing_id", "" + dubbingId);
        DrawVideoUserDetailActivity detail = Robolectric.buildActivity(DrawVideoUserDetailActivity.class, user).setup().get();
        RecyclerView segments = (RecyclerView) detail.findViewById(R.id.user_detail_item_recyclerView);
        await("the segments", () -> segments.getAdapter().getItemCount() == 2);
        // The RecyclerView is never laid out here, so a holder is created and bound by hand for
        // position 1, the second segment.
        RecyclerView.ViewHolder row = segments.getAdapter().createViewHolder(segments, segments.getAdapter().getItemViewType(1));
        segments.getAdapter().bindViewHolder(row, 1);
        assertEquals("小猫一会儿捉蜻蜓。", ((TextView) row.itemView.findViewById(R.id.content_tv)).getText().toString());
        // A freshly uploaded dubbing has no praises, so the count shows "0".
        assertEquals("0", ((TextView) detail.findViewById(R.id.good_count_tv)).getText().toString());

        APITest.Got<ResultDrawVideoDetails> info = new APITest.Got<ResultDrawVideoDetails>() { };
        API.getDrawVideoUserVideoInfo(false, "" + dubbingId, info);
        await("the dubbing's info", () -> info.data != null);
        // The second segment's voice link must serve exactly the bytes of the second recorded
        // file.
        try (InputStream in = new URL(info.data.getData().getDetail().get(1).getVoice_link()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(pages.get(1).getDubbing_link()).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aDrawVideoRecordingIsScored() throws Exception {
        DrawVideoDetailActivity video = drawVideoPage();
        // The dubbing button starts the recording screen, with the video's details under
        // key_draw_video_recording_info.
        video.findViewById(R.id.bottom_dubbing_tv).performClick();
        Intent intent = shadowOf(video).getNextStartedActivity();
        ResultDrawVideoDetails details = (ResultDrawVideoDetails) intent.getSerializableExtra("key_draw_video_recording_info");
        // The shadow player has to know a data source before it accepts it. The video link is
        // given a 20000 ms duration so the recording screen can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(details.getData().getVideo_link())),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        DrawVideoRecordingActivity recording = Robolectric.buildActivity(DrawVideoRecordingActivity.class, intent).setup().get();
        // isPrepared is the activity's own flag, set once its player is ready.
        await("the video prepared", () -> recording.isPrepared);
        RecyclerView segments = (RecyclerView) recording.findViewById(R.id.resource_item_recyclerView);
        // Measuring and laying out at 480×800 makes the RecyclerView create holders. Before
        // layout, findViewHolderForAdapterPosition returns null.
        segments.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        segments.layout(0, 0, 480, 800);
        View first = segments.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.record_iv).performClick();
        // the first segment ends at 5 s; its recording then goes through speech to getDubbingScore
        await("the segment's score", () -> first.findViewById(R.id.score_iv).getVisibility() == View.VISIBLE);
        // The recording is scored 0.
        assertEquals("0", ((TextView) first.findViewById(R.id.score_tv)).getText().toString());
    }

    /** The first tab's dubbings of a picture-book media-show kind (33 or 17), once listed. */
    private ListView dubbingShow(int kind) throws InterruptedException {
        Intent intent = new Intent(app, MediaShowTabActivity.class).putExtra("key_typeid", kind);
        MediaShowTabActivity activity = Robolectric.buildActivity(MediaShowTabActivity.class, intent).setup().get();
        await("a tab's dubbings", () -> {
            View view = activity.findViewById(R.id.fragment_media_show_listview);
            return view != null && rows(((PullToRefreshListView) view).getRefreshableView()) > 0;
        });
        return list(activity, R.id.fragment_media_show_listview);
    }

    @Test
    public void drawVideoStoriesListTheDrawVideoDubbings() throws Exception {
        // Every row listed under kind 17 must be marked as a video dubbing.
        ListView dubbings = dubbingShow(17);
        for (int i = 0; i < rows(dubbings); i++) {
            assertEquals(1, ((ResultDrawBooksIndex.DrawBooksData.DrawBooks)
                    dubbings.getAdapter().getItem(dubbings.getHeaderViewsCount() + i)).getIs_video_dubbing());
        }
    }

    @Test
    public void aDrawVideoStoryRowOpensItsVideoAndABookStoryRowItsDubbing() throws Exception {
        ListView videos = dubbingShow(17);
        videos.getAdapter().getView(videos.getHeaderViewsCount(), null, videos).performClick();
        // The row starts the video page from the application context, so the Intent is read from
        // the application's shadow, not the activity's.
        DrawVideoDetailActivity video = Robolectric.buildActivity(DrawVideoDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        await("the video's details and dubbings", () -> {
            TextView first = (TextView) video.findViewById(R.id.number_one_tv);
            return first != null && "小明".equals(first.getText().toString());
        });

        ListView books = dubbingShow(33);
        // A book story row passes its dubbing_id to the screen it opens, as the assertion
        // compares.
        ResultDrawBooksIndex.DrawBooksData.DrawBooks first = (ResultDrawBooksIndex.DrawBooksData.DrawBooks) books.getAdapter().getItem(books.getHeaderViewsCount());
        books.getAdapter().getView(books.getHeaderViewsCount(), null, books).performClick();
        assertEquals(first.getDubbing_id(), shadowOf(app).getNextStartedActivity().getIntExtra("dubbing_id", 0));
    }

    /** The titles the first tab of a media-show kind lists. */
    private List<String> showTitles(MediaShowTabActivity activity) {
        View view = activity.findViewById(R.id.fragment_media_show_listview);
        if (view == null) {
            return new ArrayList<>();
        }
        ListView works = ((PullToRefreshListView) view).getRefreshableView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(works); i++) {
            titles.add(((ResultMediaShow.Medias) works.getAdapter().getItem(works.getHeaderViewsCount() + i)).getTitle());
        }
        return titles;
    }

    @Test
    public void aGiftCountsOnTheDubbingItWasGivenToOncePerMember() throws Exception {
        signIn("teacher_wang", "654321");
        Intent gift = new Intent(app, SendGiftActivity.class).putExtra("msg_id", 1).putExtra("dubbing_id", 1);
        SendGiftActivity first = Robolectric.buildActivity(SendGiftActivity.class, gift).setup().get();
        // The first gift of this kind succeeds and the gift screen finishes.
        first.findViewById(R.id.send_gift_red_five_star_rl).performClick();
        await("the gift sent", first::isFinishing);
        SendGiftActivity again = Robolectric.buildActivity(SendGiftActivity.class, gift).setup().get();
        again.findViewById(R.id.send_gift_red_five_star_rl).performClick();
        // A second gift from the same member to the same dubbing is refused with a toast, and the
        // screen stays open.
        await("the refusal", () -> "您已送过礼，不能重复送礼".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());

        // dubbing 1 shows this gift, not the one given to media-show work 1
        ResultDrawBooksIndex.DrawBooksData.DrawBooks book = new ResultDrawBooksIndex.DrawBooksData.DrawBooks();
        book.setDubbing_id(1);
        // The show screen for dubbing 1 must list exactly one gift. A gift given to media-show
        // work 1 must not appear among them.
        Intent intent = new Intent(app, DrawBooksDubbingShowActivity.class).putExtra("msg_id", 1).putExtra("dubbing_id", 1)
                .putExtra("image_urls", "http://example/1_1.png").putExtra("item_1", book);
        DrawBooksDubbingShowActivity show = Robolectric.buildActivity(DrawBooksDubbingShowActivity.class, intent).setup().get();
        GridLayout gifts = (GridLayout) show.findViewById(R.id.media_show_detail_gl);
        await("the gifts", () -> gifts.getChildCount() > 0);
        assertEquals(1, gifts.getChildCount());
    }

    @Test
    public void aDubbingOpenedFromItsBookShowsTheGiftJustSent() throws Exception {
        signIn("lily", "123456");
        ResultDrawBooksIndex.DrawBooksData.DrawBooks book = new ResultDrawBooksIndex.DrawBooksData.DrawBooks();
        book.setMsg_id(1);
        ListView dubbings = bookDubbings(book, 1);
        // Clicking the dubbing's row goes through LoadingImageActivity, which pastLoading skips.
        dubbings.getAdapter().getView(dubbings.getHeaderViewsCount(), null, dubbings).performClick();
        DrawBooksDubbingShowActivity show = Robolectric.buildActivity(DrawBooksDubbingShowActivity.class,
                pastLoading(shadowOf(app).getNextStartedActivity())).setup().get();
        // The play count gets text only once the dubbing's data has arrived.
        await("the dubbing", () -> ((TextView) show.findViewById(R.id.item_draw_books_detail_play_count_tv)).getText().length() > 0);
        show.findViewById(R.id.item_draw_books_detail_send_gift_tv).performClick();
        Intent gift = shadowOf(show).getNextStartedActivity();
        SendGiftActivity send = Robolectric.buildActivity(SendGiftActivity.class, gift).setup().get();
        send.findViewById(R.id.send_gift_magic_wand_rl).performClick();
        await("the gift sent", send::isFinishing);
        // Returning RESULT_OK for the gift Intent makes the show screen reload its gifts.
        shadowOf(show).receiveResult(gift, Activity.RESULT_OK, null);

        GridLayout gifts = (GridLayout) show.findViewById(R.id.media_show_detail_gl);
        // Any gift row whose content names the giver counts, so the order of gifts does not
        // matter.
        await("the gift shown", () -> {
            for (int i = 0; i < gifts.getChildCount(); i++) {
                if (((TextView) gifts.getChildAt(i).findViewById(R.id.item_comment_info_content_tv)).getText().toString().contains("莉莉妈妈")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void drawVideoDetailShowsItsHotPlacesWhenFewerThanThreeDubbed() throws Exception {
        DrawVideoDetailActivity activity = drawVideoPage();
        // The video page shows the expected name in the top place.
        assertEquals("小明", ((TextView) activity.findViewById(R.id.number_one_tv)).getText().toString());
    }

    @Test
    public void aDrawVideoThatIsGoneSaysSo() throws Exception {
        // msg_id 999 matches no video. The page must show the failure toast and hide its progress
        // bar.
        DrawVideoDetailActivity video = Robolectric.buildActivity(DrawVideoDetailActivity.class,
                new Intent(app, DrawVideoDetailActivity.class).putExtra("msg_id", 999)).setup().get();
        await("the failure is told", () -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, video.findViewById(R.id.my_progressbar).getVisibility());
    }

    @Test
    public void commentOnADubbingShowsTheComment() throws Exception {
        signIn("dabao_baba", "abc123");
        ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing dubbing = new ResultDrawBooksDetail.DrawBooksDetail.DrawBooksDubbing();
        // Only dubbing_id is set, and the book passed as item_1 is empty. Together these are
        // enough to load and post comments.
        dubbing.setDubbing_id(1);
        Intent intent = new Intent(app, DrawBooksDubbingCommentActivity.class)
                .putExtra("item", dubbing).putExtra("item_1", new ResultDrawBooksIndex.DrawBooksData.DrawBooks());
        DrawBooksDubbingCommentActivity activity = Robolectric.buildActivity(DrawBooksDubbingCommentActivity.class, intent).setup().get();
        ListView comments = list(activity, R.id.draw_books_comment_listview);
        await("the first comments", () -> rows(comments) > 0);
        // The count before posting, so exactly one added comment can be checked.
        int before = rows(comments);

        ((EditText) activity.findViewById(R.id.draw_books_comment_et)).setText("读得真好");
        activity.findViewById(R.id.draw_books_comment_submit_btn).performClick();
        await("the new comment", () -> rows(comments) == before + 1);
        boolean found = false;
        // The loop uses |= so it checks every row, not just the last one.
        for (int i = 0; i < rows(comments); i++) {
            found |= "读得真好".equals(((ResultDrawBooksDubbingComment.DrawBooksDubbingComment)
                    comments.getAdapter().getItem(comments.getHeaderViewsCount() + i)).getContent());
        }
        assertTrue(found);
    }

    /** MyMediaShowActivity, once its first lists (视频秀's works among them) answered: a later answer would show under the kind picked. */
    private static MyMediaShowActivity myMediaShow() throws InterruptedException {
        // Dialogs shown earlier are skipped, so only loading dialogs opened by this activity are
        // waited on.
        int shown = ShadowDialog.getShownDialogs().size();
        MyMediaShowActivity mine = Robolectric.buildActivity(MyMediaShowActivity.class).setup().get();
        await("the first lists", () -> {
            List<Dialog> loading = ShadowDialog.getShownDialogs();
            // The activity counts as settled once every loading dialog it opened is dismissed,
            // meaning its first requests have answered.
            return loading.subList(shown, loading.size()).stream().noneMatch(Dialog::isShowing);
        });
        return mine;
    }

    /** The list of MyMediaShowActivity's uploads. */
    private static ListView myShowList(MyMediaShowActivity mine) {
        View root = null;
        // The view comes from the MediaShowPublishFragment instance that holds the list. If there
        // are several, the last one found wins.
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaShowPublishFragment) {
                root = f.getView();
            }
        }
        return ((PullToRefreshListView) root.findViewById(R.id.media_show_listview)).getRefreshableView();
    }

    /** The titles MyMediaShowActivity's uploads list under the kind its radio button picks. */
    private static List<String> myShowTitles(MyMediaShowActivity mine, int kindButton, String expected) throws InterruptedException {
        // The radio button switches kind, and the list then refills from the server.
        mine.findViewById(kindButton).performClick();
        ListView works = myShowList(mine);
        List<String> titles = new ArrayList<>();
        // the list shows the former kind's works until the server answers
        await("my works", () -> {
            // The titles are rebuilt on every pass because rows from the previous kind remain
            // until the answer arrives. The poll ends once the expected title shows.
            titles.clear();
            for (int i = 0; i < rows(works); i++) {
                titles.add(((ResultMediaShow.Medias) works.getAdapter().getItem(works.getHeaderViewsCount() + i)).getTitle());
            }
            return titles.contains(expected);
        });
        return titles;
    }

    @Test
    public void twoPhotosUploadedToBabyShowListUnderItInMyMediaShowOnly() throws Exception {
        signIn("lily", "123456");
        ArrayList<String> pictures = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File picture = new File(app.getCacheDir(), "two_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(picture.getAbsolutePath());
        }
        Intent intent = new Intent(app, MediaShowTabActivity.class).putExtra("key_typeid", 4).putExtra("title", "宝贝秀");
        MediaShowTabActivity tabs = Robolectric.buildActivity(MediaShowTabActivity.class, intent).setup().get();
        await("the tab", () -> tabs.findViewById(R.id.fragment_media_show_headerview_ll) != null);
        tabs.findViewById(R.id.fragment_media_show_headerview_ll).performClick();
        ImageUploadInMediaShowActivity upload = Robolectric.buildActivity(ImageUploadInMediaShowActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        ((EditText) upload.findViewById(R.id.image_upload_title_et)).setText("两张照片");
        upload.findViewById(R.id.item_class_checkbox).performClick();
        upload.findViewById(R.id.image_upload_image_iv).performClick();
        // Two picture paths are passed under img_path, along with the avatar value and the item
        // list the form reads.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("avatar", 5)
                .putStringArrayListExtra("img_path", pictures).putIntegerArrayListExtra("item_list", new ArrayList<>(java.util.Arrays.asList(0, 0))));
        upload.findViewById(R.id.header_common_right_btn).performClick();
        await("upload", upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // my media show: under 宝贝秀 the new work, under 作品秀 only lily's stored 手工作品
        MyMediaShowActivity mine = myMediaShow();
        List<String> baby = myShowTitles(mine, R.id.my_baby_show_rb, "两张照片");
        // The new work is listed only under its own kind, and a stored work of the other kind is
        // not.
        assertTrue(baby.toString(), baby.contains("两张照片") && !baby.contains("手工作品"));
        List<String> works = myShowTitles(mine, R.id.my_works_show_rb, "手工作品");
        assertTrue(works.toString(), works.contains("手工作品") && !works.contains("两张照片"));
    }

    @Test
    public void myDubShowListsMyBookDubbingsAndOnePlays() throws Exception {
        signIn("lily", "123456");
        MyMediaShowActivity mine = myMediaShow();
        // The dub kind is ready once the book's title appears among my works.
        myShowTitles(mine, R.id.my_dub_show_rb, "好饿的毛毛虫");
        ListView works = myShowList(mine);
        int row = works.getHeaderViewsCount();
        // The scan stops at the first row whose dubbing_id is 2.
        while (((ResultMediaShow.Medias) works.getAdapter().getItem(row)).getDubbing_id() != 2) {
            row++;
        }
        View shown = works.getAdapter().getView(row, null, works);
        // That dubbing's stored duration shows as "00:28".
        assertEquals("00:28", ((TextView) shown.findViewById(R.id.item_list_audio_video_collection_long)).getText().toString());
        // Every data source now reports 3000 ms, so the show screen's player can prepare and
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        works.performItemClick(null, row, 0);
        DrawBooksDubbingShowActivity show = Robolectric.buildActivity(DrawBooksDubbingShowActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView play = (TextView) show.findViewById(R.id.draw_books_dubbing_show_play_tv);
        // While playing, the play button shows the pause text.
        await("the dubbing playing", () -> app.getString(R.string.pause).equals(play.getText().toString()));
    }

    @Test
    public void myMediaShowKeepsOneSetOfListsWhenTurned() throws Exception {
        signIn("lily", "123456");
        // recreate rebuilds the activity as a configuration change does. Four fragments must
        // remain, so the rebuild adds no second set.
        MyMediaShowActivity turned = Robolectric.buildActivity(MyMediaShowActivity.class).setup().recreate().get();
        assertEquals(4, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aTeacherRecommendsToTheClassesTicked() throws Exception {
        signIn("teacher_wang", "654321");
        ArrayList<com.zennotra.kindergarten.TabCode> classes = new ArrayList<>();
        // Two classes, with ids 3 and 5, are offered for the recommendation.
        classes.add(new com.zennotra.kindergarten.TabCode(3, "大一班"));
        classes.add(new com.zennotra.kindergarten.TabCode(5, "大二班"));
        Intent intent = new Intent(app, TeacherRecommendShareActivity.class).putExtra("ShareTitle", "好故事")
                .putExtra("ShareUrl", "http://127.0.0.1/story.html").putExtra("key_class_list", classes);
        TeacherRecommendShareActivity share = Robolectric.buildActivity(TeacherRecommendShareActivity.class, intent).setup().get();
        android.view.ViewGroup area = (android.view.ViewGroup) share.findViewById(R.id.teacher_recommend_share_select_class_ll_2);
        // The two class rows sit at children 1 and 2 of the selection area. Ticking both lists
        // their names joined with a comma, in that order.
        area.getChildAt(1).findViewById(R.id.item_class_checkbox).performClick();
        area.getChildAt(2).findViewById(R.id.item_class_checkbox).performClick();
        assertEquals("大一班,大二班", ((TextView) share.findViewById(R.id.teacher_recommend_share_selected_class_tv)).getText().toString());
        // The right header button sends the recommendation, and the screen finishes with RESULT_OK
        // once it is accepted.
        share.findViewById(R.id.header_common_right_btn).performClick();
        await("the recommendation", share::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }
}

/*
 * Signs in, collects one audio through API.handleCollection and waits for the call to end.
 * MineCollectionActivity is then opened, and its audio tab must list that one item by name while
 * the video tab stays empty. MyAudioVideoActivity is opened last, and its single list must show
 * the item too.
 */
package com.brilemex.child.mediaplayer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import com.brilemex.child.AppException;
import com.brilemex.child.activity.MyAudioVideoActivity;
import com.brilemex.child.activity2.ShopScreensTest;
import com.brilemex.child.api.API;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultMediaCollectionList.MediaCollectionInfo;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.lib.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * An audio the member collected is listed by the collection screen's audio tab and by the
 * member's audio and video, read from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MineCollectionActivityTest {

    /**
     * The screens hold pull-to-refresh lists, and the plain ListView inside them carries the
     * adapter.
     */
    private static ListView rows(android.app.Activity activity, int listId) {
        return ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
    }

    /**
     * Counts only data rows, because the adapter's count also includes header and footer views.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void collectedAudioShowsInTheCollections() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShopScreensTest.signIn(context, "lily", "123456");
        // A one-element array lets the anonymous callback raise a flag, since a captured local
        // variable must be effectively final.
        final boolean[] done = new boolean[1];
        // The first argument is the member's utype read from the saved account; of the item
        // fields, only the name 小兔子乖乖 is checked later.
        API.handleCollection(Utilities.getUtypeInSchool(context), 1, 1, "1", "小兔子乖乖", 1,
                "", "", new CallBack<ResultShare>() {
                    @Override
                    public void prepare(String url, AjaxParams params) {
                    }

                    @Override
                    public void success(ResultShare t) {
                    }

                    @Override
                    public void failure(int retCode, AppException e) {
                    }

                    @Override
                    public void end() {
                        // end is the only hook that sets the flag, so the wait proceeds whether
                        // the collection call succeeded or failed.
                        done[0] = true;
                    }
                });
        ShopScreensTest.waitFor(() -> done[0]);

        MineCollectionActivity collection = Robolectric.buildActivity(MineCollectionActivity.class).setup().get();
        final ListView audio = rows(collection, R.id.fragment_collection_audio_listview);
        ShopScreensTest.waitFor(() -> count(audio) == 1);
        // The first item after the headers is the collected media, and its name must match the one
        // sent above.
        MediaCollectionInfo row = (MediaCollectionInfo) audio.getAdapter().getItem(audio.getHeaderViewsCount());
        assertEquals("小兔子乖乖", row.getMedia_name());
        final ListView video = rows(collection, R.id.fragment_collection_video_listview);
        ShopScreensTest.waitFor(() -> count(video) == 0);

        MyAudioVideoActivity mine = Robolectric.buildActivity(MyAudioVideoActivity.class).setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // its list loads 300 ms after resume
        final ListView both = rows(mine, R.id.collection_list_lv);
        ShopScreensTest.waitFor(() -> count(both) == 1);
    }
}

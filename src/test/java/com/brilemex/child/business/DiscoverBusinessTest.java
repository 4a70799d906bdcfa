/*
 * Exercises DiscoverBusiness against the server after signing in: it reads the hot list, likes an
 * article, reads the discover photos and asks for a missing article. Each call's result comes back
 * through an Answer.
 */
package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoverBusinessTest {

    private final Activity activity = Answer.activity();
    private final DiscoverBusiness business = new DiscoverBusiness(activity);

    @Test
    public void hotArticlesAndPictures() throws Exception {
        Answer.signIn(activity, "teacher_wang", "654321");
        Answer hot = new Answer();
        business.getHotList(1, true, hot);
        // The first article's aid is used for the detail and like calls that follow.
        String aid = hot.inf().getJSONArray("list").getJSONObject(0).getString("aid");

        Answer before = new Answer();
        business.getHotDetail(aid, before);
        // The praise count is read before liking, so the check is relative to it rather than to a
        // fixed number.
        int praise = before.inf().getInt("praise");
        Answer liked = new Answer();
        business.doHotLikePost(aid, liked);
        // Waits for the like to succeed before reading the detail again.
        liked.inf();
        Answer after = new Answer();
        business.getHotDetail(aid, after);
        assertEquals(praise + 1, after.inf().getInt("praise"));

        Answer photos = new Answer();
        business.getHomeDisPhoto(photos);
        photos.await();
        // This answer's inf is an array, not an object, so it is read from the raw JSON instead of
        // through inf().
        JSONObject first = photos.json.getJSONArray("inf").getJSONObject(0);
        assertTrue(first.getString("attachment").endsWith(".jpg"));

        Answer missing = new Answer();
        business.getHotDetail("999", missing);
        assertEquals("api", missing.await().path);
        // An unknown aid is refused through onApiFailure, with a message.
        assertEquals("文章不存在", missing.msg);
    }
}

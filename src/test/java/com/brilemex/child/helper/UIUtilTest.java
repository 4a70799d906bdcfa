/*
 * Checks UIUtil's fetch of collected pictures, which asks the server only when a member is signed
 * in and leaves its result in the application cache under cache_image_collection_list. It also
 * checks two newest-first sorts: media messages by send time with nulls dropped, and groups of
 * JSON objects by a date field inside each group.
 */
package com.brilemex.child.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.ResultDailyMsg.DailyContentMsg.ClassContentMsg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIUtilTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void collectedPicturesAreFetchedOnceForTheSignedInMember() throws Exception {
        // the cache outlives a test: an earlier test's signed-in home page may have fetched the list
        ApplicationHolder.getInstance().getACache().remove("cache_image_collection_list");
        UIUtil.judgeAndGetMediaCollectionList(context, 2, 0, false);
        // nobody signed in: nothing asked
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(ApplicationHolder.getInstance().getACache().getAsObject("cache_image_collection_list"));

        // The sign-in reads the server's answer straight from the built URL, with the account JSON
        // and svc code 00001, and then saves it as the current account.
        String r = Utilities.getUrlParams(new JSONObject().put("account", "lily").put("password", "123456"), "00001");
        try (InputStream in = new URL(ConstantCode.BASE_URL + r).openStream()) {
            Utilities.saveAccountInfo(context, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        UIUtil.judgeAndGetMediaCollectionList(context, 2, 0, false);
        // Polls for up to 20 seconds and idles the main looper each round, so the request's
        // callback can store the list.
        long until = System.currentTimeMillis() + 20000;
        while (ApplicationHolder.getInstance().getACache().getAsObject("cache_image_collection_list") == null
                && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(ApplicationHolder.getInstance().getACache().getAsObject("cache_image_collection_list"));
    }

    @Test
    public void ordersNewestFirst() throws Exception {
        ClassContentMsg older = new ClassContentMsg();
        older.setSend_time(100);
        ClassContentMsg newer = new ClassContentMsg();
        newer.setSend_time(200);
        // Given send times 100, null and 200, the result is [200, 100]: the null is dropped and
        // the larger send time comes first.
        List<ClassContentMsg> sorted = UIUtil.formatMediaInfoData(Arrays.asList(older, null, newer));
        assertEquals(Arrays.asList(newer, older), sorted);

        JSONArray groups = new JSONArray()
                .put(new JSONArray().put(new JSONObject().put("dateline", "1700000000")))
                .put(new JSONArray().put(new JSONObject().put("dateline", "1800000000")));
        JSONArray byDate = UIUtil.sortJsonArrayByDate(groups, "dateline");
        assertEquals("1800000000", byDate.getJSONArray(0).getJSONObject(0).getString("dateline"));
    }
}

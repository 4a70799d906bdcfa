/*
 * Covers the sdk helpers: MD5 digests and their agreement with the media package's MD5, Util's
 * string, number and JSON helpers, EmptyChecker, and the ACache held by ApplicationHolder through
 * put, get, timed expiry and clear.
 */
package com.brilemex.child.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.brilemex.child.ApplicationHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void md5GivesTheHexDigest() throws Exception {
        // A well-known digest, checked in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMessageDigest(new byte[0]));
        // the download code's name for the same digest
        assertEquals(MD5.getMD5("http://127.0.0.1/a.mp3"), org.apache.android.media.MD5.getMD5("http://127.0.0.1/a.mp3"));
    }

    @Test
    public void formatsAndCountsText() throws Exception {
        assertEquals("", Util.nullAsNil(null));
        assertEquals("12", Util.nullAsNil(12));
        assertTrue(Util.isNullOrNil(""));
        // getInt trims spaces before parsing, and it yields 0 for text that is not a number.
        assertEquals(25, Util.getInt(" 25 "));
        assertEquals(0, Util.getInt("abc"));
        assertEquals("abc", Util.subString("abcdef", 3));
        // subString cuts to at most the given length and returns shorter input whole.
        assertEquals("ab", Util.subString("ab", 3));
        // Only the two CJK characters count; the Latin letters are skipped.
        assertEquals(2, Util.getChineseCharCount("ab宝宝"));
        // The second argument behaves as a start index: from 0, the distinct characters are a, b
        // and c, which gives 3; from 5, only c remains, which gives 1.
        assertEquals(3, Util.getDifferentCharCount("aaabbc", 0));
        assertEquals(1, Util.getDifferentCharCount("aaabbc", 5));
        JSONObject post = new JSONObject("{\"subject\":\"hi\",\"avatar\":null}");
        assertEquals("hi", Util.jsonObjGetString(post, "subject"));
        // A JSON null and a missing key both come back as "" and not as "null".
        assertEquals("", Util.jsonObjGetString(post, "avatar"));
        assertEquals("", Util.jsonObjGetString(post, "missing"));
    }

    @Test
    public void emptyChecker() {
        assertTrue(EmptyChecker.isEmpty(null));
        assertTrue(EmptyChecker.isEmpty(new ArrayList<String>()));
        assertFalse(EmptyChecker.isEmpty(Arrays.asList("a")));
        assertFalse(EmptyChecker.isEmpty("a"));
    }

    @Test
    public void cacheKeepsValuesUntilTheirTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ACache cache = ApplicationHolder.getInstance().getACache();
        cache.put("list", new ArrayList<String>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), cache.getAsObject("list"));
        // The time of 100 outlives the read that follows right away.
        cache.put("ad", new JSONObject().put("n", 1), 100);
        assertEquals(1, cache.getAsJSONObject("ad").getInt("n"));
        // A time of 0 plus a 5 ms sleep leaves the entry expired, so the read returns null.
        cache.put("gone", "x", 0);
        Thread.sleep(5);
        assertNull(cache.getAsString("gone"));
        // clear removes every entry, including the list stored without a time.
        cache.clear();
        assertNull(cache.getAsObject("list"));
    }
}

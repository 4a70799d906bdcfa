/*
 * Tests the Utilities helpers. These cover the signed-in account and account list in preferences,
 * the JSON cache and its expiry, and the Base64 request parameter with its answer code and
 * message. They also cover time formatting in a fixed zone, month strings and Chinese numerals,
 * cleaning of forum markup and topic tags, credit levels, email checks, and the purchase a media
 * item needs before it plays.
 */
package com.brilemex.child.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.model.RegInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a sign-in answer with res.code 1 and an inf object whose token and nickname derive
     * from the uid, so uid "7" gives token "t7" and nickname "妈妈7".
     */
    private static JSONObject signInAnswer(String uid, String username) throws Exception {
        return new JSONObject().put("res", new JSONObject().put("code", 1).put("msg", "登录成功"))
                .put("inf", new JSONObject().put("uid", uid).put("token", "t" + uid)
                        .put("username", username).put("nickname", "妈妈" + uid).put("utype", 2));
    }

    @Test
    public void keepsAndReadsTheSignedInAccount() throws Exception {
        assertFalse(Utilities.getLoginStatus(context));
        assertTrue(Utilities.getMemberInfoFromSharedPreferences(context).isNull);

        Utilities.saveAccountInfo(context, signInAnswer("7", "lily"));
        assertTrue(Utilities.getLoginStatus(context));
        RegInfo member = Utilities.getMemberInfoFromSharedPreferences(context);
        assertFalse(member.isNull);
        assertEquals("7", member.uid);
        assertEquals("t7", member.token);
        assertEquals("妈妈7", member.nickname);
        assertEquals("lily", new JSONObject(Utilities.getAccountFromSharedPreferences(context)).getString("username"));
        assertEquals(2, Utilities.getUtypeInSchool(context));

        // signing out clears the current uid; the account list stays for switching back
        Utilities.saveStringToAccountSharedPreferences(context, "preferences_current_uid", null);
        assertFalse(Utilities.getLoginStatus(context));
        assertNull(Utilities.getMemberInfoFromSharedPreferences(context).uid);
        // With no current uid, the utype falls back to 1 instead of the saved 2.
        assertEquals(1, Utilities.getUtypeInSchool(context));
    }

    @Test
    public void accountListHoldsEachUidOnce() throws Exception {
        Utilities.saveAccountInfo(context, signInAnswer("7", "lily"));
        Utilities.saveAccountInfo(context, signInAnswer("8", "tom"));
        // The old entry for uid 7 is dropped and the new one appended, so the list holds uids 8
        // then 7, and index 1 carries the new username while the current uid is 7 again.
        Utilities.saveAccountInfo(context, signInAnswer("7", "lily2"));
        JSONArray list = new JSONArray(Utilities.getStringFromAccountSharedPreferences(context, "preferences_account_list"));
        assertEquals(2, list.length());
        assertEquals("lily2", list.getJSONObject(1).getString("username"));
        assertEquals("7", Utilities.getStringFromAccountSharedPreferences(context, "preferences_current_uid"));

        // a cache clean keeps the accounts
        Utilities.saveJsonCacheToSharedPreferences(context, "00075{}", "{\"res\":{}}");
        // cleanSharedPreferences removes cached JSON entries such as the key "00075{}" but leaves
        // the account preferences, so the member stays signed in.
        Utilities.cleanSharedPreferences(context);
        assertNull(Utilities.getStringFromSharedPreferences(context, "00075{}"));
        assertTrue(Utilities.getLoginStatus(context));
    }

    @Test
    public void jsonCacheTimesOut() {
        // A key never saved counts as timed out; saving it stamps a fresh time, so right
        // afterwards it has not timed out.
        assertTrue(Utilities.isJsonCacheTimeOut(context, "k"));
        Utilities.saveJsonCacheToSharedPreferences(context, "k", "{}");
        assertFalse(Utilities.isJsonCacheTimeOut(context, "k"));
        assertEquals("{}", Utilities.getStringFromSharedPreferences(context, "k"));
    }

    @Test
    public void forumRequestsCarryTheActionCodeAndParameters() throws Exception {
        String query = Utilities.getUrlParams(new JSONObject().put("fid", "122"), "00073");
        // The whole request travels in one query parameter r, which is Base64 of a JSON object
        // holding svc, the parameters under p, and a version.
        String r = Uri.parse(ConstantCode.BASE_URL + query).getQueryParameter("r");
        JSONObject request = new JSONObject(new String(Base64.decode(r, Base64.DEFAULT), "UTF-8"));
        assertEquals("00073", request.getString("svc"));
        assertEquals("122", request.getJSONObject("p").getString("fid"));
        assertNotNull(request.getString("version"));
    }

    @Test
    public void readsTheForumAnswerCode() throws Exception {
        JSONObject refused = new JSONObject("{\"res\":{\"code\":0,\"msg\":\"密码错误\"}}");
        assertEquals(0, Utilities.getApiCode(refused));
        assertEquals("密码错误", Utilities.getApiMsg(refused));
        // A JSON object without res gives code -1, and a null answer gives an empty message
        // instead of throwing.
        assertEquals(-1, Utilities.getApiCode(new JSONObject()));
        assertEquals("", Utilities.getApiMsg(null));
    }

    @Test
    public void formatsServerTimesAndDays() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set for the formatters and restored in finally, so other tests keep
        // their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 1480000000 s is 2016-11-24 15:06:40 UTC, 23:06 in Beijing
            assertEquals("2016-11-24 23:06", Utilities.formatTimeStamp("1480000000"));
            assertEquals("", Utilities.formatTimeStamp(""));
            assertEquals("2016-11-24", Utilities.formatTimeStampUtilDay(1480000000L));
            // formatDate accepts either seconds or a string already in yyyy-MM-dd form, which it
            // returns unchanged.
            assertEquals("2016-11-24", Utilities.formatDate("1480000000"));
            assertEquals("2015-12-10", Utilities.formatDate("2015-12-10"));
            assertArrayEquals(new int[]{2016, 11, 24}, Utilities.getDateFromTimestamp("1480000000"));
            assertEquals(8 * 3600, Utilities.getTimeZoneOffset());
            Date date = new Date(1480000000000L);
            assertEquals(11, Utilities.getMonth(date));
            assertEquals(24, Utilities.getDay(date));

            long now = System.currentTimeMillis() / 1000;
            // 30 s back and ten minutes ahead both read as 刚刚. 300 s back gives 5分钟前, three hours
            // gives 3小时前, and two days plus a minute gives 2天前.
            assertEquals("刚刚", Utilities.showDateInfo(now - 30));
            assertEquals("刚刚", Utilities.showDateInfo(now + 600));
            assertEquals("5分钟前", Utilities.showDateInfo(now - 300));
            assertEquals("3小时前", Utilities.showDateInfo(now - 3 * 3600));
            assertEquals("2天前", Utilities.showDateInfo(now - 2 * 24 * 3600 - 60));
            // A timestamp far in the past falls back to the plain yyyy-MM-dd day, and 0 gives
            // null.
            assertEquals("2016-11-24", Utilities.showDateInfo(1480000000L));
            assertNull(Utilities.showDateInfo(0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void monthsAndNumbersForTheCalendarAndAlbums() {
        // the calendar compares these as text with its own zero-padded "yyyy-MM"
        Calendar calendar = Calendar.getInstance();
        String now = Utilities.getNowYearAndMonth();
        assertEquals(String.format("%d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1), now);
        assertTrue(Utilities.getNextMonthAndYear().matches("\\d{4}-\\d{2}"));
        // The next month must sort after the current one as text; this also holds across a year
        // end, since the year comes first.
        assertTrue(Utilities.getNextMonthAndYear().compareTo(now) > 0);

        // Numbers become Chinese numerals: 10 is 十, 12 is 十二 with no leading 一, and 21 is 二十一.
        assertEquals("三", Utilities.getNumUppercase(3));
        assertEquals("十", Utilities.getNumUppercase(10));
        assertEquals("十二", Utilities.getNumUppercase(12));
        assertEquals("二十一", Utilities.getNumUppercase(21));
        assertEquals("01:15", Utilities.formatMinuteSecond(75));
        assertEquals("00:00", Utilities.formatMinuteSecond(0));
    }

    @Test
    public void cleansForumMessages() {
        // Emoticon codes in braces such as {:2_30:} and {:cool:} are removed, and null becomes an
        // empty string.
        assertEquals("宝宝爱吃南瓜", Utilities.forumDataFilterQQCode("宝宝{:2_30:}爱吃南瓜{:cool:}"));
        assertEquals("", Utilities.forumDataFilterQQCode(null));

        // a quote of a post keeps only its own words
        String post = "<div class=\"quote\"><blockquote>lily 的话:&nbsp;旧的</blockquote></div>"
                + "本帖最后由 tom 于 2016-11-24 编辑 <br />送到门口就离开<img src=\"http://h/a.jpg\" />[attach]12[/attach]{:1_2:}";
        // Both formatters drop the quote block, the edited-by line, the <br />, the image tag, the
        // attachment tag and the emoticon code, keeping only the reply's text.
        assertEquals("送到门口就离开", Utilities.formatMessage(post));
        assertEquals("送到门口就离开", Utilities.formatShareMessage(post));
        // Attachment tags are removed whether closed or not, and bold tags are stripped while
        // their text stays.
        assertEquals("看这里", Utilities.formatMessageQuoteNum("看这里[attach]12[/attach]"));
        assertEquals("看这里", Utilities.formatMessageQuoteNum("看[b]这里[/b][attach]1"));
        assertEquals("好f012", Utilities.formatMessagePhiz("好<img src=\"http://h/face/f012.gif\" border=\"0\" />"));

        // A topic is text between two # signs. A body of thirteen characters is too long to match,
        // and an empty body does not match either.
        Matcher matcher = Utilities.getHuatiMatcher("说说#亲子阅读#坚持睡前读绘本");
        assertTrue(matcher.find());
        assertEquals("#亲子阅读#", matcher.group(0));
        assertFalse(Utilities.getHuatiMatcher("#一二三四五六七八九十一二三#").find());
        assertFalse(Utilities.getHuatiMatcher("##").find());
        // getHuatiSubjectInMessage keeps a leading topic plus the text up to the full-width comma,
        // and returns empty when the message does not start with a topic.
        assertEquals("#亲子阅读#坚持睡前读绘本", Utilities.getHuatiSubjectInMessage("#亲子阅读#坚持睡前读绘本，孩子的语言进步很快"));
        assertEquals("", Utilities.getHuatiSubjectInMessage("坚持睡前读绘本#亲子阅读#"));
    }

    @Test
    public void levelsFollowTheRankRules() {
        // Credit thresholds: below 1000 is 白丁, 1000 starts 书童, 499999 is still 太师, and 5000000
        // reaches 圣贤.
        assertEquals("白丁", Utilities.getLevelFromCredit(0));
        assertEquals("白丁", Utilities.getLevelFromCredit(999));
        assertEquals("书童", Utilities.getLevelFromCredit(1000));
        assertEquals("太师", Utilities.getLevelFromCredit(499999));
        assertEquals("圣贤", Utilities.getLevelFromCredit(5000000));

        // Emails need a dotted domain and no spaces; plus signs, dots in the local part and
        // several domain levels are accepted.
        assertTrue(Utilities.checkEmail("lily@example.com"));
        assertTrue(Utilities.checkEmail("li.ly+1@mail.example.com.cn"));
        assertFalse(Utilities.checkEmail("lily@example"));
        assertFalse(Utilities.checkEmail("lily example@a.com"));
        assertFalse(Utilities.checkEmail(""));
    }

    /**
     * Builds a media item from four flags, in order: needs extra pay, already paid singly, VIP
     * resource, VIP member.
     */
    private static ResultSchoolMediaInfo.Data media(int needPay, int paid, int vipRes, int vipMember) {
        ResultSchoolMediaInfo.Data item = new ResultSchoolMediaInfo.Data();
        item.setIs_need_pay_extra(needPay);
        item.setIs_already_pay_single(paid);
        item.setIs_vip_res(vipRes);
        item.setIs_vip_member(vipMember);
        return item;
    }

    @Test
    public void mediaNeedsItsPurchaseThenVip() {
        // judgeMediaCanPlay returns 0 when play is allowed and 1 when a single purchase is still
        // needed. It returns 2 when the item was bought but is a VIP resource for a non-member,
        // and being a VIP member clears a VIP resource.
        assertEquals(0, Utilities.judgeMediaCanPlay(media(0, 0, 0, 0)));
        assertEquals(1, Utilities.judgeMediaCanPlay(media(1, 0, 0, 0)));
        // a single purchase is asked for before VIP
        assertEquals(1, Utilities.judgeMediaCanPlay(media(1, 0, 1, 0)));
        assertEquals(2, Utilities.judgeMediaCanPlay(media(1, 1, 1, 0)));
        assertEquals(0, Utilities.judgeMediaCanPlay(media(0, 0, 1, 1)));
    }
}

package com.brilemex.child.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.brilemex.child.model.RegInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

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
        assertEquals(1, Utilities.getUtypeInSchool(context));
    }

    @Test
    public void accountListHoldsEachUidOnce() throws Exception {
        Utilities.saveAccountInfo(context, signInAnswer("7", "lily"));
        Utilities.saveAccountInfo(context, signInAnswer("8", "tom"));
        Utilities.saveAccountInfo(context, signInAnswer("7", "lily2"));
        JSONArray list = new JSONArray(Utilities.getStringFromAccountSharedPreferences(context, "preferences_account_list"));
        assertEquals(2, list.length());
        assertEquals("lily2", list.getJSONObject(1).getString("username"));
        assertEquals("7", Utilities.getStringFromAccountSharedPreferences(context, "preferences_current_uid"));

        // a cache clean keeps the accounts
        Utilities.saveJsonCacheToSharedPreferences(context, "00075{}", "{\"res\":{}}");
        Utilities.cleanSharedPreferences(context);
        assertNull(Utilities.getStringFromSharedPreferences(context, "00075{}"));
        assertTrue(Utilities.getLoginStatus(context));
    }

    @Test
    public void jsonCacheTimesOut() {
        assertTrue(Utilities.isJsonCacheTimeOut(context, "k"));
        Utilities.saveJsonCacheToSharedPreferences(context, "k", "{}");
        assertFalse(Utilities.isJsonCacheTimeOut(context, "k"));
        assertEquals("{}", Utilities.getStringFromSharedPreferences(context, "k"));
    }

    @Test
    public void forumRequestsCarryTheActionCodeAndParameters() throws Exception {
        String query = Utilities.getUrlParams(new JSONObject().put("fid", "122"), "00073");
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
        assertEquals(-1, Utilities.getApiCode(new JSONObject()));
        assertEquals("", Utilities.getApiMsg(null));
    }
}

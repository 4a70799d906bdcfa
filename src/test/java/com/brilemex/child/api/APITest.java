/*
 * Tests for the API class and a bare BaseAPI that run real requests and record the outcome through
 * Got, a CallBack subclass that keeps the parsed entity, the error code and message, and whether
 * end() ran. Responses are delivered on the main looper, so await idles it until end() is called.
 * Calls that need an account first sign in with a direct HTTP request and store the answer,
 * leaving that account in place for the API calls that follow. The last test feeds CallBack text
 * directly and points BaseAPI at bad endpoints, so each error code can be checked on its own.
 */
package com.brilemex.child.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brilemex.child.AppException;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.Address;
import com.brilemex.child.entity.ResultAddressList;
import com.brilemex.child.entity.ResultAttendancePhotos;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultCreditList;
import com.brilemex.child.entity.ResultExchange;
import com.brilemex.child.entity.ResultGoodsList;
import com.brilemex.child.helper.ConstantCode;
import com.brilemex.child.helper.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * API through BaseAPI and CallBack against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class APITest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keeps what CallBack hands over; the anonymous subclass names the entity. */
    public abstract static class Got<T> extends CallBack<T> {
        /**
         * Set only by success; it stays null when the call fails.
         */
        public T data;
        /**
         * -1 until failure reports an error number, so 0 here means an error the server actually
         * reported.
         */
        int code = -1;
        String msg;
        /**
         * Set by end(); await polls this flag, and every path through CallBack is expected to
         * reach it.
         */
        boolean ended;

        @Override
        public void prepare(String url, AjaxParams params) {
        }

        @Override
        public void success(T t) {
            data = t;
        }

        @Override
        public void failure(int errorNo, AppException e) {
            code = errorNo;
            msg = e.getErrorMessage();
        }

        @Override
        public void end() {
            ended = true;
        }
    }

    /**
     * Idles the main looper every 10 ms so posted callbacks can run, for at most 20 seconds. If
     * end() never ran, it fails with "no answer". It returns the same object so that calls can be
     * chained onto it.
     */
    private static <C extends Got<?>> C await(C got) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (!got.ended && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer", got.ended);
        return got;
    }

    /** Signs in through the forum API's 00001 and keeps the account as the app does. */
    private void signIn(String account, String password) throws Exception {
        String r = Utilities.getUrlParams(new JSONObject().put("account", account).put("password", password), "00001");
        // Sends the signed request as a plain GET built from BASE_URL plus the encoded parameters,
        // without going through BaseAPI, and stores the whole JSON answer as the account.
        HttpURLConnection conn = (HttpURLConnection) new URL(ConstantCode.BASE_URL + r).openConnection();
        try (InputStream in = conn.getInputStream()) {
            Utilities.saveAccountInfo(context, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void listReadIsParsedAndKeptAsText() throws Exception {
        Got<ResultGoodsList> got = new Got<ResultGoodsList>() {};
        // Page 1 with 10 items per page.
        API.getGoodsList(1, 10, got);
        await(got);
        assertEquals(3, got.data.getInf().getShopList().size());
        assertEquals("儿童绘本套装", got.data.getInf().getShopList().get(0).getName());
        // The picture path comes back prefixed with the school web host.
        assertTrue(got.data.getInf().getShopList().get(0).getPic().startsWith(ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/"));
        // CallBack also keeps the raw response text, which still contains the list's key.
        assertTrue(got.getResult().contains("shopList"));
    }

    @Test
    public void addressAddedShowsInTheListAndGoesAgain() throws Exception {
        // not signed in: refused
        Got<ResultAddressList> notSignedIn = new Got<ResultAddressList>() {};
        API.addressList(notSignedIn);
        await(notSignedIn);
        // The refusal arrives through failure with error 0 and the server's message.
        assertEquals(0, notSignedIn.code);
        assertEquals("请先登录", notSignedIn.msg);

        signIn("lily", "123456");
        Got<ResultBase> added = new Got<ResultBase>() {};
        API.addressAdd("张三", "13900000000", "上海", "上海", "浦东新区", "世纪大道100号", added);
        assertNotNull(await(added).data);

        Got<ResultAddressList> list = new Got<ResultAddressList>() {};
        API.addressList(list);
        Address mine = null;
        // Keeps the last address with the name added above. If none matches, mine stays null and
        // the next line throws.
        for (Address a : await(list).data.getInf().getAddress_list()) {
            mine = a.getRealname().equals("张三") ? a : mine;
        }
        // The stored address is province, city, district and street joined by single spaces.
        assertEquals("上海 上海 浦东新区 世纪大道100号", mine.getAddress());

        Got<ResultBase> deleted = new Got<ResultBase>() {};
        API.addressDel(mine.getId(), deleted);
        assertNotNull(await(deleted).data);
        Got<ResultAddressList> after = new Got<ResultAddressList>() {};
        API.addressList(after);
        for (Address a : await(after).data.getInf().getAddress_list()) {
            // No address in the fresh list may still have the deleted id.
            assertTrue(!a.getId().equals(mine.getId()));
        }
    }

    @Test
    public void exchangeSpendsPointsAndIsRefusedWhenTheyRunShort() throws Exception {
        signIn("lily", "123456");
        // lily has 400 points: the 300 book set goes, then the 150 puzzle is refused
        Got<ResultExchange> first = new Got<ResultExchange>() {};
        API.exchange("1", 1, "莉莉妈妈", "13800000001", "北京 幸福路1号", first);
        // A success value of 1 marks an accepted exchange.
        assertEquals(1, await(first).data.getInf().getSuccess());

        Got<ResultExchange> second = new Got<ResultExchange>() {};
        API.exchange("2", 1, "莉莉妈妈", "13800000001", "北京 幸福路1号", second);
        await(second);
        // The refusal leaves data null because success never ran.
        assertNull(second.data);
        assertEquals(0, second.code);
        assertEquals("积分不足", second.msg);

        Got<ResultCreditList> records = new Got<ResultCreditList>() {};
        // A page size this large returns every record in one page, and exactly one record shows
        // that the refused exchange left no record behind.
        API.getExchangeRecord(1, 1000000, records);
        assertEquals(1, await(records).data.getInf().getCreditList().size());
    }

    @Test
    public void uploadedChildPictureShowsInTheAttendanceInfo() throws Exception {
        signIn("lily", "123456");
        File picture = new File(context.getCacheDir(), "child.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Only a few bytes, starting like a PNG header, are written as the upload body.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        Got<ResultBase> uploaded = new Got<ResultBase>() {};
        // The picture is uploaded for child id 1, the same id the attendance info is read for
        // below.
        API.uploadChildImage(1, picture.getPath(), uploaded);
        assertNotNull(await(uploaded).data);

        Got<ResultAttendancePhotos> info = new Got<ResultAttendancePhotos>() {};
        API.getAttendancePhotosInfo(1, info);
        // The avatar path now points into the upload directory under that child's id.
        assertTrue(await(info).data.getData().getChild_avatar().contains("/upload/child_1_"));
    }

    @Test
    public void callBackTellsTheErrorsApart() throws Exception {
        // status form: success 1 succeeds, otherwise its error and message
        Got<ResultBase> status = new Got<ResultBase>() {};
        // onSuccess is fed text directly with no request, and it handles it synchronously, so no
        // await is needed.
        status.onSuccess("{\"status\":{\"success\":1}}");
        assertNotNull(status.data);
        status = new Got<ResultBase>() {};
        // A success of 0 routes the error number and message to failure.
        status.onSuccess("{\"status\":{\"success\":0,\"error\":5,\"msg\":\"过期\"}}");
        assertEquals(5, status.code);
        assertEquals("过期", status.msg);

        // An anonymous subclass, so that the type argument is kept for parsing.
        BaseAPI<ResultBase> api = new BaseAPI<ResultBase>() {};
        Got<ResultBase> page = new Got<ResultBase>() {};
        api.get(ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/about.html", page);
        // An HTML page that is not JSON ends as error 8.
        assertEquals(8, await(page).code);

        Got<ResultBase> missing = new Got<ResultBase>() {};
        api.post(URLs.OpenAPI + "noSuchCall", null, missing);
        // A call name the server does not know ends as error 4.
        assertEquals(4, await(missing).code);

        Got<ResultGoodsList> throwing = new Got<ResultGoodsList>() {
            @Override
            public void success(ResultGoodsList t) {
                // An exception thrown from success is reported as failure 7, and end() still runs,
                // so await returns.
                throw new IllegalStateException("broken screen");
            }
        };
        API.getGoodsList(1, 10, throwing);
        assertEquals(7, await(throwing).code);
    }
}

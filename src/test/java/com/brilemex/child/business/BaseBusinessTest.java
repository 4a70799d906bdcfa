/*
 * Checks that BaseBusiness sends each kind of answer to its own callback: an API refusal carrying
 * a message, a server answer with an error code, an HTTP fault and an unreachable host. Each case
 * records its route in an Answer.
 */
package com.brilemex.child.business;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brilemex.child.helper.ConstantCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseBusinessTest {

    /**
     * A fresh plain Activity for each test instance, used as the business layer's context.
     */
    private final Activity activity = Answer.activity();
    private final BaseBusiness business = new BaseBusiness(activity);

    @Test
    public void answerCodesGoToTheirCallbacks() throws Exception {
        Answer refused = new Answer();
        business.getJsonDataFromApiServer(new JSONObject().put("account", "lily").put("password", "wrong"), "00001", refused);
        // A wrong password is refused through onApiFailure, with the server's message.
        assertEquals("api", refused.await().path);
        assertEquals("用户名或密码错误", refused.msg);

        // an action the server doesn't serve answers res.code -1
        Answer unknown = new Answer();
        business.getJsonDataFromApiServer(new JSONObject(), "00999", unknown);
        assertEquals("server", unknown.await().path);
        assertEquals(-1, unknown.json.getJSONObject("res").getInt("code"));
    }

    @Test
    public void httpFaultsGoToTheirCallbacks() throws Exception {
        // a request the server can't read is answered with HTTP 500
        Answer broken = new Answer();
        // The r parameter is not valid request content, so the server fails, and the HTTP error
        // lands in onServerError.
        business.getDataFromApi(ConstantCode.BASE_URL + "r=bm90IGpzb24", broken);
        assertEquals("server", broken.await().path);

        Answer offline = new Answer();
        // Port 1 on the loopback address refuses the connection, which lands in onNetworkError.
        business.getDataFromApi("http://127.0.0.1:1/mobile.php?r=e30", offline);
        assertEquals("network", offline.await().path);
    }
}

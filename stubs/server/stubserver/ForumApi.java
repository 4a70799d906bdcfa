// Part of the stand-in server (see StubServer): the forum API. A request names its action in svc
// and carries its parameters in p; the answer's res.code is 1 for success and 0 for a refusal,
// with the reason in res.msg; -1 for an action it doesn't serve, and HTTP 500 for a request it
// can't read.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

class ForumApi {

    /**
     * One action: the request's parameters and uploads in, the answer out.
     */
    interface Action extends BiFunction<JSONObject, StubServer.Request, JSONObject> {
    }

    private final Store store;
    private final Map<String, Action> actions = new HashMap<>();

    ForumApi(Store store) {
        this.store = store;
        ForumActions.register(this, store);
    }

    void on(String svc, Action action) {
        actions.put(svc, action);
    }

    StubServer.Response answer(StubServer.Request request) {
        String r = request.get("r");
        if (r == null) {
            return StubServer.Response.json(fail("缺少参数"));
        }
        JSONObject call;
        try {
            call = JSON.parseObject(new String(Base64.getMimeDecoder().decode(r), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // a request that can't be read is a fault of the server's, answered as one
            return StubServer.Response.text(500, "application/json", JSON.toJSONString(answer(-1, "服务器错误")));
        }
        JSONObject p = call.getJSONObject("p");
        Action action = actions.get(call.getString("svc"));
        if (action == null) {
            // an action it doesn't serve is no refusal of the member's: neither 1 nor 0
            return StubServer.Response.json(answer(-1, "未知请求 " + call.getString("svc")));
        }
        return StubServer.Response.json(action.apply(p == null ? new JSONObject() : p, request));
    }

    static JSONObject ok(String msg) {
        return answer(1, msg);
    }

    static JSONObject fail(String msg) {
        return answer(0, msg);
    }

    private static JSONObject answer(int code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("res", res(code, msg));
        return answer;
    }

    private static JSONObject res(int code, String msg) {
        JSONObject res = new JSONObject(true);
        res.put("code", code);
        res.put("msg", msg);
        return res;
    }
}

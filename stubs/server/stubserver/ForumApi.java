// Part of the stand-in server (see StubServer): the forum API. A request names its action in svc
// and carries its parameters in p; the answer's res.code is 1 for success and 0 for a refusal,
// with the reason in res.msg.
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
        JSONObject call = JSON.parseObject(new String(Base64.getMimeDecoder().decode(r), StandardCharsets.UTF_8));
        JSONObject p = call.getJSONObject("p");
        Action action = actions.get(call.getString("svc"));
        if (action == null) {
            return StubServer.Response.json(fail("未知请求 " + call.getString("svc")));
        }
        return StubServer.Response.json(action.apply(p == null ? new JSONObject() : p, request));
    }

    static JSONObject ok(String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("res", res(1, msg));
        return answer;
    }

    static JSONObject fail(String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("res", res(0, msg));
        return answer;
    }

    private static JSONObject res(int code, String msg) {
        JSONObject res = new JSONObject(true);
        res.put("code", code);
        res.put("msg", msg);
        return res;
    }
}

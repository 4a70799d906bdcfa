// Part of the stand-in server (see StubServer): the school open API, one call a path. An answer
// is a ResultBase: res.code 1 for success, or 0 with the reason in res.msg.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

class SchoolApi {

    interface Call extends Function<StubServer.Request, JSONObject> {
    }

    private final Map<String, Call> calls = new HashMap<>();

    SchoolApi(Store store) {
        SchoolCalls.register(this, store);
    }

    void on(String name, Call call) {
        calls.put(name, call);
    }

    StubServer.Response answer(String name, StubServer.Request request) {
        Call call = calls.get(name);
        if (call == null) {
            return StubServer.Response.text(404, "text/plain", "no call " + name);
        }
        // pictures and pages in the tables are written as {host}/...; a record met twice is written
        // out twice, not as a $ref; a VIP item's file is withheld from a member who isn't VIP (none is here: nothing is paid)
        PropertyFilter vip = (o, key, value) -> !("path".equals(key) && o instanceof JSONObject
                && ((JSONObject) o).getIntValue("is_vip_res") == 1 && ((JSONObject) o).getIntValue("is_vip_member") == 0);
        String json = JSON.toJSONString(call.apply(request), vip, SerializerFeature.DisableCircularReferenceDetect);
        return StubServer.Response.text(200, "application/json", json.replace("{host}", System.getProperty(StubServer.HOST_PROPERTY, "")));
    }

    static JSONObject ok(Object data) {
        JSONObject answer = ForumApi.ok("");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    static JSONObject fail(String msg) {
        return ForumApi.fail(msg);
    }
}

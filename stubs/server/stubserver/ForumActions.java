// Part of the stand-in server (see StubServer): the forum API's actions, by action code.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import static stubserver.ForumApi.fail;
import static stubserver.ForumApi.ok;

class ForumActions {

    static void register(ForumApi api, Store store) {
        // 登录: account and password; the answer's inf is the account the app keeps
        api.on("00001", (p, r) -> {
            JSONObject user = store.find("users", "username", p.getString("account"));
            if (user == null || !user.getString("password").equals(p.getString("password"))) {
                return fail("用户名或密码错误");
            }
            return signedIn(user, "登录成功");
        });
        // 临时注册: a new account with a made-up name, signed in at once
        api.on("00102", (p, r) -> {
            JSONObject user = new JSONObject(true);
            user.put("password", UUID.randomUUID().toString().substring(0, 8));
            user.put("gender", "0");
            int uid = store.add("users", "uid", user);
            user.put("username", "linshi_" + uid);
            user.put("nickname", "游客" + uid);
            return signedIn(user, "注册成功");
        });
    }

    /**
     * A sign-in answer: a new token for the user, and the account in inf.
     */
    static JSONObject signedIn(JSONObject user, String msg) {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        JSONObject inf = new JSONObject(true);
        inf.putAll(user);
        inf.remove("password");
        JSONObject answer = ok(msg);
        answer.put("inf", inf);
        return answer;
    }

    /**
     * The user whose uid and token the request carries, or null when they don't match.
     */
    static JSONObject member(Store store, JSONObject p) {
        JSONObject user = store.find("users", "uid", p.getString("uid"));
        if (user == null || user.getString("token") == null || !user.getString("token").equals(p.getString("token"))) {
            return null;
        }
        return user;
    }
}

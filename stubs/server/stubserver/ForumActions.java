// Part of the stand-in server (see StubServer): the forum API's actions, by action code.
// Tables: users, forums (groups and boards), threads, replies, attachments, topics, articles, ads,
// messages, notices, keywords from stubs/server/data; memberships, follows, favorites, likes,
// blacklist, topic_follows, article_replies, reports and feedback are kept while it runs.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.ForumApi.fail;
import static stubserver.ForumApi.ok;

class ForumActions {

    static final int PAGE_SIZE = 10;

    private static final Pattern ATTACH = Pattern.compile("\\[attach](\\d+)\\[/attach]");
    private static final Pattern TOPIC = Pattern.compile("^[#＃][^#＃]{1,12}[#＃]");
    /** a quote, with the author line the app puts first ([size=2][color=..] name time [/color][/size]) */
    private static final Pattern QUOTE = Pattern.compile("(?s)\\[quote]\\s*(\\[size=\\d+]\\[color=[^\\]]*].*?\\[/color]\\[/size])?(.*?)\\[/quote]");
    /** a face code of the app's picker (f000 to f107) outside a BBCode tag (a tag is matched to be kept) */
    private static final Pattern FACE = Pattern.compile("\\[[^\\]]*]|f0[0-9]{2}|f10[0-7]");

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
        registerAccount(api, store);
        registerBoards(api, store);
        registerThreads(api, store);
        registerTopics(api, store);
        registerDiscover(api, store);
        registerMembers(api, store);
    }

    // ---- accounts and profile ----

    private static void registerAccount(ForumApi api, Store store) {
        // 注册 (and the newer form with extra fields): a free account name and e-mail
        ForumApi.Action reg = (p, r) -> {
            String account = p.getString("account");
            String password = p.getString("password");
            if (blank(account) || blank(password)) {
                return fail("用户名和密码不能为空");
            }
            if (password.length() < 6) {
                return fail("密码不能少于6位");
            }
            if (store.find("users", "username", account) != null) {
                return fail("该用户名已被注册");
            }
            if (!blank(p.getString("email")) && store.find("users", "email", p.getString("email")) != null) {
                return fail("该邮箱已被注册");
            }
            JSONObject user = new JSONObject(true);
            user.putAll(p);
            user.remove("account");
            user.remove("ver");
            user.put("username", account);
            user.put("nickname", blank(p.getString("nickname")) ? account : p.getString("nickname"));
            user.put("gender", blank(p.getString("gender")) ? "0" : p.getString("gender"));
            user.put("utype", 1);
            store.add("users", "uid", user);
            return signedIn(user, "注册成功");
        };
        api.on("00002", reg);
        api.on("00142", reg);
        // 检查邮箱是否可用
        api.on("00103", (p, r) -> {
            String email = p.getString("email");
            if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail("邮箱格式不正确");
            }
            return store.find("users", "email", email) != null ? fail("该邮箱已被注册") : ok("邮箱可以使用");
        });
        // 检查昵称是否可用 (a call this project named): not empty, no other member's
        api.on("00104", (p, r) -> {
            String nickname = p.getString("nickname");
            if (blank(nickname)) {
                return fail("昵称不能为空");
            }
            JSONObject me = member(store, p);
            boolean taken = !store.where("users", u -> u != me && nickname.trim().equals(name(u))).isEmpty();
            return taken ? fail("该昵称已被使用") : ok("昵称可以使用");
        });
        // 第三方登录: the stand-in cannot verify a platform's token, so no third-party sign-in
        api.on("00003", (p, r) -> fail("第三方账号验证失败，请使用账号密码登录"));
        // 找回密码
        api.on("00046", (p, r) -> {
            String account = p.getString("account");
            JSONObject user = store.find("users", "username", account);
            if (user == null) {
                user = store.find("users", "email", account);
            }
            // No mail is sent here. The account is only looked up, first by user name and then by
            // e-mail, and the "sent" message is the answer whenever either one matches.
            return user == null ? fail("该账号不存在") : ok("重置密码的邮件已发送到您的注册邮箱");
        });
        // 修改资料: the fields sent, a new password (op password) or an uploaded avatar
        api.on("00004", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            if ("password".equals(p.getString("op"))) {
                if (!me.getString("password").equals(p.getString("oldpassword"))) {
                    return fail("原密码不正确");
                }
                String pw = p.getString("newpassword");
                if (blank(pw) || pw.length() < 6) {
                    return fail("新密码不能少于6位");
                }
                if (!pw.equals(p.getString("newpassword2"))) {
                    return fail("两次输入的新密码不一致");
                }
                me.put("password", pw);
                return ok("密码修改成功");
            }
            // The uploaded file is not read or kept here. The member only gets an avatar address
            // built from uid and the current second (uid 7 gives .../7_<now>.jpg), so uploads a
            // second or more apart get different addresses.
            if (r.files.containsKey("File")) {
                me.put("avatar", host() + "/uc_server/data/avatar/" + me.getString("uid") + "_" + now() + ".jpg");
            }
            for (String key : p.keySet()) {
                if (!key.equals("uid") && !key.equals("token") && !key.equals("ver") && !key.equals("op")) {
                    me.put(key, p.get(key));
                }
            }
            if (p.containsKey("birthyear")) {
                me.put("birthdate", String.format("%s-%02d-%02d", p.get("birthyear"), p.getIntValue("birthmonth"), p.getIntValue("birthday")));
            }
            if (p.containsKey("residecity")) {
                me.put("city", p.getString("residecity"));
            }
            SchoolCalls.taskDone(store, me, 1);
            return answer("修改成功", userOut(store, me, me));
        });
        // 意见反馈
        api.on("00043", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            if (blank(p.getString("content"))) {
                return fail("反馈内容不能为空");
            }
            JSONObject fb = new JSONObject(true);
            fb.put("uid", me.get("uid"));
            fb.put("type", p.getString("type"));
            fb.put("content", p.getString("content"));
            fb.put("score", p.getString("score"));
            fb.put("dateline", now());
            store.add("feedback", "id", fb);
            return ok("感谢您的反馈");
        });
        // 隐私设置: read, or store with op update
        api.on("00056", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String[] keys = {"showtheme", "showreply", "showfind"};
            if ("update".equals(p.getString("op"))) {
                for (String k : keys) {
                    me.put(k, p.getString(k));
                }
            }
            JSONObject inf = new JSONObject(true);
            for (String k : keys) {
                inf.put(k, me.getString(k) == null ? "1" : me.getString(k));
            }
            return answer("update".equals(p.getString("op")) ? "修改成功" : "", inf);
        });
        // 每日登录提醒
        api.on("00141", (p, r) -> {
            JSONObject me = member(store, p);
            return me == null ? notSignedIn() : answer("", new JSONObject());
        });
    }

    // ---- boards ----

    private static void registerBoards(ForumApi api, Store store) {
        // 论坛首页: groups (guide) and boards (posts, each with its latest threads); type
        // recommend lists the recommended boards
        api.on("00008", (p, r) -> {
            JSONObject me = member(store, p);
            JSONObject inf = new JSONObject(true);
            if ("recommend".equals(p.getString("type"))) {
                JSONArray posts = new JSONArray();
                for (JSONObject f : store.where("forums", f -> "forum".equals(f.getString("type")) && f.getIntValue("recommend") == 1)) {
                    posts.add(forumOut(store, f, me));
                }
                inf.put("posts", posts);
                return answer("", inf);
            }
            String fid = p.getString("fid");
            JSONArray guide = new JSONArray();
            for (JSONObject g : store.where("forums", f -> "group".equals(f.getString("type")))) {
                JSONObject o = new JSONObject(true);
                o.put("fid", g.getString("fid"));
                o.put("name", g.getString("name"));
                guide.add(o);
            }
            JSONArray posts = new JSONArray();
            for (JSONObject f : store.where("forums", f -> "forum".equals(f.getString("type"))
                    && (blank(fid) || "0".equals(fid) || fid.equals(f.getString("fid")) || fid.equals(f.getString("fup"))))) {
                posts.add(boardOut(store, f, me));
            }
            inf.put("guide", guide);
            inf.put("posts", posts);
            return answer("", inf);
        });
        // 更多版块: each group with its boards and whether the member has joined them
        api.on("00006", (p, r) -> {
            JSONObject me = member(store, p);
            JSONArray inf = new JSONArray();
            for (JSONObject g : store.where("forums", f -> "group".equals(f.getString("type")))) {
                JSONObject o = new JSONObject(true);
                o.put("fid", g.getString("fid"));
                o.put("name", g.getString("name"));
                JSONArray forums = new JSONArray();
                for (JSONObject f : store.where("forums", f -> g.getString("fid").equals(f.getString("fup")))) {
                    forums.add(forumOut(store, f, me));
                }
                o.put("forums", forums);
                inf.add(o);
            }
            return answer("", inf);
        });
        // 添加版块 (a list of fids) and 加入/退出版块 (op del)
        api.on("00007", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONArray fids = p.getJSONArray("fids");
            if (fids == null || fids.isEmpty()) {
                return fail("请选择版块");
            }
            for (Object fid : fids) {
                join(store, me, String.valueOf(fid));
            }
            return answer("添加成功", new JSONArray());
        });
        api.on("00019", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONObject forum = store.find("forums", "fid", p.getString("fid"));
            if (forum == null || !"forum".equals(forum.getString("type"))) {
                return fail("版块不存在");
            }
            if ("del".equals(p.getString("op"))) {
                store.remove("memberships", m -> m.getString("uid").equals(me.getString("uid")) && m.getString("fid").equals(forum.getString("fid")));
                return ok("已退出版块");
            }
            join(store, me, forum.getString("fid"));
            return ok("已加入版块");
        });
        // 版块帖子列表: the board and a page of its threads (filter lastpost, dateline, digest, heats)
        api.on("00018", (p, r) -> {
            JSONObject me = member(store, p);
            JSONObject forum = store.find("forums", "fid", p.getString("fid"));
            if (forum == null) {
                return fail("版块不存在");
            }
            String filter = p.getString("filter");
            List<JSONObject> all = threadsWhere(store, t -> forum.getString("fid").equals(t.getString("fid"))
                    && (!"digest".equals(filter) || t.getIntValue("digest") == 1), filter);
            JSONObject inf = new JSONObject(true);
            inf.put("forum", forumOut(store, forum, me));
            inf.put("threadlist", threadsOut(store, Store.page(all, page(p), PAGE_SIZE), me));
            return answer("", inf);
        });
        // 版块成员
        api.on("00020", (p, r) -> {
            JSONObject me = member(store, p);
            String fid = p.getString("fid");
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject m : store.where("memberships", m -> m.getString("fid").equals(fid))) {
                JSONObject u = store.find("users", "uid", m.getString("uid"));
                if (u != null) {
                    users.add(u);
                }
            }
            return answer("", usersOut(store, Store.page(users, page(p), PAGE_SIZE), me));
        });
        // 论坛图库: the pictures of a board's threads
        api.on("00029", (p, r) -> {
            JSONObject me = member(store, p);
            String fid = p.getString("fid");
            JSONArray inf = new JSONArray();
            for (JSONObject a : store.where("attachments", a -> {
                JSONObject t = store.find("threads", "tid", a.getString("tid"));
                return t != null && (blank(fid) || "0".equals(fid) || fid.equals(t.getString("fid")));
            })) {
                JSONObject o = new JSONObject(true);
                o.put("aid", a.getString("aid"));
                o.put("tid", a.getString("tid"));
                o.put("attachment", pic(a.getString("attachment")));
                o.put("praise", a.getString("praise") == null ? "0" : a.getString("praise"));
                o.put("user", userBrief(store.find("users", "uid", a.getString("uid"))));
                inf.add(o);
            }
            return answer("", inf);
        });
        // 图片操作: praise or collection of one picture
        api.on("00060", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONObject a = store.find("attachments", "aid", p.getString("aid"));
            if (a == null) {
                return fail("图片不存在");
            }
            if ("praise".equals(p.getString("op"))) {
                a.put("praise", a.getIntValue("praise") + 1);
                return ok("点赞成功");
            }
            return addFavorite(store, me, a.getString("aid"), "pic");
        });
        // 论坛广告
        api.on("00009", (p, r) -> {
            JSONArray ads = new JSONArray();
            for (Object o : store.table("ads")) {
                JSONObject ad = new JSONObject(true);
                ad.putAll((JSONObject) o);
                ad.put("pic", pic(ad.getString("pic")));
                // as the hot pane's entries: its title, its picture, the article a tap opens (aid)
                ad.put("hot_title", ad.getString("title"));
                JSONArray urls = new JSONArray();
                urls.add(ad.getString("pic"));
                ad.put("attachments", urls);
                ads.add(ad);
            }
            JSONObject inf = new JSONObject(true);
            inf.put("ads", ads);
            return answer("", inf);
        });
        // 搜索热门关键字
        api.on("00058", (p, r) -> {
            JSONArray inf = new JSONArray();
            for (Object o : store.table("keywords")) {
                inf.add(((JSONObject) o).getString("keyword"));
            }
            return answer("", inf);
        });
        // 表情
        api.on("00040", (p, r) -> answer("", new JSONArray()));
    }

    // ---- threads and replies ----

    private static void registerThreads(ForumApi api, Store store) {
        // 发帖: a board, a subject and a message; [attach]aid[/attach] links uploaded pictures
        api.on("00037", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONObject forum = store.find("forums", "fid", p.getString("fid"));
            if (forum == null || !"forum".equals(forum.getString("type"))) {
                return fail("请选择版块");
            }
            if (blank(p.getString("subject")) || blank(p.getString("message"))) {
                return fail("标题和内容不能为空");
            }
            JSONObject t = new JSONObject(true);
            t.put("fid", forum.getIntValue("fid"));
            t.put("authorid", me.getIntValue("uid"));
            t.put("subject", p.getString("subject"));
            t.put("message", p.getString("message"));
            t.put("dateline", now());
            t.put("views", 0);
            t.put("digest", 0);
            Matcher m = TOPIC.matcher(p.getString("subject"));
            JSONObject topic = m.find() ? store.find("topics", "subject", m.group()) : null;
            t.put("hid", topic == null ? 0 : topic.getIntValue("id"));
            int tid = store.add("threads", "tid", t);
            linkAttachments(store, p.getString("message"), tid);
            SchoolCalls.taskDone(store, me, 3);
            JSONObject inf = new JSONObject(true);
            inf.put("tid", String.valueOf(tid));
            inf.put("fid", forum.getString("fid"));
            return answer("发帖成功", inf);
        });
        // 回帖: refused without content, and (with no message) when the author has blocked the member
        api.on("00036", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONObject t = store.find("threads", "tid", p.getString("tid"));
            if (t == null) {
                return fail("帖子不存在或已被删除");
            }
            if (blank(p.getString("message"))) {
                return fail("回复内容不能为空");
            }
            if (blocked(store, t.getString("authorid"), me.getString("uid"))) {
                return fail("");
            }
            JSONObject reply = new JSONObject(true);
            reply.put("tid", t.getIntValue("tid"));
            reply.put("authorid", me.getIntValue("uid"));
            reply.put("message", p.getString("message"));
            reply.put("dateline", now());
            int pid = store.add("replies", "pid", reply);
            linkAttachments(store, p.getString("message"), t.getIntValue("tid"));
            if (!t.getString("authorid").equals(me.getString("uid"))) {
                notify(store, t.getString("authorid"), me, "post",
                        name(me) + " 回复了您的帖子 " + t.getString("subject"), t.getString("tid"));
            }
            JSONObject inf = new JSONObject(true);
            inf.put("tid", t.getString("tid"));
            inf.put("pid", String.valueOf(pid));
            return answer("回复成功", inf);
        });
        // 帖子详情: the thread and a page of its posts (the thread's own message is floor 1);
        // sort author keeps the author's posts, desc turns the order round, pic keeps those with pictures
        api.on("00135", (p, r) -> {
            JSONObject me = member(store, p);
            JSONObject t = store.find("threads", "tid", p.getString("tid"));
            if (t == null) {
                return fail("帖子不存在或已被删除");
            }
            t.put("views", t.getIntValue("views") + 1);
            List<JSONObject> posts = new ArrayList<>();
            JSONObject first = new JSONObject(true);
            first.put("pid", "0");
            first.put("authorid", t.get("authorid"));
            first.put("message", t.getString("message"));
            first.put("dateline", t.get("dateline"));
            posts.add(first);
            posts.addAll(store.where("replies", x -> x.getString("tid").equals(t.getString("tid"))));
            List<JSONObject> shown = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                JSONObject x = posts.get(i);
                JSONObject author = store.find("users", "uid", x.getString("authorid"));
                JSONObject o = new JSONObject(true);
                o.put("pid", x.getString("pid"));
                o.put("tid", t.getString("tid"));
                o.put("fid", t.getString("fid"));
                o.put("subject", i == 0 ? t.getString("subject") : "");
                o.put("message", rendered(store, x.getString("message")));
                o.put("dateline", x.getString("dateline"));
                o.put("position", String.valueOf(i + 1));
                o.put("authorid", x.getString("authorid"));
                o.putAll(userBrief(author));
                o.remove("uid");
                String sort = p.getString("sort");
                if ("author".equals(sort) && !x.getString("authorid").equals(t.getString("authorid"))
                        || "pic".equals(sort) && !ATTACH.matcher(x.getString("message")).find()) {
                    continue;
                }
                shown.add(o);
            }
            if ("desc".equals(p.getString("sort"))) {
                shown.sort(Comparator.comparing((JSONObject o) -> o.getIntValue("position")).reversed());
            }
            JSONObject thread = threadOut(store, t, me);
            thread.put("maxpage", Math.max(1, (shown.size() + PAGE_SIZE - 1) / PAGE_SIZE));
            thread.put("praisecount", thread.getString("praise"));
            thread.put("shareurl", host() + "/forum.php?mod=viewthread&tid=" + t.getString("tid"));
            JSONObject inf = new JSONObject(true);
            inf.put("thread", thread);
            inf.put("postlist", Store.page(shown, page(p), PAGE_SIZE));
            return answer("", inf);
        });
        // 赞 (op del takes it back); a thread of the forum or (type article) a hot article
        api.on("00038", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String type = blank(p.getString("type")) ? "thread" : p.getString("type");
            JSONObject target = "article".equals(type) ? store.find("articles", "aid", p.getString("tid"))
                    : store.find("threads", "tid", p.getString("tid"));
            if (target == null) {
                return fail("帖子不存在或已被删除");
            }
            Predicate<JSONObject> mine = l -> l.getString("uid").equals(me.getString("uid"))
                    && l.getString("tid").equals(p.getString("tid")) && l.getString("type").equals(type);
            if ("del".equals(p.getString("op"))) {
                store.remove("likes", mine);
                return answer("已取消赞", new JSONArray());
            }
            if (!store.where("likes", mine).isEmpty()) {
                JSONArray inf = new JSONArray();
                inf.add(p.getString("tid"));
                return answer("您已经赞过了", inf);
            }
            JSONObject like = new JSONObject(true);
            like.put("uid", me.getIntValue("uid"));
            like.put("tid", p.getString("tid"));
            like.put("type", type);
            like.put("touid", "article".equals(type) ? "0" : target.getString("authorid"));
            like.put("dateline", now());
            store.add("likes", "id", like);
            return answer("点赞成功", new JSONArray());
        });
        // 收藏 (id and type) and 删除收藏 (favid, op del)
        api.on("00039", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            if ("del".equals(p.getString("op"))) {
                boolean gone = store.remove("favorites", f -> f.getString("favid").equals(p.getString("favid"))
                        && f.getString("uid").equals(me.getString("uid")));
                return gone ? ok("已取消收藏") : fail("收藏不存在");
            }
            String type = blank(p.getString("type")) ? "tid" : p.getString("type");
            if ("article".equals(type) ? store.find("articles", "aid", p.getString("id")) == null
                    : store.find("threads", "tid", p.getString("id")) == null) {
                return fail("帖子不存在或已被删除");
            }
            return addFavorite(store, me, p.getString("id"), "article".equals(type) ? "aid" : "tid");
        });
        // 举报 a member (rtype user) or a thread (rtype post)
        api.on("00016", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            if (blank(p.getString("message"))) {
                return fail("举报理由不能为空");
            }
            JSONObject report = new JSONObject(true);
            report.putAll(p);
            report.remove("token");
            report.put("dateline", now());
            store.add("reports", "id", report);
            return ok("举报成功，我们会尽快处理");
        });
        // 搜索帖子
        api.on("00047", (p, r) -> {
            JSONObject me = member(store, p);
            String keyword = p.getString("keyword");
            if (blank(keyword)) {
                return fail("请输入关键字");
            }
            List<JSONObject> all = threadsWhere(store, t -> t.getString("subject").contains(keyword)
                    || t.getString("message").contains(keyword), "dateline");
            return answer("", threadsOut(store, Store.page(all, page(p), PAGE_SIZE), me));
        });
        // 热帖 (00070), 最新帖 (00071) and 话题帖 (00074)
        api.on("00070", (p, r) -> threadPage(store, p, t -> true, "heats"));
        api.on("00071", (p, r) -> threadPage(store, p, t -> true, "dateline"));
        api.on("00074", (p, r) -> threadPage(store, p, t -> t.getIntValue("hid") > 0, "dateline"));
        // 上传图片 (operation upload): a picture in Filedata becomes an attachment of the member
        api.on("10000", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            if (!r.files.containsKey("Filedata") || r.files.get("Filedata").length == 0) {
                return fail("请选择图片");
            }
            JSONObject a = new JSONObject(true);
            a.put("uid", me.getIntValue("uid"));
            a.put("tid", 0);
            a.put("isimage", 1);
            a.put("dateline", now());
            a.put("praise", 0);
            // The bytes in Filedata are not stored here. The attachment only gets a path, set
            // after add because the path needs the aid that add returns: uid 5 uploading as aid 12
            // gives mobile/5/12.jpg.
            int aid = store.add("attachments", "aid", a);
            a.put("attachment", "mobile/" + me.getString("uid") + "/" + aid + ".jpg");
            JSONObject inf = new JSONObject(true);
            inf.put("aid", String.valueOf(aid));
            inf.put("attachment", pic(a.getString("attachment")));
            return answer("上传成功", inf);
        });
    }

    // ---- topics ----

    private static void registerTopics(ForumApi api, Store store) {
        // 话题是否存在: succeed 1 when there is no such topic yet
        api.on("00180", (p, r) -> {
            JSONObject topic = store.find("topics", "subject", p.getString("subject"));
            JSONObject inf = new JSONObject(true);
            inf.put("succeed", topic == null ? "1" : "0");
            if (topic != null) {
                inf.put("hid", topic.getString("id"));
            }
            return answer("", inf);
        });
        // 新建或修改话题 (hid): subject, picture and an introduction of ten characters or more
        api.on("00178", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String subject = p.getString("subject");
            if (blank(subject) || !TOPIC.matcher(subject).matches()) {
                return fail("话题格式不正确");
            }
            if (blank(p.getString("about")) || p.getString("about").length() < 10 || blank(p.getString("aid"))) {
                return fail("请完善话题简介和相关logo,简介不少于十字节");
            }
            JSONObject a = store.find("attachments", "aid", p.getString("aid"));
            JSONObject topic = blank(p.getString("hid")) ? store.find("topics", "subject", subject)
                    : store.find("topics", "id", p.getString("hid"));
            if (topic == null) {
                topic = new JSONObject(true);
                topic.put("uid", me.getIntValue("uid"));
                topic.put("tid", 0);
                topic.put("status", "1");
                topic.put("dateline", now());
                store.add("topics", "id", topic);
            } else if (!topic.getString("uid").equals(me.getString("uid"))) {
                return fail("只有话题创建者可以修改话题");
            }
            topic.put("subject", subject);
            topic.put("about", p.getString("about"));
            topic.put("icon", a == null ? "" : a.getString("attachment"));
            JSONObject inf = new JSONObject(true);
            inf.put("hid", topic.getString("id"));
            return answer("保存成功", inf);
        });
        // 话题帖子: the topic and a page of its threads (orderby heats or dateline)
        api.on("00109", (p, r) -> {
            JSONObject me = member(store, p);
            JSONObject topic = store.find("topics", "id", p.getString("hid"));
            if (topic == null) {
                return fail("话题不存在");
            }
            List<JSONObject> all = threadsWhere(store, t -> topic.getString("id").equals(t.getString("hid")),
                    blank(p.getString("orderby")) ? "dateline" : p.getString("orderby"));
            JSONObject huati = new JSONObject(true);
            for (String k : new String[] {"id", "status", "subject", "about", "tid", "dateline", "uid"}) {
                huati.put(k, topic.getString(k));
            }
            huati.put("icon", pic(topic.getString("icon")));
            huati.put("sum", String.valueOf(all.size()));
            huati.put("is_guan", me != null && followsTopic(store, me, topic) ? "1" : "0");
            JSONObject inf = new JSONObject(true);
            inf.put("huati", huati);
            inf.put("new", String.valueOf(all.size()));
            inf.put("threads", threadsOut(store, Store.page(all, page(p), PAGE_SIZE), me));
            return answer("", inf);
        });
        // 关注话题 (action 1) or 取消关注 (action 2): return_status 1 now following, 4 not following
        api.on("00075", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONObject topic = store.find("topics", "id", p.getString("hid"));
            if (topic == null) {
                return fail("话题不存在");
            }
            JSONObject inf = new JSONObject(true);
            if ("2".equals(p.getString("action"))) {
                store.remove("topic_follows", f -> f.getString("uid").equals(me.getString("uid")) && f.getString("hid").equals(topic.getString("id")));
                inf.put("return_status", "4");
                inf.put("info", "已取消关注");
            } else {
                if (!followsTopic(store, me, topic)) {
                    JSONObject f = new JSONObject(true);
                    f.put("uid", me.getIntValue("uid"));
                    f.put("hid", topic.getIntValue("id"));
                    store.add("topic_follows", "id", f);
                }
                inf.put("return_status", "1");
                inf.put("info", "关注成功");
            }
            return answer(inf.getString("info"), inf);
        });
        // 关注话题的成员
        api.on("00111", (p, r) -> {
            JSONObject me = member(store, p);
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject f : store.where("topic_follows", f -> f.getString("hid").equals(p.getString("hid")))) {
                users.add(store.find("users", "uid", f.getString("uid")));
            }
            JSONObject inf = new JSONObject(true);
            inf.put("threads", usersOut(store, Store.page(users, page(p), PAGE_SIZE), me));
            return answer("", inf);
        });
        // 话题列表 (sort all): every topic, a page at a time
        api.on("00073", (p, r) -> topicsAnswer(Store.page(store.where("topics", t -> true), page(p), PAGE_SIZE)));
        // 搜索话题
        api.on("00113", (p, r) -> {
            String keyword = p.getString("keyword") == null ? "" : p.getString("keyword");
            return topicsAnswer(store.where("topics", t -> t.getString("subject").contains(keyword)));
        });
    }

    /** Topics as the topic list and the topic search answer them: hid, subject and about. */
    private static JSONObject topicsAnswer(List<JSONObject> topics) {
        JSONArray threads = new JSONArray();
        for (JSONObject t : topics) {
            JSONObject o = new JSONObject(true);
            o.put("hid", t.getString("id"));
            o.put("subject", t.getString("subject"));
            o.put("about", t.getString("about"));
            threads.add(o);
        }
        JSONObject inf = new JSONObject(true);
        inf.put("threads", threads);
        return answer("", inf);
    }

    // ---- discover: hot articles, digest, pictures, nearby ----

    private static void registerDiscover(ForumApi api, Store store) {
        // 热点文章列表
        api.on("00041", (p, r) -> {
            JSONArray list = new JSONArray();
            for (JSONObject a : Store.page(store.where("articles", a -> true), page(p), PAGE_SIZE)) {
                list.add(articleOut(store, a));
            }
            JSONObject inf = new JSONObject(true);
            inf.put("list", list);
            return answer("", inf);
        });
        // 热点文章详情
        api.on("00042", (p, r) -> {
            JSONObject a = store.find("articles", "aid", p.getString("tid"));
            if (a == null) {
                return fail("文章不存在");
            }
            a.put("viewnum", a.getIntValue("viewnum") + 1);
            JSONObject inf = articleOut(store, a);
            inf.put("contents", a.getString("contents"));
            inf.put("from", a.getString("from"));
            inf.put("praise", a.getIntValue("praise") + store.where("likes", l -> "article".equals(l.getString("type")) && l.getString("tid").equals(a.getString("aid"))).size());
            inf.put("shareurl", host() + "/portal.php?mod=view&aid=" + a.getString("aid"));
            JSONArray related = new JSONArray();
            for (JSONObject o : store.where("articles", o -> !o.getString("aid").equals(a.getString("aid")))) {
                related.add(articleOut(store, o));
            }
            inf.put("related", related);
            return answer("", inf);
        });
        // 热点文章评论 (00065 list, 00059 reply)
        api.on("00065", (p, r) -> {
            JSONArray inf = new JSONArray();
            for (JSONObject c : Store.page(store.where("article_replies", c -> c.getString("aid").equals(p.getString("aid"))), page(p), PAGE_SIZE)) {
                JSONObject o = new JSONObject(true);
                o.put("message", c.getString("message"));
                o.put("dateline", c.getString("dateline"));
                o.put("user", userBrief(store.find("users", "uid", c.getString("uid"))));
                inf.add(o);
            }
            return answer("", inf);
        });
        api.on("00059", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            if (store.find("articles", "aid", p.getString("aid")) == null) {
                return fail("文章不存在");
            }
            if (blank(p.getString("message"))) {
                return fail("评论内容不能为空");
            }
            JSONObject c = new JSONObject(true);
            c.put("aid", p.getString("aid"));
            c.put("uid", me.getIntValue("uid"));
            c.put("message", p.getString("message"));
            c.put("dateline", now());
            store.add("article_replies", "id", c);
            return ok("评论成功");
        });
        // 热点 (hot articles) and 精华 (type digest: digest threads) panes of the discover page
        api.on("00068", (p, r) -> {
            JSONObject me = member(store, p);
            JSONArray inf = new JSONArray();
            if ("digest".equals(p.getString("type"))) {
                for (JSONObject t : Store.page(threadsWhere(store, t -> t.getIntValue("digest") == 1, "dateline"), 1, 4)) {
                    JSONObject o = threadOut(store, t, me);
                    JSONArray urls = new JSONArray();
                    for (Object a : o.getJSONArray("attachments")) {
                        urls.add(pic(((JSONObject) a).getString("attachment")));
                    }
                    o.put("attachments", urls);
                    inf.add(o);
                }
                return answer("", inf);
            }
            for (JSONObject a : store.where("articles", a -> true)) {
                JSONObject o = new JSONObject(true);
                o.put("aid", a.getString("aid"));
                o.put("hot_title", a.getString("title"));
                o.put("pic", a.getString("pic"));
                JSONArray urls = new JSONArray();
                urls.add(host() + "/data/attachment/" + a.getString("pic"));
                o.put("attachments", urls);
                inf.add(o);
            }
            return answer("", inf);
        });
        // 精华帖列表
        api.on("00066", (p, r) -> threadArray(store, p, t -> t.getIntValue("digest") == 1, "dateline"));
        // 晒图: threads with pictures, each with its pictures in images
        api.on("00063", (p, r) -> threadArray(store, p, t -> !attachmentsOf(store, t).isEmpty(), "dateline"));
        // 附近的人: every other member, with a distance
        api.on("00023", (p, r) -> {
            JSONObject me = member(store, p);
            // The position is only checked to be present and is not used otherwise. Every member
            // but the asker is listed a page at a time, each with uid × 370 metres as the distance
            // in place of a measured one (uid 4 gives 1480米).
            if (blank(p.getString("longitude")) || blank(p.getString("latitude"))) {
                return fail("无法获取您的位置");
            }
            JSONArray inf = new JSONArray();
            List<JSONObject> users = store.where("users", u -> me == null || !u.getString("uid").equals(me.getString("uid")));
            for (JSONObject u : Store.page(users, page(p), PAGE_SIZE)) {
                JSONObject o = userOut(store, u, me);
                o.put("distance", (u.getIntValue("uid") * 370) + "米");
                inf.add(o);
            }
            return answer("", inf);
        });
    }

    // ---- members: profiles, follows, messages, notices, lists ----

    private static void registerMembers(ForumApi api, Store store) {
        // 个人资料: the member asked for (quid), or the member himself
        api.on("00010", (p, r) -> {
            JSONObject me = member(store, p);
            String quid = blank(p.getString("quid")) ? p.getString("uid") : p.getString("quid");
            JSONObject user = store.find("users", "uid", quid);
            if (user == null) {
                return fail("该用户不存在");
            }
            JSONObject inf = userOut(store, user, me);
            boolean self = me != null && me.getString("uid").equals(user.getString("uid"));
            inf.put("newpm", self ? String.valueOf(store.where("messages", m -> m.getString("touid").equals(quid) && m.getIntValue("isnew") == 1).size()) : "0");
            inf.put("newprompt", self ? String.valueOf(store.where("notices", n -> n.getString("uid").equals(quid) && n.getIntValue("unread") == 1).size()) : "0");
            return answer("", inf);
        });
        // 关注 (op add) or 取消关注 (op del) a member
        api.on("00028", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String fuid = p.getString("fuid");
            if (store.find("users", "uid", fuid) == null) {
                return fail("该用户不存在");
            }
            if (fuid.equals(me.getString("uid"))) {
                return fail("不能关注自己");
            }
            if ("del".equals(p.getString("op"))) {
                store.remove("follows", f -> f.getString("uid").equals(me.getString("uid")) && f.getString("fuid").equals(fuid));
                return ok("取消关注成功");
            }
            if (follows(store, me.getString("uid"), fuid)) {
                return fail("您已经关注了该用户");
            }
            JSONObject f = new JSONObject(true);
            f.put("uid", me.getIntValue("uid"));
            f.put("fuid", Integer.parseInt(fuid));
            store.add("follows", "id", f);
            notify(store, fuid, me, "follow", name(me) + " 关注了您", "0");
            if (store.find("users", "uid", fuid).getIntValue("utype") == 2) {
                SchoolCalls.taskDone(store, me, 2);
            }
            return ok("关注成功");
        });
        // 关注列表 (do following) and 粉丝列表 (do follower) of the member in uid
        api.on("00027", (p, r) -> {
            JSONObject me = memberByToken(store, p);
            String uid = p.getString("uid");
            boolean following = !"follower".equals(p.getString("do"));
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject f : store.where("follows", f -> (following ? f.getString("uid") : f.getString("fuid")).equals(uid))) {
                users.add(store.find("users", "uid", following ? f.getString("fuid") : f.getString("uid")));
            }
            return answer("", usersOut(store, Store.page(users, page(p), PAGE_SIZE), me));
        });
        // 黑名单: the list (no action), add or del
        api.on("00017", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String action = p.getString("action");
            String buid = p.getString("buid");
            if ("del".equals(action)) {
                store.remove("blacklist", b -> b.getString("uid").equals(me.getString("uid")) && b.getString("buid").equals(buid));
                return answer("已移出黑名单", new JSONArray());
            }
            if ("add".equals(action)) {
                if (store.find("users", "uid", buid) == null) {
                    return fail("该用户不存在");
                }
                if (!blocked(store, me.getString("uid"), buid)) {
                    JSONObject b = new JSONObject(true);
                    b.put("uid", me.getIntValue("uid"));
                    b.put("buid", Integer.parseInt(buid));
                    store.add("blacklist", "id", b);
                }
                return answer("已加入黑名单", new JSONArray());
            }
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject b : store.where("blacklist", b -> b.getString("uid").equals(me.getString("uid")))) {
                users.add(store.find("users", "uid", b.getString("buid")));
            }
            return answer("", usersOut(store, users, me));
        });
        // 发帖/回复列表 of the member in uid (type thread or reply)
        api.on("00031", (p, r) -> {
            JSONObject me = memberByToken(store, p);
            String uid = p.getString("uid");
            JSONArray threadlist = new JSONArray();
            if ("reply".equals(p.getString("type"))) {
                List<JSONObject> replied = threadsWhere(store, t -> !store.where("replies",
                        x -> x.getString("tid").equals(t.getString("tid")) && x.getString("authorid").equals(uid)).isEmpty(), "lastpost");
                for (JSONObject t : Store.page(replied, page(p), PAGE_SIZE)) {
                    JSONObject o = threadOut(store, t, me);
                    JSONArray posts = new JSONArray();
                    for (JSONObject x : store.where("replies", x -> x.getString("tid").equals(t.getString("tid")) && x.getString("authorid").equals(uid))) {
                        JSONObject post = new JSONObject(true);
                        post.put("pid", x.getString("pid"));
                        post.put("fid", t.getString("fid"));
                        post.put("message", x.getString("message"));
                        post.put("dateline", x.getString("dateline"));
                        posts.add(post);
                    }
                    o.put("posts", posts);
                    threadlist.add(o);
                }
            } else {
                threadlist = threadsOut(store, Store.page(threadsWhere(store, t -> t.getString("authorid").equals(uid), "dateline"), page(p), PAGE_SIZE), me);
            }
            JSONObject inf = new JSONObject(true);
            inf.put("threadlist", threadlist);
            return answer("", inf);
        });
        // 收藏列表
        api.on("00033", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONArray inf = new JSONArray();
            for (JSONObject f : Store.page(store.where("favorites", f -> f.getString("uid").equals(me.getString("uid"))), page(p), PAGE_SIZE)) {
                JSONObject o;
                if ("aid".equals(f.getString("idtype"))) {
                    JSONObject a = store.find("articles", "aid", f.getString("id"));
                    o = a == null ? new JSONObject(true) : articleOut(store, a);
                    o.put("from", a == null ? "" : a.getString("from"));
                    o.put("user", userBrief(null));
                } else if ("pic".equals(f.getString("idtype"))) {
                    continue;
                } else {
                    JSONObject t = store.find("threads", "tid", f.getString("id"));
                    if (t == null) {
                        continue;
                    }
                    o = threadOut(store, t, me);
                    o.put("title", t.getString("subject"));
                    o.put("forumid", t.getString("fid"));
                }
                o.put("favid", f.getString("favid"));
                o.put("id", f.getString("id"));
                o.put("idtype", f.getString("idtype"));
                o.put("dateline", f.getString("dateline"));
                inf.add(o);
            }
            return answer("", inf);
        });
        // 赞过的列表: threads (type 0) and articles (type 1)
        api.on("00067", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONArray inf = new JSONArray();
            for (JSONObject l : Store.page(store.where("likes", l -> l.getString("uid").equals(me.getString("uid"))), page(p), PAGE_SIZE)) {
                JSONObject o;
                if ("article".equals(l.getString("type"))) {
                    JSONObject a = store.find("articles", "aid", l.getString("tid"));
                    if (a == null) {
                        continue;
                    }
                    o = articleOut(store, a);
                    o.put("a_dateline", a.getString("dateline"));
                    o.put("from", a.getString("from"));
                    o.put("user", userBrief(null));
                    o.put("type", 1);
                } else {
                    JSONObject t = store.find("threads", "tid", l.getString("tid"));
                    if (t == null) {
                        continue;
                    }
                    o = threadOut(store, t, me);
                    o.put("f_dateline", t.getString("dateline"));
                    o.put("type", 0);
                }
                o.put("tid", l.getString("tid"));
                o.put("touid", l.getString("touid"));
                inf.add(o);
            }
            return answer("", inf);
        });
        // 私信: 00013 the conversations (op del removes pmids), 00061 one conversation, 00014 send
        api.on("00013", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String uid = me.getString("uid");
            if ("del".equals(p.getString("op"))) {
                List<String> ids = List.of(String.valueOf(p.getString("pmids")).split(","));
                store.remove("messages", m -> ids.contains(m.getString("plid")) && (m.getString("touid").equals(uid) || m.getString("authorid").equals(uid)));
                return answer("删除成功", new JSONObject());
            }
            List<JSONObject> last = new ArrayList<>();
            for (JSONObject m : store.where("messages", m -> m.getString("touid").equals(uid) || m.getString("authorid").equals(uid))) {
                last.removeIf(o -> o.getString("plid").equals(m.getString("plid")));
                last.add(m);
            }
            last.sort(Comparator.comparing((JSONObject m) -> m.getLongValue("dateline")).reversed());
            JSONArray list = new JSONArray();
            for (JSONObject m : Store.page(last, page(p), PAGE_SIZE)) {
                String other = m.getString("authorid").equals(uid) ? m.getString("touid") : m.getString("authorid");
                JSONObject u = store.find("users", "uid", other);
                JSONObject o = new JSONObject(true);
                o.put("plid", m.getString("plid"));
                o.put("lastsummary", m.getString("message"));
                o.put("founddateline", m.getString("dateline"));
                o.put("isnew", m.getString("touid").equals(uid) ? m.getString("isnew") : "0");
                o.put("takeuid", other);
                o.put("tousername", name(u));
                o.put("takeuser", userBrief(u));
                list.add(o);
            }
            JSONObject inf = new JSONObject(true);
            inf.put("list", list);
            return answer("", inf);
        });
        api.on("00061", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String uid = me.getString("uid");
            String touid = p.getString("touid");
            JSONArray inf = new JSONArray();
            for (JSONObject m : Store.page(store.where("messages", m -> m.getString("authorid").equals(uid) && m.getString("touid").equals(touid)
                    || m.getString("authorid").equals(touid) && m.getString("touid").equals(uid)), page(p), PAGE_SIZE)) {
                if (m.getString("touid").equals(uid)) {
                    m.put("isnew", 0);
                }
                JSONObject o = new JSONObject(true);
                o.put("authorid", m.getString("authorid"));
                o.put("msgfrom", name(store.find("users", "uid", m.getString("authorid"))));
                o.put("dateline", m.getString("dateline"));
                o.put("message", m.getString("message"));
                inf.add(o);
            }
            return answer("", inf);
        });
        api.on("00014", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String touid = p.getString("touid");
            if (store.find("users", "uid", touid) == null) {
                return fail("该用户不存在");
            }
            if (blank(p.getString("message"))) {
                return fail("消息内容不能为空");
            }
            if (blocked(store, touid, me.getString("uid"))) {
                return fail("对方设置了隐私权限，您不能给他发私信");
            }
            JSONObject conversation = store.where("messages", m -> m.getString("authorid").equals(me.getString("uid")) && m.getString("touid").equals(touid)
                    || m.getString("authorid").equals(touid) && m.getString("touid").equals(me.getString("uid"))).stream().findFirst().orElse(null);
            int plid = 0;
            for (Object o : store.table("messages")) {
                plid = Math.max(plid, ((JSONObject) o).getIntValue("plid"));
            }
            JSONObject m = new JSONObject(true);
            m.put("plid", conversation == null ? plid + 1 : conversation.getIntValue("plid"));
            m.put("authorid", me.getIntValue("uid"));
            m.put("touid", Integer.parseInt(touid));
            m.put("message", p.getString("message"));
            m.put("dateline", now());
            m.put("isnew", 1);
            store.add("messages", "pmid", m);
            return ok("发送成功");
        });
        // 提醒: the member's notices (op update marks them read; op del removes nids)
        api.on("00012", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            String uid = me.getString("uid");
            if ("del".equals(p.getString("op"))) {
                List<String> ids = List.of(String.valueOf(p.getString("nids")).split(","));
                store.remove("notices", n -> n.getString("uid").equals(uid) && ids.contains(n.getString("id")));
                return answer("删除成功", new JSONObject());
            }
            JSONArray list = new JSONArray();
            for (JSONObject n : Store.page(store.where("notices", n -> n.getString("uid").equals(uid)
                    && (blank(p.getString("id")) || n.getString("id").equals(p.getString("id")))), page(p), PAGE_SIZE)) {
                JSONObject author = store.find("users", "uid", n.getString("authorid"));
                JSONObject o = new JSONObject(true);
                o.putAll(n);
                o.put("author", name(author));
                o.put("user", userBrief(author));
                list.add(o);
                n.put("unread", 0);
            }
            JSONObject inf = new JSONObject(true);
            inf.put("list", list);
            return answer("", inf);
        });
        // 提醒数: new private messages (msgs) and unread notices (sys)
        api.on("00045", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONObject inf = new JSONObject(true);
            inf.put("msgs", String.valueOf(store.where("messages", m -> m.getString("touid").equals(me.getString("uid")) && m.getIntValue("isnew") == 1).size()));
            inf.put("sys", String.valueOf(store.where("notices", n -> n.getString("uid").equals(me.getString("uid")) && n.getIntValue("unread") == 1).size()));
            return answer("", inf);
        });
        // 好友动态: threads of the members one follows (00117), and how many are new (00064)
        api.on("00117", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONArray inf = new JSONArray();
            for (JSONObject t : Store.page(threadsWhere(store, t -> follows(store, me.getString("uid"), t.getString("authorid")), "dateline"), page(p), PAGE_SIZE)) {
                JSONObject o = threadOut(store, t, me);
                // No read marks are kept here, so every thread shows unread 0, and 00064 counts
                // all threads by followed members as new.
                o.put("unread", "0");
                inf.add(o);
            }
            return answer("", inf);
        });
        api.on("00064", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONObject inf = new JSONObject(true);
            inf.put("unread", String.valueOf(threadsWhere(store, t -> follows(store, me.getString("uid"), t.getString("authorid")), "dateline").size()));
            return answer("", inf);
        });
        // 我的相册: the member's pictures
        api.on("00062", (p, r) -> {
            JSONObject me = member(store, p);
            if (me == null) {
                return notSignedIn();
            }
            JSONArray inf = new JSONArray();
            for (JSONObject a : store.where("attachments", a -> a.getString("uid").equals(me.getString("uid")))) {
                JSONObject details = new JSONObject(true);
                details.put("aid", a.getString("aid"));
                details.put("attachment", pic(a.getString("attachment")));
                details.put("isimage", a.getIntValue("isimage"));
                details.put("dateline", a.getString("dateline"));
                JSONObject o = new JSONObject(true);
                o.put("aid", a.getString("aid"));
                o.put("details", details);
                inf.add(o);
            }
            return answer("", inf);
        });
        // 达人: members by credits
        api.on("00021", (p, r) -> {
            JSONObject me = member(store, p);
            List<JSONObject> users = store.where("users", u -> SchoolCalls.points(store, u) > 0);
            users.sort(Comparator.comparing((JSONObject u) -> SchoolCalls.points(store, u)).reversed());
            JSONArray inf = usersOut(store, Store.page(users, page(p), PAGE_SIZE), me);
            for (Object o : inf) {
                ((JSONObject) o).put("reason", "积分 " + ((JSONObject) o).getString("credits"));
            }
            return answer("", inf);
        });
        // 搜索成员 by nickname
        api.on("00024", (p, r) -> {
            JSONObject me = member(store, p);
            String nickname = p.getString("nickname");
            if (blank(nickname)) {
                return fail("请输入关键字");
            }
            List<JSONObject> users = store.where("users", u -> name(u).contains(nickname) || String.valueOf(u.getString("username")).contains(nickname));
            return answer("", usersOut(store, Store.page(users, page(p), PAGE_SIZE), me));
        });
        // 老师 (00118), 推荐家长 (00121), 家长 by keyword and area (00125)
        api.on("00118", (p, r) -> membersByRole(store, p, 2));
        // Recommended parents and the parent search give the same list here: parents (utype 1)
        // other than the asker, narrowed by keyword (major or field13) and by area (city or
        // province) only when those are sent.
        api.on("00121", (p, r) -> membersByRole(store, p, 1));
        api.on("00125", (p, r) -> membersByRole(store, p, 1));
    }

    // ---- shared parts ----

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

    /**
     * The signed-in member of a request whose uid names another member: found by token alone.
     */
    static JSONObject memberByToken(Store store, JSONObject p) {
        return blank(p.getString("token")) ? null : store.find("users", "token", p.getString("token"));
    }

    static JSONObject notSignedIn() {
        return fail("登录已失效，请重新登录");
    }

    static JSONObject answer(String msg, Object inf) {
        JSONObject answer = ok(msg);
        answer.put("inf", inf);
        return answer;
    }

    static JSONObject threadPage(Store store, JSONObject p, Predicate<JSONObject> test, String order) {
        JSONObject inf = new JSONObject(true);
        inf.put("threads", threadsOut(store, Store.page(threadsWhere(store, test, order), page(p), PAGE_SIZE), member(store, p)));
        return answer("", inf);
    }

    private static JSONObject threadArray(Store store, JSONObject p, Predicate<JSONObject> test, String order) {
        return answer("", threadsOut(store, Store.page(threadsWhere(store, test, order), page(p), PAGE_SIZE), member(store, p)));
    }

    private static JSONObject membersByRole(Store store, JSONObject p, int utype) {
        JSONObject me = member(store, p);
        String keyword = p.getString("keyword");
        String area = p.getString("area");
        List<JSONObject> users = store.where("users", u -> u.getIntValue("utype") == utype
                && (me == null || !u.getString("uid").equals(me.getString("uid")))
                && (blank(keyword) || String.valueOf(u.getString("major")).contains(keyword) || String.valueOf(u.getString("field13")).contains(keyword))
                && (blank(area) || area.equals(u.getString("residecity")) || area.equals(u.getString("resideprovince"))));
        return answer("", usersOut(store, Store.page(users, page(p), PAGE_SIZE), me));
    }

    /**
     * Threads that pass the test, newest activity first (lastpost), newest first (dateline) or
     * most replies first (heats).
     */
    static List<JSONObject> threadsWhere(Store store, Predicate<JSONObject> test, String order) {
        List<JSONObject> all = store.where("threads", test);
        Comparator<JSONObject> by;
        if ("heats".equals(order)) {
            by = Comparator.comparing((JSONObject t) -> replyCount(store, t)).thenComparing(t -> t.getIntValue("views"));
        } else if ("dateline".equals(order)) {
            by = Comparator.comparing((JSONObject t) -> t.getLongValue("dateline"));
        } else {
            by = Comparator.comparing((JSONObject t) -> lastPost(store, t));
        }
        all.sort(by.reversed());
        return all;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    static JSONArray threadsOut(Store store, List<JSONObject> threads, JSONObject me) {
        JSONArray out = new JSONArray();
        for (JSONObject t : threads) {
            out.add(threadOut(store, t, me));
        }
        return out;
    }

    /**
     * A thread as the lists and the detail read it: the thread's fields, its counts, its board,
     * its author (user and userinfo) and its pictures (attachments, images, the first in attachment).
     */
    static JSONObject threadOut(Store store, JSONObject t, JSONObject me) {
        String tid = t.getString("tid");
        JSONObject author = store.find("users", "uid", t.getString("authorid"));
        JSONObject forum = store.find("forums", "fid", t.getString("fid"));
        List<JSONObject> replies = store.where("replies", x -> x.getString("tid").equals(tid));
        JSONObject o = new JSONObject(true);
        o.put("tid", tid);
        o.put("fid", t.getString("fid"));
        o.put("subject", t.getString("subject"));
        o.put("message", t.getString("message"));
        o.put("author", name(author));
        o.put("authorid", t.getString("authorid"));
        o.put("dateline", t.getString("dateline"));
        o.put("dbdateline", t.getString("dateline"));
        o.put("lastpost", String.valueOf(lastPost(store, t)));
        o.put("lastposter", replies.isEmpty() ? name(author) : name(store.find("users", "uid", replies.get(replies.size() - 1).getString("authorid"))));
        o.put("replies", String.valueOf(replies.size()));
        o.put("views", t.getString("views"));
        o.put("digest", t.getString("digest"));
        o.put("hid", t.getIntValue("hid"));
        o.put("name", forum == null ? "" : forum.getString("name"));
        o.put("forumname", forum == null ? "" : forum.getString("name"));
        o.put("favtimes", String.valueOf(store.where("favorites", f -> "tid".equals(f.getString("idtype")) && f.getString("id").equals(tid)).size()));
        o.put("sharetimes", "0");
        int praise = store.where("likes", l -> "thread".equals(l.getString("type")) && l.getString("tid").equals(tid)).size();
        o.put("praise", String.valueOf(praise));
        o.put("sumpraise", String.valueOf(praise));
        o.put("ispraise", me != null && !store.where("likes", l -> "thread".equals(l.getString("type")) && l.getString("tid").equals(tid)
                && l.getString("uid").equals(me.getString("uid"))).isEmpty() ? "1" : "0");
        o.put("iscollect", me != null && !store.where("favorites", f -> "tid".equals(f.getString("idtype")) && f.getString("id").equals(tid)
                && f.getString("uid").equals(me.getString("uid"))).isEmpty() ? "1" : "0");
        JSONObject user = userBrief(author);
        o.putAll(user);
        o.put("user", user);
        o.put("userinfo", user);
        // where the post was sent from, as "省 - 市" (the author's province and city here)
        o.put("ipaddress", author == null ? "" : (nullToEmpty(author.getString("resideprovince")) + " - " + nullToEmpty(author.getString("residecity"))).trim());
        JSONArray attachments = new JSONArray();
        JSONArray images = new JSONArray();
        for (JSONObject a : attachmentsOf(store, t)) {
            JSONObject att = new JSONObject(true);
            att.put("aid", a.getString("aid"));
            att.put("tid", tid);
            att.put("uid", a.getString("uid"));
            att.put("attachment", a.getString("attachment"));
            att.put("isimage", "1");
            att.put("dateline", a.getString("dateline"));
            attachments.add(att);
            JSONObject img = new JSONObject(true);
            img.put("aid", a.getString("aid"));
            img.put("attachment", pic(a.getString("attachment")));
            images.add(img);
        }
        o.put("attachments", attachments);
        o.put("images", images);
        o.put("attachment", images.isEmpty() ? "" : images.getJSONObject(0).getString("attachment"));
        return o;
    }

    static List<JSONObject> attachmentsOf(Store store, JSONObject t) {
        return store.where("attachments", a -> a.getString("tid").equals(t.getString("tid")));
    }

    /**
     * A post's message as the forum shows it: a quote as HTML (its author line, then "的话:&nbsp;"
     * and the quoted words), sizes and colours as font tags, an attachment as its picture, a face
     * code as its smiley picture (static/image/smiley/default/f000.png).
     */
    static String rendered(Store store, String message) {
        String html = FACE.matcher(message).replaceAll(m -> Matcher.quoteReplacement(m.group().startsWith("[") ? m.group()
                : "<img src=\"" + host() + "/static/image/smiley/default/" + m.group() + ".png\" border=\"0\" />"));
        html = QUOTE.matcher(html).replaceAll(m -> Matcher.quoteReplacement("<div class=\"quote\"><blockquote>"
                + (m.group(1) == null ? "" : m.group(1) + "的话:&nbsp;") + m.group(2) + "</blockquote></div>"));
        html = html.replaceAll("\\[size=(\\d+)]", "<font size=\"$1\">").replaceAll("\\[color=([^\\]]*)]", "<font color=\"$1\">")
                .replaceAll("\\[/(size|color)]", "</font>");
        return ATTACH.matcher(html).replaceAll(m -> {
            JSONObject a = store.find("attachments", "aid", m.group(1));
            return a == null ? "" : Matcher.quoteReplacement("<img src=\"" + pic(a.getString("attachment")) + "\" />");
        });
    }

    private static void linkAttachments(Store store, String message, int tid) {
        Matcher m = ATTACH.matcher(message);
        while (m.find()) {
            JSONObject a = store.find("attachments", "aid", m.group(1));
            if (a != null && a.getIntValue("tid") == 0) {
                a.put("tid", tid);
            }
        }
    }

    private static int replyCount(Store store, JSONObject t) {
        return store.where("replies", x -> x.getString("tid").equals(t.getString("tid"))).size();
    }

    private static long lastPost(Store store, JSONObject t) {
        long last = t.getLongValue("dateline");
        for (JSONObject x : store.where("replies", x -> x.getString("tid").equals(t.getString("tid")))) {
            last = Math.max(last, x.getLongValue("dateline"));
        }
        return last;
    }

    /** A board as 论坛首页 (00008) lists it: forumOut, with its three latest threads in threadlist. */
    static JSONObject boardOut(Store store, JSONObject f, JSONObject me) {
        JSONObject o = forumOut(store, f, me);
        JSONArray list = new JSONArray();
        for (JSONObject t : Store.page(threadsWhere(store, t -> f.getString("fid").equals(t.getString("fid")), "lastpost"), 1, 3)) {
            list.add(threadOut(store, t, me));
        }
        o.put("threadlist", list);
        return o;
    }

    static JSONObject forumOut(Store store, JSONObject f, JSONObject me) {
        String fid = f.getString("fid");
        JSONObject o = new JSONObject(true);
        o.put("fid", fid);
        o.put("fup", f.getString("fup"));
        o.put("name", f.getString("name"));
        o.put("icon", pic(f.getString("icon")));
        o.put("description", f.getString("description"));
        List<JSONObject> threads = store.where("threads", t -> t.getString("fid").equals(fid));
        int posts = threads.size();
        for (JSONObject t : threads) {
            posts += replyCount(store, t);
        }
        o.put("threads", threads.size());
        o.put("posts", posts);
        boolean joined = me != null && !store.where("memberships", m -> m.getString("uid").equals(me.getString("uid")) && m.getString("fid").equals(fid)).isEmpty();
        o.put("ismember", joined ? 1 : 0);
        o.put("hasjoin", joined ? "1" : "0");
        return o;
    }

    private static void join(Store store, JSONObject me, String fid) {
        if (store.where("memberships", m -> m.getString("uid").equals(me.getString("uid")) && m.getString("fid").equals(fid)).isEmpty()
                && store.find("forums", "fid", fid) != null) {
            JSONObject m = new JSONObject(true);
            m.put("uid", me.getIntValue("uid"));
            m.put("fid", Integer.parseInt(fid));
            store.add("memberships", "id", m);
        }
    }

    private static JSONObject addFavorite(Store store, JSONObject me, String id, String idtype) {
        if (!store.where("favorites", f -> f.getString("uid").equals(me.getString("uid")) && f.getString("id").equals(id) && f.getString("idtype").equals(idtype)).isEmpty()) {
            return fail("您已经收藏过了");
        }
        JSONObject f = new JSONObject(true);
        f.put("uid", me.getIntValue("uid"));
        f.put("id", id);
        f.put("idtype", idtype);
        f.put("dateline", now());
        store.add("favorites", "favid", f);
        return answer("收藏成功", new JSONArray());
    }

    static JSONObject articleOut(Store store, JSONObject a) {
        JSONObject o = new JSONObject(true);
        o.put("aid", a.getString("aid"));
        o.put("title", a.getString("title"));
        o.put("summary", a.getString("summary"));
        o.put("pic", a.getString("pic"));
        o.put("dateline", a.getString("dateline"));
        o.put("viewnum", a.getString("viewnum"));
        o.put("views", a.getString("viewnum"));
        o.put("commentnum", String.valueOf(store.where("article_replies", c -> c.getString("aid").equals(a.getString("aid"))).size()));
        JSONArray attachments = new JSONArray();
        JSONObject att = new JSONObject(true);
        att.put("aid", "0");
        att.put("attachment", a.getString("pic"));
        attachments.add(att);
        o.put("attachments", attachments);
        return o;
    }

    static JSONArray usersOut(Store store, List<JSONObject> users, JSONObject me) {
        JSONArray out = new JSONArray();
        for (JSONObject u : users) {
            if (u != null) {
                out.add(userOut(store, u, me));
            }
        }
        return out;
    }

    /**
     * A member as profiles and member lists read him, with his counts and whether the signed-in
     * member follows him.
     */
    static JSONObject userOut(Store store, JSONObject u, JSONObject me) {
        String uid = u.getString("uid");
        JSONObject o = userBrief(u);
        for (String k : new String[] {"bio", "resideprovince", "birthdate", "major", "roletype", "field11", "field12", "field13", "field14",
                "pregnancystatus", "pregnancyperiod", "email"}) {
            o.put(k, u.getString(k) == null ? "" : u.getString(k));
        }
        o.put("utype", u.getIntValue("utype"));
        o.put("credits", SchoolCalls.points(store, u));
        o.put("threads", String.valueOf(store.where("threads", t -> t.getString("authorid").equals(uid)).size()));
        o.put("posts", String.valueOf(store.where("replies", x -> x.getString("authorid").equals(uid)).size()));
        o.put("following", String.valueOf(store.where("follows", f -> f.getString("uid").equals(uid)).size()));
        o.put("follower", String.valueOf(store.where("follows", f -> f.getString("fuid").equals(uid)).size()));
        o.put("isfollowing", me != null && follows(store, me.getString("uid"), uid) ? "1" : "0");
        o.put("blacklist", me != null && blocked(store, uid, me.getString("uid")) ? "1" : "0");
        o.put("child", u.getJSONArray("child") == null ? new JSONArray() : u.getJSONArray("child"));
        return o;
    }

    /**
     * The few fields of a member that posts and messages carry.
     */
    static JSONObject userBrief(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("uid", u == null ? "0" : u.getString("uid"));
        o.put("username", u == null ? "" : u.getString("username"));
        o.put("nickname", u == null ? "" : name(u));
        o.put("avatar", u == null ? "" : blank(u.getString("avatar")) ? host() + "/uc_server/avatar.php?size=middle&uid=" + u.getString("uid") : u.getString("avatar"));
        o.put("gender", u == null || u.getString("gender") == null ? "0" : u.getString("gender"));
        o.put("residecity", u == null || u.getString("residecity") == null ? "" : u.getString("residecity"));
        return o;
    }

    static String name(JSONObject u) {
        if (u == null) {
            return "";
        }
        return blank(u.getString("nickname")) ? u.getString("username") : u.getString("nickname");
    }

    static boolean follows(Store store, String uid, String fuid) {
        return !store.where("follows", f -> f.getString("uid").equals(uid) && f.getString("fuid").equals(fuid)).isEmpty();
    }

    static boolean followsTopic(Store store, JSONObject me, JSONObject topic) {
        return !store.where("topic_follows", f -> f.getString("uid").equals(me.getString("uid")) && f.getString("hid").equals(topic.getString("id"))).isEmpty();
    }

    /**
     * Whether uid has put buid on his blacklist.
     */
    static boolean blocked(Store store, String uid, String buid) {
        return !store.where("blacklist", b -> b.getString("uid").equals(uid) && b.getString("buid").equals(buid)).isEmpty();
    }

    private static void notify(Store store, String uid, JSONObject from, String category, String note, String fromId) {
        JSONObject n = new JSONObject(true);
        n.put("uid", Integer.parseInt(uid));
        n.put("authorid", from.getIntValue("uid"));
        n.put("category", category);
        n.put("note", note);
        n.put("from_id", fromId);
        n.put("dateline", now());
        n.put("unread", 1);
        store.add("notices", "id", n);
    }

    /**
     * The address of a stored picture (a path under the forum's attachment folder).
     */
    static String pic(String path) {
        return blank(path) || path.startsWith("http") ? (path == null ? "" : path) : host() + "/data/attachment/forum/" + path;
    }

    static String host() {
        return System.getProperty(StubServer.HOST_PROPERTY, "");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int page(JSONObject p) {
        return Math.max(1, p.getIntValue("page"));
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}

// Part of the stand-in server (see StubServer): the school open API's calls, by name. The tables
// are stubs/server/data/school_*.json; writes go to the Store and show in later reads. A write
// needs the member's uid and token; what the real server would refuse gets res.code 0 and a reason.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static stubserver.SchoolApi.fail;
import static stubserver.SchoolApi.ok;

class SchoolCalls {

    static final int PAGE_SIZE = 10;
    static final String NOT_SIGNED_IN = "请先登录";

    static void register(SchoolApi api, Store store) {
        registerShop(api, store);
        registerAccount(api, store);
        registerMedia(api, store);
        registerShows(api, store);
        registerDubbing(api, store);
        registerTraining(api, store);
        registerForum(api, store);
    }

    // 收货地址, 积分商城, 任务, 摇一摇
    static void registerShop(SchoolApi api, Store store) {
        api.on("addressList", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            JSONObject inf = new JSONObject();
            inf.put("address_list", store.where("school_addresses", a -> a.getString("uid").equals(user.getString("uid"))));
            return inf(inf);
        });
        api.on("addressAdd", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (r.get("consignee", "").isEmpty() || r.get("phone", "").isEmpty() || r.get("address", "").isEmpty()) {
                return fail("收货人、电话和地址不能为空");
            }
            JSONObject a = new JSONObject(true);
            a.put("uid", user.getString("uid"));
            a.put("realname", r.get("consignee"));
            a.put("tel", r.get("phone"));
            a.put("address", String.join(" ", r.get("province", ""), r.get("city", ""), r.get("area", ""), r.get("address")).trim());
            store.add("school_addresses", "id", a);
            return ok(null);
        });
        api.on("addressDel", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            boolean removed = store.remove("school_addresses",
                    a -> a.getString("id").equals(r.get("id")) && a.getString("uid").equals(user.getString("uid")));
            return removed ? ok(null) : fail("地址不存在");
        });
        api.on("getGoodsList", r -> {
            JSONObject inf = new JSONObject();
            inf.put("shopList", Store.page(store.where("school_goods", g -> true), num(r, "page", 1), num(r, "size", PAGE_SIZE)));
            return inf(inf);
        });
        api.on("getGoodsDetail", r -> {
            JSONObject goods = store.find("school_goods", "id", r.get("id"));
            if (goods == null) {
                return fail("商品不存在");
            }
            JSONObject inf = new JSONObject();
            inf.put("shop", goods);
            return inf(inf);
        });
        api.on("searchGoodsInfo", r -> {
            String keyword = r.get("keyword", "");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : store.where("school_goods", g -> g.getString("name").contains(keyword))) {
                JSONObject item = new JSONObject(true);
                item.put("name", g.getString("name"));
                item.put("shop_price", g.getString("shop_price"));
                item.put("goods_thumb", g.getString("pic").replace("{host}/", ""));
                item.put("url", "goods/" + g.getString("id") + ".html");
                found.add(item);
            }
            JSONObject data = new JSONObject(true);
            data.put("baseUrl", "{host}/");
            data.put("goods", Store.page(found, num(r, "page", 1), PAGE_SIZE));
            return ok(data);
        });
        api.on("exchange", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            JSONObject goods = store.find("school_goods", "id", r.get("goods_id"));
            if (goods == null) {
                return fail("商品不存在");
            }
            int count = Math.max(1, num(r, "count", 1));
            int cost = goods.getIntValue("credit") * count;
            if (goods.getIntValue("count") < count) {
                return fail("商品库存不足");
            }
            if (points(store, user) < cost) {
                return fail("积分不足");
            }
            if (r.get("consignee", "").isEmpty() || r.get("phone", "").isEmpty() || r.get("address", "").isEmpty()) {
                return fail("请填写收货信息");
            }
            goods.put("count", String.valueOf(goods.getIntValue("count") - count));
            goods.put("sales", String.valueOf(goods.getIntValue("sales") + count));
            JSONObject record = new JSONObject(true);
            record.put("uid", user.getString("uid"));
            record.put("title", "兑换" + goods.getString("name"));
            record.put("credit", -cost);
            record.put("dateline", now());
            record.put("address", r.get("consignee") + " " + r.get("phone") + " " + r.get("address"));
            store.add("school_points", "id", record);
            JSONObject inf = new JSONObject();
            inf.put("success", 1);
            JSONObject answer = inf(inf);
            answer.getJSONObject("res").put("msg", "兑换成功");
            return answer;
        });
        api.on("getPointsRecord", r -> creditList(store, r, c -> c.getIntValue("credit") > 0));
        api.on("getExchangeRecord", r -> creditList(store, r, c -> c.getIntValue("credit") < 0));
        // the member's progress in each task (degree) comes from school_task_done
        api.on("getTaskList", r -> {
            JSONObject user = member(store, r);
            JSONArray groups = JSON.parseArray(store.table("school_tasks").toJSONString());
            for (Object g : groups) {
                for (Object t : ((JSONObject) g).getJSONArray("tasks")) {
                    if (user != null) {
                        ((JSONObject) t).put("degree", taskDegree(store, user, (JSONObject) g, ((JSONObject) t).getIntValue("id")));
                    }
                }
            }
            JSONObject inf = new JSONObject();
            inf.put("taskList", groups);
            return inf(inf);
        });
        // a prize won is kept in school_shake_wins; a points prize (credit) goes to the points record
        api.on("shake", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            JSONArray prizes = store.table("school_shake_prizes");
            JSONObject prize = prizes.getJSONObject(new Random().nextInt(prizes.size()));
            if (prize.getIntValue("rand") != 0) {
                JSONObject won = new JSONObject(true);
                won.put("uid", user.getString("uid"));
                won.put("rand", prize.getIntValue("rand"));
                won.put("notice", prize.getString("notice"));
                won.put("dateline", now());
                store.add("school_shake_wins", "id", won);
            }
            if (prize.getIntValue("credit") > 0) {
                JSONObject record = new JSONObject(true);
                record.put("uid", user.getString("uid"));
                record.put("title", "摇一摇");
                record.put("credit", prize.getIntValue("credit"));
                record.put("dateline", now());
                store.add("school_points", "id", record);
            }
            return inf(prize);
        });
    }

    // 短信验证码和图片验证码: the codes are kept in school_sms and school_vcodes and logged
    static void registerAccount(SchoolApi api, Store store) {
        api.on("phoneCode", r -> {
            String mode = r.get("mode", "");
            String phone = r.get("phone", "");
            if (!phone.matches("1\\d{10}")) {
                return fail("手机号码格式不正确");
            }
            JSONObject user = userByPhone(store, phone);
            if (mode.equals("check") || mode.equals("change_pwd")) {
                JSONObject sms = store.find("school_sms", "phone", phone);
                if (sms == null || !sms.getString("code").equals(r.get("code"))) {
                    return fail("验证码错误");
                }
                if (mode.equals("change_pwd")) {
                    if (user == null) {
                        return fail("该手机号未注册");
                    }
                    if (r.get("password", "").length() < 6) {
                        return fail("密码至少6位");
                    }
                    user.put("password", r.get("password"));
                }
                store.remove("school_sms", s -> s.getString("phone").equals(phone));
                return ok(null);
            }
            if (mode.startsWith("send_for_") && user == null) {
                return fail("该手机号未注册");
            }
            if (mode.equals("send") && user != null) {
                return fail("该手机号已注册");
            }
            JSONObject inf = new JSONObject(true);
            if (store.find("school_sms", "phone", phone) != null) {
                // asked again: a picture code first
                JSONObject vcode = new JSONObject(true);
                vcode.put("phone", phone);
                vcode.put("mode", mode);
                vcode.put("answer", String.valueOf(1000 + new Random().nextInt(9000)));
                int id = store.add("school_vcodes", "id", vcode);
                // The answer is a random number from 1000 to 9999 that is only printed here. The
                // picture at vcode_url is whatever Pages answers for a .png address, a
                // solid-colour picture with nothing drawn on it, so `submitVCode` can only be
                // passed with the number from the console.
                System.out.println("stand-in picture code " + id + " for " + phone + ": " + vcode.getString("answer"));
                inf.put("error_code", 1);
                inf.put("vcode_name", String.valueOf(id));
                inf.put("vcode_url", "{host}/static/vcode/" + id + ".png");
                return inf(inf);
            }
            sendSms(store, phone);
            inf.put("error_code", 0);
            return inf(inf);
        });
        api.on("submitVCode", r -> {
            JSONObject vcode = store.find("school_vcodes", "id", r.get("vcode_name"));
            if (vcode == null || !vcode.getString("phone").equals(r.get("phone")) || !vcode.getString("answer").equals(r.get("vcode"))) {
                return fail("图片验证码错误");
            }
            store.remove("school_vcodes", v -> v == vcode);
            sendSms(store, r.get("phone"));
            return ok(null);
        });
    }

    // 首页, 广告, 栏目, 媒资, 每日读, 收藏, 课程评论, 金牌主播, 会员
    static void registerMedia(SchoolApi api, Store store) {
        api.on("getFirstScreenAd", r -> {
            List<JSONObject> ads = new ArrayList<>();
            for (JSONObject ad : store.where("school_ads", a -> a.getString("position").equals("first_screen"))) {
                JSONObject img = new JSONObject();
                img.put("img", ad.getString("source"));
                ads.add(img);
            }
            return ok(ads);
        });
        api.on("getAD", r -> {
            // one slot a requested AdvBean: its id names the position, num how many
            List<JSONObject> slots = new ArrayList<>();
            for (Object o : JSON.parseArray(r.get("data", "[]"))) {
                JSONObject bean = (JSONObject) o;
                List<JSONObject> ads = store.where("school_ads", a -> a.getString("position").equals(bean.getString("id")));
                JSONObject slot = new JSONObject();
                slot.put("result", ads.subList(0, Math.min(ads.size(), Math.max(1, bean.getIntValue("num")))));
                slots.add(slot);
            }
            return ok(slots);
        });
        api.on("schoolGetHomePageData", r -> ok(sections(store, null)));
        api.on("schoolGetCategoryPageDataByType", r -> ok(sections(store, r.get("type", ""))));
        api.on("schoolGetHomePagerShowFunctionItemData", r -> ok(store.where("school_links", l -> l.getIntValue("parent_id") == -1)));
        api.on("schoolGetLinksSubTypes", r -> ok(store.where("school_links", l -> l.getString("parent_id").equals(r.get("type_id")))));
        // every caller passes the type id as the first argument (media_type); the int beside it is 0 for some
        api.on("schoolGetTypeInfoWithMedias", r -> {
            JSONObject type = store.find("school_links", "type_id", r.get("media_type"));
            if (type == null) {
                return fail("栏目不存在");
            }
            return ok(typeWithMedias(type, store.where("school_media", m -> m.getString("type_id").equals(r.get("media_type")))));
        });
        api.on("getSeriesDetailInfo", r -> {
            JSONObject series = store.find("school_series", "series_id", r.get("series_id"));
            if (series == null) {
                return fail("专辑不存在");
            }
            return ok(typeWithMedias(series, store.where("school_media", m -> m.getString("series_id").equals(r.get("series_id")))));
        });
        api.on("getDailyIntroduceData", r -> ok(introduce("每日推荐", store.where("school_media", m -> m.getIntValue("play_count") >= 1000))));
        api.on("searchMediaInfo", r -> ok(introduce("搜索结果", Store.page(
                store.where("school_media", m -> m.getString("name").contains(r.get("keyword", ""))), num(r, "page", 1), PAGE_SIZE))));
        api.on("getDailyMsg", r -> {
            List<JSONObject> all = newestFirst(store.where("school_daily", d -> d.getString("atype").equals(r.get("atype"))), "send_time");
            int page = Math.max(1, num(r, "page", 1));
            List<JSONObject> part = Store.page(all, page, PAGE_SIZE);
            JSONObject data = new JSONObject(true);
            // the newest one leads the first page, the rest are history; hot articles (atype 4) are one list a page
            boolean hot = "4".equals(r.get("atype"));
            data.put("last_msg_list", hot ? part : page == 1 && !part.isEmpty() ? part.subList(0, 1) : new ArrayList<>());
            data.put("history_msg_list", hot ? new ArrayList<>() : page == 1 && !part.isEmpty() ? part.subList(1, part.size()) : part);
            JSONObject answer = ok(data);
            answer.put("page", page);
            answer.put("is_continue", page * PAGE_SIZE < all.size() ? 1 : 0);
            return answer;
        });
        api.on("getVipMemberIntro", r -> ok(store.table("school_vip").get(0)));
        api.on("unlockMediaResource", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            JSONObject media = store.find("school_media", "media_id", r.get("media_id"));
            if (media == null) {
                return fail("资源不存在");
            }
            media.put("locked", 0);
            return ok(null);
        });
        api.on("teacherRecommend", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (r.get("title", "").isEmpty() || r.get("url", "").isEmpty()) {
                return fail("分享内容不能为空");
            }
            JSONObject rec = record(r, "title", "content", "url", "img", "class_id");
            rec.put("uid", user.getString("uid"));
            store.add("school_recommends", "id", rec);
            return ok(null);
        });
        api.on("GetMediaCollectionList", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            // media type 1 audio, 2 video, any other both
            String mediaType = r.get("media_type", "");
            return ok(newestFirst(store.where("school_collections", c -> c.getString("uid").equals(user.getString("uid"))
                    && c.getString("data_type").equals(r.get("data_type"))
                    && (!mediaType.equals("1") && !mediaType.equals("2") || c.getIntValue("is_audio") == (mediaType.equals("1") ? 1 : 0))),
                    "fav_time"));
        });
        api.on("handleCollection", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            // a second time takes it out again; a picture is known by its address
            String key = r.get("source_id", "").isEmpty() ? r.get("thumb_img", "") : r.get("source_id");
            Predicate<JSONObject> same = c -> c.getString("uid").equals(user.getString("uid"))
                    && c.getString("data_type").equals(r.get("data_type")) && c.getString("key").equals(key);
            if (store.remove("school_collections", same)) {
                return ok(null);
            }
            JSONObject c = new JSONObject(true);
            c.put("uid", user.getString("uid"));
            c.put("key", key);
            c.put("data_type", num(r, "data_type", 1));
            c.put("media_id", num(r, "source_id", 0));
            c.put("name", r.get("name", ""));
            c.put("media_name", r.get("name", ""));
            c.put("is_audio", num(r, "is_audio", 0));
            c.put("thumb_img", r.get("thumb_img", ""));
            c.put("image_url", r.get("thumb_img", ""));
            c.put("fav_time", now());
            JSONObject media = store.find("school_media", "media_id", r.get("source_id"));
            if (media != null) {
                c.put("path", media.getString("path"));
                c.put("seconds", media.getIntValue("seconds"));
                c.put("is_vip_res", media.getIntValue("is_vip_res"));
            }
            store.add("school_collections", "favorite_id", c);
            return ok(null);
        });
        api.on("getMediaCommentsInASeriesId", r -> {
            List<JSONObject> all = newestFirst(store.where("school_series_comments", c -> c.getString("series_id").equals(r.get("series_id"))), "add_time");
            int good = 0;
            for (JSONObject c : all) {
                good += c.getFloatValue("rank") >= 4 ? 1 : 0;
            }
            int page = Math.max(1, num(r, "page", 1));
            JSONObject data = new JSONObject(true);
            data.put("favorable_rate", all.isEmpty() ? 100 : good * 100 / all.size());
            data.put("comments", Store.page(all, page, PAGE_SIZE));
            JSONObject answer = ok(data);
            answer.put("page", page);
            answer.put("is_continue", page * PAGE_SIZE < all.size() ? 1 : 0);
            return answer;
        });
        api.on("submitCommentInCurriculum", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (r.get("comment", "").trim().isEmpty()) {
                return fail("评论内容不能为空");
            }
            if (store.find("school_series", "series_id", r.get("series_id")) == null) {
                return fail("专辑不存在");
            }
            JSONObject c = author(user, "user_id", "nick_name");
            c.put("series_id", num(r, "series_id", 0));
            c.put("content", r.get("comment"));
            c.put("rank", Float.parseFloat(r.get("rating", "5")));
            c.put("add_time", now());
            store.add("school_series_comments", "comment_id", c);
            return ok(null);
        });
        api.on("deleteMediaCommentInSeriesId", r -> deleteOwn(store, r, "school_series_comments", "comment_id", "user_id"));
        api.on("getGoldAnchorList", r -> ok(Store.page(store.where("school_anchors", a -> true), Math.max(1, num(r, "page", 1)), PAGE_SIZE)));
        api.on("getGoldAnchorInfo", r -> {
            JSONObject anchor = store.find("school_anchors", "anchor_id", r.get("anchor_id"));
            if (anchor == null) {
                return fail("主播不存在");
            }
            List<JSONObject> medias = store.where("school_media", m -> m.getString("anchor_id").equals(r.get("anchor_id")));
            int page = Math.max(1, num(r, "page", 1));
            JSONObject data = new JSONObject(true);
            data.put("anchor", anchor);
            data.put("collection_list", store.where("school_anchor_albums", a -> a.getString("anchor_id").equals(r.get("anchor_id"))));
            data.put("media_list", Store.page(medias, page, PAGE_SIZE));
            data.put("page", page);
            data.put("is_continue", page * PAGE_SIZE < medias.size() ? 1 : 0);
            return ok(data);
        });
        api.on("getGoldAnchorAlbumInfo", r -> paged(store.where("school_media", m -> m.getString("collection_id").equals(r.get("collection_id"))), r));
    }

    // 宝贝秀, 作品秀, 视频秀
    static void registerShows(SchoolApi api, Store store) {
        api.on("getMediaShowTabInfo", r -> ok(store.where("school_show_tabs", t -> t.getString("type_id").equals(r.get("type_id")))));
        api.on("getMediaShowInfo", r -> {
            JSONObject user = member(store, r);
            boolean self = "1".equals(r.get("is_self"));
            if (self && user == null) {
                return fail(NOT_SIGNED_IN);
            }
            // my 配音秀 (parent 33): the member's own dubbings
            if (self && "33".equals(r.get("parent_id"))) {
                return paged(ownDubbings(store, user), r);
            }
            List<JSONObject> shows = store.where("school_shows", s -> self ? s.getString("sender").equals(user.getString("uid"))
                    && r.get("parent_id", "").equals(s.getString("parent_id")) : s.getString("code").equals(r.get("code")));
            return paged("1".equals(r.get("newest")) ? newestFirst(shows, "add_time") : mostVoted(shows), r);
        });
        api.on("getMediaShowComment", r -> ok(newestFirst(store.where("school_show_comments", c -> c.getString("msg_id").equals(r.get("msg_id"))), "add_time")));
        api.on("deleteMediaComment", r -> {
            JSONObject answer = deleteOwn(store, r, "school_show_comments", "comment_id", "sender");
            JSONObject show = store.find("school_shows", "msg_id", r.get("msg_id"));
            if (show != null && answer.getJSONObject("res").getIntValue("code") == 1) {
                show.put("comment_count", Math.max(0, show.getIntValue("comment_count") - 1));
            }
            return answer;
        });
        api.on("getMediaShowZan", r -> paged(newestFirst(store.where("school_show_praises", p -> p.getString("msg_id").equals(r.get("msg_id"))), "add_time"), r));
        api.on("handlePraiseInMediaShow", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            JSONObject show = store.find("school_shows", "msg_id", r.get("msg_id"));
            if (show == null) {
                return fail("作品不存在");
            }
            Predicate<JSONObject> mine = p -> p.getString("msg_id").equals(r.get("msg_id")) && p.getString("sender").equals(user.getString("uid"));
            // praise_type "upvote" praises (the adapters send upvote or downvote), anything else takes the praise back
            if ("upvote".equals(r.get("praise_type"))) {
                if (!store.where("school_show_praises", mine).isEmpty()) {
                    return fail("已经赞过了");
                }
                JSONObject p = author(user, "sender", "sender_name");
                p.put("msg_id", show.getIntValue("msg_id"));
                p.put("add_time", now());
                store.add("school_show_praises", "id", p);
            } else if (!store.remove("school_show_praises", mine)) {
                return fail("还没有赞过");
            }
            show.put("vote_count", store.where("school_show_praises", p -> p.getString("msg_id").equals(r.get("msg_id"))).size());
            return ok(null);
        });
        api.on("getGiftInfoInMediaShow", r -> {
            JSONObject gifts = new JSONObject(true);
            for (int code = 1; code <= 8; code++) {
                final String c = String.valueOf(code);
                gifts.put("gift_code" + code, store.where("school_gifts", g -> g.getString("msg_id").equals(r.get("msg_id"))
                        && g.getIntValue("is_dubbing") == num(r, "is_dubbing", 0) && g.getString("gift_code").equals(c)));
            }
            return ok(gifts);
        });
        api.on("sendGiftInMediaShow", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            int code = num(r, "gift_code", 0);
            if (code < 1 || code > 8) {
                return fail("礼物不存在");
            }
            // is_dubbing 1: msg_id names a dubbing, otherwise a media-show work
            int dubbing = num(r, "is_dubbing", 0);
            if (dubbing == 1 ? store.find("school_dubbings", "dubbing_id", r.get("msg_id")) == null : store.find("school_shows", "msg_id", r.get("msg_id")) == null) {
                return fail("作品不存在");
            }
            if (!store.where("school_gifts", g -> g.getString("msg_id").equals(r.get("msg_id")) && g.getIntValue("is_dubbing") == dubbing
                    && g.getIntValue("gift_code") == code && g.getString("sender").equals(user.getString("uid"))).isEmpty()) {
                return fail("您已送过礼，不能重复送礼");
            }
            JSONObject gift = author(user, "sender", "nick_name");
            gift.put("user_name", user.getString("username"));
            gift.put("msg_id", num(r, "msg_id", 0));
            gift.put("is_dubbing", dubbing);
            gift.put("gift_code", code);
            store.add("school_gifts", "id", gift);
            return ok(null);
        });
        api.on("uploadMediaShow", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (r.get("title", "").isEmpty()) {
                return fail("标题不能为空");
            }
            // type_id is the code of the tab (category) the work goes under; its parent_id is the kind
            JSONObject tab = store.find("school_show_tabs", "code", r.get("type_id"));
            if (tab == null) {
                return fail("请选择上传的类别");
            }
            if (Stream.of("image", "video", "voice").allMatch(kind -> r.files.getOrDefault(kind, new byte[0]).length == 0)) {
                return fail("请选择要上传的文件");
            }
            JSONObject show = author(user, "sender", "sender_name");
            show.putAll(record(r, "title", "child_name", "school_name", "teacher"));
            show.put("content", r.get("desc", ""));
            show.put("code", tab.getIntValue("code"));
            show.put("parent_id", tab.getIntValue("parent_id"));
            show.put("add_time", now());
            show.put("send_time", now());
            int id = store.add("school_shows", "msg_id", show);
            for (String kind : new String[] {"image", "video", "voice"}) {
                if (r.files.containsKey(kind)) {
                    show.put(kind.equals("image") ? "image_url" : kind + "_link", keep(store, r, kind, "show_" + id + "_" + kind));
                }
            }
            show.put("video_length", num(r, "video_length", 0));
            show.put("voice_length", num(r, "voice_length", 0));
            return ok(null);
        });
        api.on("getVideoShowMsg", r -> paged(newestFirst(store.where("school_video_shows", v -> true), "send_time"), r));
        api.on("deleteVideoShowMsg", r -> deleteOwn(store, r, "school_video_shows", "msg_id", "uid"));
        api.on("uploadVideoShowMsg", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (!r.files.containsKey("video")) {
                return fail("请选择要上传的视频");
            }
            JSONObject video = author(user, "uid", "nick_name");
            video.put("user_name", user.getString("username"));
            video.put("content", r.get("content", ""));
            video.put("send_time", now());
            int id = store.add("school_video_shows", "msg_id", video);
            // The uploaded video is not kept, only these addresses are recorded, where a server
            // that takes uploads would store the file. Pages answers the .mp4 address with zero
            // bytes and the .png address with a solid-colour picture.
            video.put("video_link", "{host}/upload/video_show_" + id + ".mp4");
            video.put("video_cover", "{host}/upload/video_show_" + id + ".png");
            return ok(List.of(copy(video)));
        });
    }

    // 绘本配音, 绘画视频配音, 考勤照片
    static void registerDubbing(SchoolApi api, Store store) {
        api.on("getDrawBooksIndexData", r -> {
            JSONObject user = member(store, r);
            // type_id is a media-show tab's code (0 none): a tab of draw-video stories lists the draw-video dubbings
            JSONObject tab = store.find("school_show_tabs", "code", r.get("type_id"));
            int video = tab == null ? 0 : tab.getIntValue("is_video_dubbing");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : newestFirst(store.where("school_dubbings", d -> d.getIntValue("is_video_dubbing") == video), "add_time")) {
                list.add(dubbingAsBook(store, d, user));
            }
            int page = Math.max(1, num(r, "page", 1));
            JSONObject data = new JSONObject(true);
            data.put("list", Store.page(list, page, PAGE_SIZE));
            JSONObject info = new JSONObject();
            info.put("banner_img", "{host}/static/book/banner.png");
            data.put("picbook_info", info);
            JSONObject answer = ok(data);
            answer.put("page", page);
            answer.put("is_continue", page * PAGE_SIZE < list.size() ? 1 : 0);
            return answer;
        });
        api.on("getDrawBooksListData", r -> {
            JSONObject user = member(store, r);
            // type_id "1" asks for the member's own dubbings
            if ("1".equals(r.get("type_id"))) {
                if (user == null) {
                    return fail(NOT_SIGNED_IN);
                }
                return paged(ownDubbings(store, user), r);
            }
            String search = r.get("search", "");
            List<JSONObject> books = new ArrayList<>();
            for (JSONObject b : store.where("school_picbooks", b -> b.getString("book_name").contains(search))) {
                JSONObject book = asBook(b);
                book.put("dubbing_count", store.where("school_dubbings", d -> d.getString("msg_id").equals(b.getString("msg_id"))).size());
                books.add(book);
            }
            return paged(books, r);
        });
        api.on("getDrawBooksDetailData", r -> {
            JSONObject book = store.find("school_picbooks", "msg_id", r.get("msg_id"));
            if (book == null) {
                return fail("绘本不存在");
            }
            JSONObject user = member(store, r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject d : newestFirst(store.where("school_dubbings", d -> d.getString("msg_id").equals(r.get("msg_id"))), "add_time")) {
                JSONObject item = copy(d);
                item.remove("pages");
                item.put("praise_exist", user != null && praised(store, d, user) ? 1 : 0);
                item.put("collection_exist", user != null && collected(store, user, "dubbing", d.getString("dubbing_id")) ? 1 : 0);
                list.add(item);
            }
            int page = Math.max(1, num(r, "page", 1));
            JSONObject data = new JSONObject(true);
            data.put("picbook_images", asBook(book).getString("image_url"));
            data.put("play_count", book.getIntValue("play_count"));
            data.put("dubbing_count", list.size());
            data.put("list", Store.page(list, page, PAGE_SIZE));
            JSONObject answer = ok(data);
            answer.put("page", page);
            answer.put("is_continue", page * PAGE_SIZE < list.size() ? 1 : 0);
            return answer;
        });
        api.on("getDrawBooksDubbingInfoData", r -> paged(newestFirst(store.where("school_dubbing_comments",
                c -> c.getString("dubbing_id").equals(r.get("dubbing_id"))), "add_time"), r));
        api.on("uploadDrawBooksComment", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            JSONObject dubbing = store.find("school_dubbings", "dubbing_id", r.get("dubbing_id"));
            if (dubbing == null) {
                return fail("配音不存在");
            }
            if (r.get("content", "").trim().isEmpty() && r.files.isEmpty()) {
                return fail("评论内容不能为空");
            }
            JSONObject c = author(user, "uid", "nick_name");
            c.put("dubbing_id", dubbing.getIntValue("dubbing_id"));
            c.put("content", r.get("content", ""));
            c.put("image_count", r.files.size());
            c.put("add_time", now());
            store.add("school_dubbing_comments", "id", c);
            dubbing.put("comment_count", dubbing.getIntValue("comment_count") + 1);
            return ok(null);
        });
        api.on("getDubbingImageSoundData", r -> {
            JSONObject dubbing = store.find("school_dubbings", "dubbing_id", r.get("dubbing_id"));
            if (dubbing == null) {
                return fail("配音不存在");
            }
            JSONObject info = copy(dubbing);
            info.remove("pages");
            JSONObject data = new JSONObject(true);
            data.put("dubbing_info", info);
            data.put("share_url", "{host}/dubbing/" + dubbing.getString("dubbing_id") + ".html");
            data.put("list", dubbing.getJSONArray("pages"));
            return ok(data);
        });
        api.on("deleteDrawBooksDubbingMsg", r -> deleteOwn(store, r, "school_dubbings", "dubbing_id", "user_id"));
        api.on("updateMediaShowDubZan", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            JSONObject dubbing = store.find("school_dubbings", "dubbing_id", r.get("dubbing_id"));
            if (dubbing == null) {
                return fail("配音不存在");
            }
            Predicate<JSONObject> mine = p -> p.getString("dubbing_id").equals(r.get("dubbing_id")) && p.getString("uid").equals(user.getString("uid"));
            if ("1".equals(r.get("praise_type"))) {
                if (praised(store, dubbing, user)) {
                    return fail("已经赞过了");
                }
                JSONObject p = new JSONObject(true);
                p.put("dubbing_id", dubbing.getIntValue("dubbing_id"));
                p.put("uid", user.getString("uid"));
                store.add("school_dubbing_praises", "id", p);
            } else if (!store.remove("school_dubbing_praises", mine)) {
                return fail("还没有赞过");
            }
            dubbing.put("zan_count", store.where("school_dubbing_praises", p -> p.getString("dubbing_id").equals(r.get("dubbing_id"))).size());
            return ok(null);
        });
        api.on("handleDubCollection", r -> toggleCollection(store, r, "dubbing", "school_dubbings", "dubbing_id"));
        api.on("handleDrawVideoCollection", r -> toggleCollection(store, r, "draw_video", "school_draw_videos", "msg_id"));
        api.on("uploadDrawBooksDubbing", r -> {
            JSONObject added = addDubbing(store, r, "school_picbooks", 0);
            return added.containsKey("res") ? added : ok(null);
        });
        api.on("uploadDrawVideoDubbing", r -> {
            JSONObject added = addDubbing(store, r, "school_draw_videos", 1);
            if (added.containsKey("res")) {
                return added;
            }
            JSONObject data = new JSONObject(true);
            data.put("dubbing_id", added.getIntValue("dubbing_id"));
            data.put("people", store.where("school_dubbings", d -> d.getString("msg_id").equals(r.get("msg_id"))).size());
            return ok(data);
        });
        api.on("getDrawVideoDetailsInfo", r -> {
            JSONObject video = store.find("school_draw_videos", "msg_id", r.get("msg_id"));
            if (video == null) {
                return fail("视频不存在");
            }
            JSONObject user = member(store, r);
            List<JSONObject> dubbings = store.where("school_dubbings", d -> d.getString("msg_id").equals(r.get("msg_id")));
            List<JSONObject> finished = new ArrayList<>();
            for (JSONObject d : newestFirst(dubbings, "add_time")) {
                finished.add(pick(d, "dubbing_id", "avatar", "add_time", "total_score", "child_name"));
                finished.get(finished.size() - 1).put("name", d.getString("child_name"));
            }
            List<JSONObject> hot = new ArrayList<>(finished);
            hot.sort(Comparator.comparingDouble((JSONObject d) -> d.getDoubleValue("total_score")).reversed());
            // the detail page shows the first three places; those nobody has taken yet come empty
            while (hot.size() < 3) {
                JSONObject place = new JSONObject(true);
                place.put("dubbing_id", 0);
                place.put("name", "");
                place.put("avatar", "");
                place.put("total_score", "0");
                hot.add(place);
            }
            JSONObject data = copy(video);
            data.put("collection_exist", user != null && collected(store, user, "draw_video", video.getString("msg_id")) ? 1 : 0);
            data.put("finish_count", finished.size());
            data.put("finish_list", finished);
            data.put("hot_list", hot);
            return ok(data);
        });
        api.on("getDrawVideoUserVideoInfo", r -> {
            JSONObject d = store.find("school_dubbings", "dubbing_id", r.get("dubbing_id"));
            if (d == null || d.getIntValue("is_video_dubbing") != 1) {
                return fail("配音不存在");
            }
            JSONObject user = member(store, r);
            JSONObject video = store.find("school_draw_videos", "msg_id", d.getString("msg_id"));
            JSONObject data = pick(d, "avatar", "add_time", "video_link");
            data.put("msg_id", d.getString("msg_id"));
            data.put("title", video == null ? "" : video.getString("title"));
            data.put("name", d.getString("child_name"));
            // the video's segments, each with the voice this dubbing recorded for it, and their scores
            JSONArray detail = new JSONArray();
            JSONArray pages = d.getJSONArray("pages");
            for (int i = 0; video != null && i < video.getJSONArray("detail").size(); i++) {
                JSONObject segment = copy(video.getJSONArray("detail").getJSONObject(i));
                segment.put("voice_link", pages != null && i < pages.size() ? pages.getJSONObject(i).getString("dubbing_link") : "");
                detail.add(segment);
            }
            data.put("detail", detail);
            data.put("score", d.getString("score") == null ? "" : d.getString("score"));
            data.put("praise_count", String.valueOf(d.getIntValue("zan_count")));
            data.put("is_praised", user != null && praised(store, d, user) ? "1" : "0");
            return ok(data);
        });
        api.on("getDubbingScore", r -> {
            // plain JSON: how much of the text the reading has, from 0 to 1
            JSONObject in = JSON.parseObject(r.get("json", "{}"));
            String text = in.getString("text_1") == null ? "" : in.getString("text_1");
            String read = in.getString("text_2") == null ? "" : in.getString("text_2");
            int same = 0;
            for (char ch : text.toCharArray()) {
                same += read.indexOf(ch) >= 0 ? 1 : 0;
            }
            JSONObject answer = new JSONObject();
            answer.put("score", text.isEmpty() ? 0 : (double) same / text.length());
            return answer;
        });
        api.on("getAttendancePhotosInfo", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            return ok(attendance(store, user));
        });
        api.on("uploadChildImage", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (!r.files.containsKey("image")) {
                return fail("请选择照片");
            }
            // The uploaded photo's bytes are not kept, only an address with a fresh time in it,
            // where a server that takes uploads would store the picture. Pages answers that
            // address with a solid-colour picture.
            attendance(store, user).put("child_avatar", "{host}/upload/child_" + user.getString("uid") + "_" + now() + ".png");
            return ok(null);
        });
        api.on("uploadAttendancePhotos", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (r.files.isEmpty()) {
                return fail("请选择照片");
            }
            JSONObject family = attendance(store, user).getJSONObject("family_avatar");
            for (int i = 1; i <= 6; i++) {
                if (r.files.containsKey("image" + i)) {
                    // As with the child's photo, only an address is recorded for each image1 to
                    // image6 part. The photo itself is not stored.
                    family.put("avatar" + i, "{host}/upload/family_" + user.getString("uid") + "_" + i + "_" + now() + ".png");
                }
            }
            family.put("need_sync", 1);
            return ok(null);
        });
        api.on("syncDataToLovi", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            attendance(store, user).getJSONObject("family_avatar").put("need_sync", 0);
            return ok(null);
        });
    }

    // 培训机构
    static void registerTraining(SchoolApi api, Store store) {
        api.on("trainArea", r -> {
            List<String> areas = new ArrayList<>();
            for (JSONObject t : store.where("school_trainings", t -> t.getString("city_code").equals(r.get("city_code")))) {
                if (!areas.contains(t.getString("address_area"))) {
                    areas.add(t.getString("address_area"));
                }
            }
            return inf(areas);
        });
        api.on("trainList", r -> {
            double lat = Double.parseDouble(r.get("lat", "0"));
            double lng = Double.parseDouble(r.get("lng", "0"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject t : store.where("school_trainings", t -> t.getString("city_code").equals(r.get("city_code"))
                    && (r.get("area") == null || t.getString("address_area").equals(r.get("area")))
                    && (r.get("age") == null || t.getString("age").equals(r.get("age")))
                    && (r.get("type") == null || t.getString("type").equals(r.get("type"))))) {
                JSONObject item = copy(t);
                // metres, near enough for a city
                item.put("distance", Math.round(Math.hypot(t.getDoubleValue("lat") - lat, (t.getDoubleValue("lng") - lng) * 0.77) * 111000));
                if (r.get("distance") == null || item.getDoubleValue("distance") <= Double.parseDouble(r.get("distance"))) {
                    found.add(item);
                }
            }
            found.sort("1".equals(r.get("sort")) ? Comparator.comparingDouble((JSONObject t) -> t.getDoubleValue("level")).reversed()
                    : Comparator.comparingDouble((JSONObject t) -> t.getDoubleValue("distance")));
            JSONObject inf = new JSONObject();
            inf.put("data", slice(found, r));
            return inf(inf);
        });
        api.on("trainDetail", r -> {
            JSONObject training = store.find("school_trainings", "uid", r.get("train_id"));
            if (training == null) {
                return fail("机构不存在");
            }
            JSONObject inf = new JSONObject(true);
            inf.put("training", training);
            inf.put("photo_list", store.where("school_train_photos", p -> p.getString("uid").equals(r.get("train_id"))));
            inf.put("course_list", store.where("school_train_courses", c -> c.getString("uid").equals(r.get("train_id"))));
            return inf(inf);
        });
        api.on("trainCollection", r -> toggleCollection(store, r, "train", "school_trainings", "uid"));
        api.on("trainReport", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (store.find("school_trainings", "uid", r.get("train_id")) == null) {
                return fail("机构不存在");
            }
            JSONObject report = record(r, "train_id", "type", "content");
            report.put("reporter", user.getString("uid"));
            store.add("school_train_reports", "id", report);
            return ok(null);
        });
        api.on("trainCourseList", r -> {
            JSONObject inf = new JSONObject();
            inf.put("course", slice(store.where("school_train_courses", c -> c.getString("uid").equals(r.get("train_id"))), r));
            return inf(inf);
        });
        api.on("trainCourseDetail", r -> {
            JSONObject course = store.find("school_train_courses", "id", r.get("course_id"));
            return course == null ? fail("课程不存在") : inf(course);
        });
        api.on("trainAlbumList", r -> {
            JSONObject inf = new JSONObject();
            inf.put("album", slice(store.where("school_train_albums", a -> a.getString("uid").equals(r.get("train_id"))), r));
            return inf(inf);
        });
        api.on("trainPhotoList", r -> {
            JSONObject inf = new JSONObject();
            inf.put("photo", slice(store.where("school_train_photos", p -> p.getString("uid").equals(r.get("train_id"))
                    && p.getString("album_id").equals(r.get("album_id"))), r));
            return inf(inf);
        });
        api.on("trainCommentList", r -> inf(slice(newestFirst(store.where("school_train_comments",
                c -> c.getString("id").equals(r.get("id")) && c.getString("type").equals(r.get("type"))), "dateline"), r)));
        api.on("trainComment", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            if (r.get("content", "").trim().isEmpty()) {
                return fail("评论内容不能为空");
            }
            JSONObject c = record(r, "id", "content");
            c.put("type", num(r, "type", 0));
            c.put("stars", num(r, "level", 5));
            c.put("uid", user.getString("uid"));
            c.put("nickname", user.getString("nickname"));
            c.put("dateline", now());
            store.add("school_train_comments", "cid", c);
            return ok(null);
        });
    }

    // 论坛的版块、栏目和话题, as the open API serves them
    static void registerForum(SchoolApi api, Store store) {
        // the forum API's boards (forums.json): each group with its boards, each with the member's hasjoin (00007, 00019)
        api.on("getForum", r -> {
            JSONObject me = member(store, r);
            JSONArray groups = new JSONArray();
            for (JSONObject g : store.where("forums", f -> "group".equals(f.getString("type")))) {
                JSONObject group = ForumActions.forumOut(store, g, me);
                JSONArray boards = new JSONArray();
                for (JSONObject f : store.where("forums", f -> g.getString("fid").equals(f.getString("fup")))) {
                    boards.add(ForumActions.forumOut(store, f, me));
                }
                group.put("forums", boards);
                groups.add(group);
            }
            return inf(groups);
        });
        // 家长论坛's lists answer from the forum's own tables, in the shape its actions give them
        api.on("getForumPageData", r -> {
            // 00070 热帖 (hottest first), 00071 新帖 and 00074 话题帖 (newest first), as the forum's 00070, 00071 and 00074
            String mid = r.get("mid", "");
            return ForumActions.threadPage(store, params(r), t -> !"00074".equals(mid) || t.getIntValue("hid") > 0,
                    "00070".equals(mid) ? "heats" : "dateline");
        });
        api.on("getLanmuData", r -> {
            // 栏目: the forum's boards, each with its latest threads, as 00008 lists them
            JSONObject me = member(store, r);
            List<JSONObject> posts = new ArrayList<>();
            if (num(r, "page", 1) <= 1) {
                for (JSONObject f : store.where("forums", f -> "forum".equals(f.getString("type")))) {
                    posts.add(ForumActions.boardOut(store, f, me));
                }
            }
            JSONObject inf = new JSONObject();
            inf.put("posts", posts);
            return inf(inf);
        });
        api.on("getAllTopic", r -> topics(Store.page(store.where("topics", t -> true), num(r, "page", 1), PAGE_SIZE)));
        api.on("getMyPulishTopic", r -> {
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            return topics(Store.page(store.where("topics", t -> t.getString("uid").equals(user.getString("uid"))), num(r, "page", 1), PAGE_SIZE));
        });
        api.on("getMyFollowTopic", r -> {
            // the threads of the topics the member follows (topic_follows, which 00075 writes)
            JSONObject user = member(store, r);
            if (user == null) {
                return fail(NOT_SIGNED_IN);
            }
            List<String> followed = new ArrayList<>();
            for (JSONObject f : store.where("topic_follows", f -> f.getString("uid").equals(user.getString("uid")))) {
                followed.add(f.getString("hid"));
            }
            return ForumActions.threadPage(store, params(r), t -> followed.contains(t.getString("hid")), "dateline");
        });
        // 主题分类 (school_thread_classes, each under a board of forums.json): every group's boards
        // with their classes, one board's classes, and a page of one class's threads, newest first
        api.on("getAllThreadClass", r -> {
            JSONArray groups = new JSONArray();
            for (JSONObject g : store.where("forums", f -> "group".equals(f.getString("type")))) {
                JSONObject group = new JSONObject(true);
                group.put("title", g.getString("name"));
                group.put("fid", g.getString("fid"));
                JSONArray boards = new JSONArray();
                for (JSONObject f : store.where("forums", f -> g.getString("fid").equals(f.getString("fup")))) {
                    JSONObject board = threadClasses(store, f);
                    if (!board.getJSONArray("data").isEmpty()) {
                        boards.add(board);
                    }
                }
                group.put("data", boards);
                groups.add(group);
            }
            return inf(groups);
        });
        api.on("getThreadClass", r -> {
            JSONObject board = store.find("forums", "fid", r.get("sub_fid", ""));
            if (board == null || !board.getString("fup").equals(r.get("fid", ""))) {
                return fail("版块不存在");
            }
            return inf(threadClasses(store, board));
        });
        api.on("getThreadClassThreads", r -> ForumActions.threadPage(store, params(r),
                t -> t.getString("fid").equals(r.get("fid", "")) && r.get("typeid", "").equals(t.getString("typeid")), "dateline"));
    }

    static JSONObject threadClasses(Store store, JSONObject board) {
        JSONObject o = pick(board, "fid", "name");
        JSONArray classes = new JSONArray();
        for (JSONObject c : store.where("school_thread_classes", c -> c.getString("fid").equals(board.getString("fid")))) {
            classes.add(pick(c, "typeid", "name"));
        }
        o.put("data", classes);
        return o;
    }

    // helpers

    /**
     * The member whose uid and token the request carries, or null.
     */
    static JSONObject member(Store store, StubServer.Request r) {
        return ForumActions.member(store, params(r));
    }

    /** The request's parameters as the forum's actions read them. */
    static JSONObject params(StubServer.Request r) {
        return new JSONObject(new HashMap<String, Object>(r.params));
    }

    static JSONObject inf(Object inf) {
        JSONObject answer = ok(null);
        answer.put("inf", inf);
        return answer;
    }

    /**
     * A page of the list in data, with page and is_continue beside it.
     */
    static JSONObject paged(List<JSONObject> all, StubServer.Request r) {
        int page = Math.max(1, num(r, "page", 1));
        JSONObject answer = ok(Store.page(all, page, PAGE_SIZE));
        answer.put("page", page);
        answer.put("is_continue", page * PAGE_SIZE < all.size() ? 1 : 0);
        return answer;
    }

    /**
     * The part of a list that start and size ask for.
     */
    static List<JSONObject> slice(List<JSONObject> all, StubServer.Request r) {
        int start = Math.min(all.size(), Math.max(0, num(r, "start", 0)));
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + num(r, "size", PAGE_SIZE))));
    }

    static int num(StubServer.Request r, String name, int fallback) {
        try {
            return (int) Double.parseDouble(r.get(name, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<>(o));
    }

    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject p = new JSONObject(true);
        for (String k : keys) {
            p.put(k, o.get(k));
        }
        return p;
    }

    static JSONObject record(StubServer.Request r, String... names) {
        JSONObject rec = new JSONObject(true);
        for (String n : names) {
            rec.put(n, r.get(n, ""));
        }
        return rec;
    }

    /**
     * A new record signed by the member: uid, name and avatar under the table's own keys.
     */
    static JSONObject author(JSONObject user, String uidKey, String nameKey) {
        JSONObject a = new JSONObject(true);
        a.put(uidKey, user.getIntValue("uid"));
        a.put(nameKey, user.getString("nickname"));
        a.put("avatar", "{host}/static/avatar/" + user.getString("uid") + ".png");
        return a;
    }

    static List<JSONObject> newestFirst(List<JSONObject> list, String key) {
        list.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(key)).reversed());
        return list;
    }

    static List<JSONObject> mostVoted(List<JSONObject> list) {
        list.sort(Comparator.comparingInt((JSONObject o) -> o.getIntValue("vote_count")).reversed());
        return list;
    }

    /**
     * Takes out the record with the request's id if the member wrote it.
     */
    static JSONObject deleteOwn(Store store, StubServer.Request r, String table, String idKey, String ownerKey) {
        JSONObject user = member(store, r);
        if (user == null) {
            return fail(NOT_SIGNED_IN);
        }
        JSONObject found = store.find(table, idKey, r.get(idKey));
        if (found == null) {
            return fail("内容不存在");
        }
        if (!found.getString(ownerKey).equals(user.getString("uid"))) {
            return fail("只能删除自己发布的内容");
        }
        store.remove(table, o -> o == found);
        return ok(null);
    }

    static JSONObject userByPhone(Store store, String phone) {
        List<JSONObject> users = store.where("users", u -> phone.equals(u.getString("mobile")) || phone.equals(u.getString("username")));
        return users.isEmpty() ? null : users.get(0);
    }

    static void sendSms(Store store, String phone) {
        store.remove("school_sms", s -> s.getString("phone").equals(phone));
        JSONObject sms = new JSONObject(true);
        sms.put("phone", phone);
        sms.put("code", String.valueOf(100000 + new Random().nextInt(900000)));
        store.add("school_sms", "id", sms);
        // The code is only kept in school_sms and printed to the console, and no text message
        // reaches the phone, as one would from a real SMS service; `phoneCode` in check or
        // change_pwd mode must be given the printed number.
        System.out.println("stand-in SMS to " + phone + ": " + sms.getString("code"));
    }

    static int points(Store store, JSONObject user) {
        int sum = 0;
        for (JSONObject c : store.where("school_points", c -> c.getString("uid").equals(user.getString("uid")))) {
            sum += c.getIntValue("credit");
        }
        return sum;
    }

    /**
     * A task done by the member: until it has been done num times (today, in a daily group) it
     * counts, and its award goes to his points.
     */
    static void taskDone(Store store, JSONObject user, int taskId) {
        for (Object g : store.table("school_tasks")) {
            for (Object o : ((JSONObject) g).getJSONArray("tasks")) {
                JSONObject task = (JSONObject) o;
                if (task.getIntValue("id") == taskId && taskDegree(store, user, (JSONObject) g, taskId) < task.getIntValue("num")) {
                    JSONObject done = new JSONObject(true);
                    done.put("uid", user.getString("uid"));
                    done.put("task_id", taskId);
                    done.put("dateline", now());
                    store.add("school_task_done", "id", done);
                    JSONObject record = new JSONObject(true);
                    record.put("uid", user.getString("uid"));
                    record.put("title", task.getString("title"));
                    record.put("credit", Integer.parseInt(task.getString("award").replaceAll("\\D", "")));
                    record.put("dateline", now());
                    store.add("school_points", "id", record);
                }
            }
        }
    }

    static int taskDegree(Store store, JSONObject user, JSONObject group, int taskId) {
        long since = group.getBooleanValue("daily") ? now() - now() % 86400 : 0;
        return store.where("school_task_done", d -> d.getString("uid").equals(user.getString("uid"))
                && d.getIntValue("task_id") == taskId && d.getLongValue("dateline") >= since).size();
    }

    static JSONObject creditList(Store store, StubServer.Request r, Predicate<JSONObject> kind) {
        JSONObject user = member(store, r);
        if (user == null) {
            return fail(NOT_SIGNED_IN);
        }
        JSONObject inf = new JSONObject();
        inf.put("creditList", Store.page(newestFirst(store.where("school_points",
                c -> c.getString("uid").equals(user.getString("uid")) && kind.test(c)), "dateline"), num(r, "page", 1), num(r, "size", PAGE_SIZE)));
        return inf(inf);
    }

    /**
     * The home page's (or a category's) sections: the top types, each with its sub types.
     */
    static List<JSONObject> sections(Store store, String category) {
        List<JSONObject> sections = new ArrayList<>();
        for (JSONObject type : store.where("school_links", l -> l.getIntValue("parent_id") == 0 && (category == null || l.getString("category").equals(category)))) {
            JSONObject section = copy(type);
            section.put("sub_types", store.where("school_links", l -> l.getString("parent_id").equals(type.getString("type_id"))));
            sections.add(section);
        }
        return sections;
    }

    static JSONObject typeWithMedias(JSONObject type, List<JSONObject> medias) {
        JSONObject data = new JSONObject(true);
        data.put("type", type);
        data.put("medias", medias);
        return data;
    }

    static JSONObject introduce(String name, List<JSONObject> medias) {
        JSONObject type = new JSONObject(true);
        type.put("type_name", name);
        type.put("icon_img", "{host}/static/type/introduce.png");
        type.put("media_show_type", 1);
        JSONObject data = new JSONObject(true);
        data.put("type", type);
        data.put("medias", medias);
        return data;
    }

    static boolean praised(Store store, JSONObject dubbing, JSONObject user) {
        return !store.where("school_dubbing_praises", p -> p.getString("dubbing_id").equals(dubbing.getString("dubbing_id"))
                && p.getString("uid").equals(user.getString("uid"))).isEmpty();
    }

    static boolean collected(Store store, JSONObject user, String dataType, String key) {
        return !store.where("school_collections", c -> c.getString("uid").equals(user.getString("uid"))
                && c.getString("data_type").equals(dataType) && c.getString("key").equals(key)).isEmpty();
    }

    /**
     * Collects, or takes out what the member had collected.
     */
    static JSONObject toggleCollection(Store store, StubServer.Request r, String dataType, String table, String idKey) {
        JSONObject user = member(store, r);
        if (user == null) {
            return fail(NOT_SIGNED_IN);
        }
        String key = r.get(idKey.equals("uid") ? "train_id" : idKey);
        if (store.find(table, idKey, key) == null) {
            return fail("内容不存在");
        }
        if (!store.remove("school_collections", c -> c.getString("uid").equals(user.getString("uid"))
                && c.getString("data_type").equals(dataType) && c.getString("key").equals(key))) {
            JSONObject c = new JSONObject(true);
            c.put("uid", user.getString("uid"));
            c.put("data_type", dataType);
            c.put("key", key);
            c.put("fav_time", now());
            store.add("school_collections", "favorite_id", c);
        }
        return ok(null);
    }

    /**
     * A picture book as the app reads it: its pages' pictures and texts each in one "|"-separated
     * image_url and page_text, a page an item.
     */
    static JSONObject asBook(JSONObject b) {
        JSONObject book = copy(b);
        List<String> images = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (Object p : (JSONArray) book.remove("pages")) {
            images.add(((JSONObject) p).getString("image_url"));
            texts.add(((JSONObject) p).getString("page_text"));
        }
        book.put("image_url", String.join("|", images));
        book.put("page_text", String.join("|", texts));
        return book;
    }

    /**
     * A dubbing as the picture-book lists show it.
     */
    static JSONObject dubbingAsBook(Store store, JSONObject d, JSONObject user) {
        JSONObject book = store.find("school_picbooks", "msg_id", d.getString("msg_id"));
        JSONObject item = book == null ? new JSONObject(true) : asBook(book);
        item.putAll(pick(d, "msg_id", "dubbing_id", "add_time", "avatar", "child_name", "comment_count", "play_count", "zan_count", "is_video_dubbing", "short_desc", "total_time"));
        item.put("original_dubbing_id", d.getIntValue("dubbing_id"));
        item.put("dub_comment_count", d.getIntValue("comment_count"));
        item.put("send_time", d.getLongValue("add_time"));
        item.put("is_praised", user != null && praised(store, d, user) ? 1 : 0);
        return item;
    }

    /**
     * The member's own dubbings, newest first, as the picture-book lists show them.
     */
    static List<JSONObject> ownDubbings(Store store, JSONObject user) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject d : newestFirst(store.where("school_dubbings", d -> d.getString("user_id").equals(user.getString("uid"))), "add_time")) {
            mine.add(dubbingAsBook(store, d, user));
        }
        return mine;
    }

    /**
     * Keeps the request's uploaded file part (with its file name's extension) and returns its address.
     */
    static String keep(Store store, StubServer.Request r, String part, String name) {
        String fileName = r.fileNames.get(part);
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return "{host}" + store.keepFile(name, dot < 0 ? "" : fileName.substring(dot), r.files.get(part));
    }

    /**
     * A new dubbing of a picture book or draw video, or a refusal.
     */
    static JSONObject addDubbing(Store store, StubServer.Request r, String table, int isVideo) {
        JSONObject user = member(store, r);
        if (user == null) {
            return fail(NOT_SIGNED_IN);
        }
        if (store.find(table, "msg_id", r.get("msg_id")) == null) {
            return fail("内容不存在");
        }
        int count = num(r, "count", 0);
        JSONArray pages = new JSONArray();
        for (int i = 0; i < count; i++) {
            if (!r.files.containsKey("dubbing" + i)) {
                return fail("第" + (i + 1) + "页还没有录音");
            }
            JSONObject page = new JSONObject(true);
            page.put("image_url", r.get("image_url" + i, ""));
            page.put("dubbing_link", keep(store, r, "dubbing" + i, "dubbing"));
            pages.add(page);
        }
        if (pages.isEmpty()) {
            return fail("还没有录音");
        }
        JSONObject d = author(user, "user_id", "nick_name");
        d.putAll(record(r, "child_name", "school_name", "teacher"));
        d.put("msg_id", num(r, "msg_id", 0));
        d.put("short_desc", r.get("desc", ""));
        d.put("total_time", num(r, "total_time", 0));
        d.put("total_score", r.get("total_score", "0"));
        d.put("score", r.get("score", ""));
        d.put("add_time", now());
        d.put("is_original", 0);
        d.put("is_video_dubbing", isVideo);
        d.put("pages", pages);
        store.add("school_dubbings", "dubbing_id", d);
        return d;
    }

    static JSONObject attendance(Store store, JSONObject user) {
        JSONObject a = store.find("school_attendance", "uid", user.getString("uid"));
        if (a == null) {
            a = new JSONObject(true);
            a.put("uid", user.getString("uid"));
            a.put("child_avatar", "");
            JSONObject family = new JSONObject(true);
            for (int i = 1; i <= 6; i++) {
                family.put("avatar" + i, "");
            }
            family.put("need_sync", 0);
            a.put("family_avatar", family);
            store.table("school_attendance").add(a);
        }
        return a;
    }

    /**
     * The forum's topics (the table the topic pages use), each with its logo's full address.
     */
    static JSONObject topics(List<JSONObject> topics) {
        JSONArray rows = new JSONArray();
        for (JSONObject t : topics) {
            JSONObject row = copy(t);
            row.put("icon", ForumActions.pic(t.getString("icon")));
            rows.add(row);
        }
        JSONObject inf = new JSONObject();
        inf.put("hInfo", rows);
        return inf(inf);
    }
}

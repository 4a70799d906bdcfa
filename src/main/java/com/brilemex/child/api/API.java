/*
 * Wraps each server operation in a static method that builds a form and posts it. params builds
 * the form from the member's uid and token, read from shared preferences, and the client version,
 * followed by the call's own name-value pairs. putFile adds upload files. call posts the form to
 * URLs.OpenAPI plus the operation name through a new API instance and leaves parsing and delivery
 * to the CallBack. getDubbingScore is the only call that sends JSON and gets a raw string back.
 * The stored member is read each time a form is built, so a sign-in or sign-out affects only later
 * calls.
 */
package com.brilemex.child.api;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.api.callback.CallBack;
import com.brilemex.child.entity.ResultAD;
import com.brilemex.child.entity.ResultAddressList;
import com.brilemex.child.entity.ResultAllThreadClass;
import com.brilemex.child.entity.ResultAttendancePhotos;
import com.brilemex.child.entity.ResultBase;
import com.brilemex.child.entity.ResultCreditList;
import com.brilemex.child.entity.ResultDailyIntroduce;
import com.brilemex.child.entity.ResultDailyMsg;
import com.brilemex.child.entity.ResultDrawBooks;
import com.brilemex.child.entity.ResultDrawBooksDetail;
import com.brilemex.child.entity.ResultDrawBooksDubbingComment;
import com.brilemex.child.entity.ResultDrawBooksIndex;
import com.brilemex.child.entity.ResultDrawVideoCompleteData;
import com.brilemex.child.entity.ResultDrawVideoDetails;
import com.brilemex.child.entity.ResultExchange;
import com.brilemex.child.entity.ResultFirstScreenAd;
import com.brilemex.child.entity.ResultForum;
import com.brilemex.child.entity.ResultGiftInfo;
import com.brilemex.child.entity.ResultGoldAnchorInfo;
import com.brilemex.child.entity.ResultGoldAnchorPerson;
import com.brilemex.child.entity.ResultGoods;
import com.brilemex.child.entity.ResultGoodsDetail;
import com.brilemex.child.entity.ResultGoodsList;
import com.brilemex.child.entity.ResultHomePageData;
import com.brilemex.child.entity.ResultHotForum;
import com.brilemex.child.entity.ResultImageSoundData;
import com.brilemex.child.entity.ResultLanmu;
import com.brilemex.child.entity.ResultMediaCollectionList;
import com.brilemex.child.entity.ResultMediaCommentInATypeId;
import com.brilemex.child.entity.ResultMediaShow;
import com.brilemex.child.entity.ResultSchoolLinksType;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.entity.ResultSchoolTypeInfoWithMedias;
import com.brilemex.child.entity.ResultShake;
import com.brilemex.child.entity.ResultShare;
import com.brilemex.child.entity.ResultShowTab;
import com.brilemex.child.entity.ResultTaskList;
import com.brilemex.child.entity.ResultThreadClass;
import com.brilemex.child.entity.ResultTopic;
import com.brilemex.child.entity.ResultTrainArea;
import com.brilemex.child.entity.ResultTrainingAlbumList;
import com.brilemex.child.entity.ResultTrainingCommentList;
import com.brilemex.child.entity.ResultTrainingCourseDetail;
import com.brilemex.child.entity.ResultTrainingCourseList;
import com.brilemex.child.entity.ResultTrainingDetail;
import com.brilemex.child.entity.ResultTrainingList;
import com.brilemex.child.entity.ResultTrainingPhotoList;
import com.brilemex.child.entity.ResultVCode;
import com.brilemex.child.entity.ResultVideoShowMsg;
import com.brilemex.child.entity.ResultVipMemberIntro;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.model.RegInfo;
import com.brilemex.child.sdk.Log;
import com.brilemex.child.sdk.Util;
import com.brilemex.child.widget.TrainFilterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The school open API: each call posts its parameters as a form to URLs.OpenAPI + its name, with
 * the signed-in member's uid and token and the client's version, and hands the answer to its
 * CallBack.
 */
public class API<T> extends BaseAPI<T> {

    /**
     * Log tag for the missing-file and JSON error messages.
     */
    private static final String TAG = "childedu.API";

    /**
     * A new API is created for each request, typed by the callback's result, so the generic
     * parameter follows each call.
     */
    private static <T> void call(String name, AjaxParams params, CallBack<T> callBack) {
        new API<T>().post(URLs.OpenAPI + name, params, callBack);
    }

    /**
     * uid, token and ver, then the given names and values; a boolean goes as 1 or 0, a null is
     * left out.
     */
    private static AjaxParams params(Object... namesAndValues) {
        AjaxParams params = new AjaxParams();
        // Credentials are read again for every request rather than cached here.
        RegInfo member = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext());
        params.put("uid", member.uid);
        params.put("token", member.token);
        params.put("ver", String.valueOf(Util.getClientVersion()));
        // Arguments are read two at a time as name and value. The test i + 1 < length drops a
        // trailing name that has no value; for example, ("a", 1, "b") sends only a=1.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof Boolean) {
                // Booleans become the integers 1 and 0 before String.valueOf, so true is sent as
                // "1".
                value = (Boolean) value ? 1 : 0;
            }
            // Every even slot is cast to String, so a name must be a String. Numbers go through
            // String.valueOf; for example, a float rating of 4.5 is sent as "4.5".
            params.put((String) namesAndValues[i], value == null ? null : String.valueOf(value));
        }
        return params;
    }

    /**
     * A file to upload; an empty path is left out, a missing file only logged.
     */
    private static void putFile(AjaxParams params, String name, String path) {
        // A null or empty path adds no field.
        if (Util.isNullOrNil(path)) {
            return;
        }
        try {
            // A missing file drops only this field. The request is still sent with everything
            // else.
            params.put(name, new File(path));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "no file to upload, %s", path);
        }
    }

    // 收货地址

    public static void addressList(CallBack<ResultAddressList> callBack) {
        // Even with no arguments, the form carries uid, token and ver.
        call("addressList", params(), callBack);
    }

    public static void addressAdd(String consignee, String phone, String province, String city, String area,
            String address, CallBack<ResultBase> callBack) {
        // The six address parts go under the same names as the parameters.
        call("addressAdd", params("consignee", consignee, "phone", phone, "province", province, "city", city,
                "area", area, "address", address), callBack);
    }

    public static void addressDel(String id, CallBack<ResultBase> callBack) {
        call("addressDel", params("id", id), callBack);
    }

    // 积分商城, 任务, 摇一摇

    public static void getGoodsList(int page, int size, CallBack<ResultGoodsList> callBack) {
        // Paged by page number and size, both sent as decimal strings.
        call("getGoodsList", params("page", page, "size", size), callBack);
    }

    public static void getGoodsDetail(String id, CallBack<ResultGoodsDetail> callBack) {
        call("getGoodsDetail", params("id", id), callBack);
    }

    public static void searchGoodsInfo(int page, String keyword, CallBack<ResultGoods> callBack) {
        call("searchGoodsInfo", params("page", page, "keyword", keyword), callBack);
    }

    public static void exchange(String goodsId, int count, String consignee, String phone, String address,
            CallBack<ResultExchange> callBack) {
        // goodsId goes under goods_id. The delivery fields travel with the exchange request
        // itself.
        call("exchange", params("goods_id", goodsId, "count", count, "consignee", consignee, "phone", phone,
                "address", address), callBack);
    }

    public static void getPointsRecord(int page, int size, CallBack<ResultCreditList> callBack) {
        call("getPointsRecord", params("page", page, "size", size), callBack);
    }

    public static void getExchangeRecord(int page, int size, CallBack<ResultCreditList> callBack) {
        call("getExchangeRecord", params("page", page, "size", size), callBack);
    }

    public static void getTaskList(CallBack<ResultTaskList> callBack) {
        call("getTaskList", params(), callBack);
    }

    public static void shake(CallBack<ResultShake> callBack) {
        call("shake", params(), callBack);
    }

    // 短信验证码

    public static void phoneCode(String mode, String phone, String code, CallBack<ResultVCode> callBack) {
        // This overload expects a ResultVCode answer.
        call("phoneCode", params("mode", mode, "phone", phone, "code", code), callBack);
    }

    /**
     * Posts the same phoneCode operation with an added password field, and expects a plain
     * ResultBase instead of a ResultVCode.
     */
    public static void phoneCode(String mode, String phone, String code, String password, CallBack<ResultBase> callBack) {
        call("phoneCode", params("mode", mode, "phone", phone, "code", code, "password", password), callBack);
    }

    public static void submitVCode(String mode, String phone, String vcodeName, String vcode, CallBack<ResultBase> callBack) {
        // vcodeName goes under vcode_name.
        call("submitVCode", params("mode", mode, "phone", phone, "vcode_name", vcodeName, "vcode", vcode), callBack);
    }

    // 首页, 广告, 栏目

    public static void getFirstScreenAd(CallBack<ResultFirstScreenAd> callBack) {
        call("getFirstScreenAd", params(), callBack);
    }

    public static void getAD(String isVip, String age, String tag, String data, CallBack<ResultAD> callBack) {
        // isVip is a String here and goes under is_vip unchanged, not as 1 or 0.
        call("getAD", params("is_vip", isVip, "age", age, "tag", tag, "data", data), callBack);
    }

    public static void schoolGetHomePageData(CallBack<ResultHomePageData> callBack) {
        call("schoolGetHomePageData", params(), callBack);
    }

    /**
     * Unlike the other calls, this one takes the callback before its argument. categoryType goes
     * under type.
     */
    public static void schoolGetCategoryPageDataByType(CallBack<ResultHomePageData> callBack, String categoryType) {
        call("schoolGetCategoryPageDataByType", params("type", categoryType), callBack);
    }

    public static void schoolGetHomePagerShowFunctionItemData(int version, CallBack<ResultSchoolLinksType> callBack) {
        // The int version is sent under the version field, alongside the ver that params always
        // adds.
        call("schoolGetHomePagerShowFunctionItemData", params("version", version), callBack);
    }

    public static void schoolGetLinksSubTypes(int typeId, CallBack<ResultSchoolLinksType> callBack) {
        call("schoolGetLinksSubTypes", params("type_id", typeId), callBack);
    }

    public static void schoolGetTypeInfoWithMedias(String mediaType, int typeId, CallBack<ResultSchoolTypeInfoWithMedias> callBack) {
        // mediaType goes under media_type and typeId under type_id.
        call("schoolGetTypeInfoWithMedias", params("media_type", mediaType, "type_id", typeId), callBack);
    }

    public static void getSeriesDetailInfo(int utype, int seriesId, CallBack<ResultSchoolTypeInfoWithMedias> callBack) {
        // seriesId goes under series_id.
        call("getSeriesDetailInfo", params("utype", utype, "series_id", seriesId), callBack);
    }

    public static void getVipMemberIntro(int utype, CallBack<ResultVipMemberIntro> callBack) {
        call("getVipMemberIntro", params("utype", utype), callBack);
    }

    public static void unlockMediaResource(int utype, int mediaId, CallBack<ResultBase> callBack) {
        // mediaId goes under media_id.
        call("unlockMediaResource", params("utype", utype, "media_id", mediaId), callBack);
    }

    // 每日读, 推荐, 搜索

    public static void getDailyMsg(int atype, int utype, String from, int page, CallBack<ResultDailyMsg> callBack) {
        // from is a String and goes as given. The int fields go as decimal text.
        call("getDailyMsg", params("atype", atype, "utype", utype, "from", from, "page", page), callBack);
    }

    public static void getDailyIntroduceData(String type, int page, CallBack<ResultDailyIntroduce> callBack) {
        call("getDailyIntroduceData", params("type", type, "page", page), callBack);
    }

    public static void searchMediaInfo(int page, String keyword, CallBack<ResultDailyIntroduce> callBack) {
        call("searchMediaInfo", params("page", page, "keyword", keyword), callBack);
    }

    public static void teacherRecommend(int utype, String title, String content, String url, String img, String classId,
            CallBack<ResultShare> callBack) {
        // classId goes under class_id.
        call("teacherRecommend", params("utype", utype, "title", title, "content", content, "url", url, "img", img,
                "class_id", classId), callBack);
    }

    // 收藏, 评论

    public static void GetMediaCollectionList(int utype, int dataType, int mediaType, boolean isBabyOrWork,
            CallBack<ResultMediaCollectionList> callBack) {
        // isBabyOrWork goes under is_baby_or_work as 1 or 0.
        call("GetMediaCollectionList", params("utype", utype, "data_type", dataType, "media_type", mediaType,
                "is_baby_or_work", isBabyOrWork), callBack);
    }

    public static void handleCollection(int utype, int dataType, int mediaType, String sourceId, String name, int isAudio,
            String thumbImg, String thumbThumbImg, CallBack<ResultShare> callBack) {
        // isAudio is already an int, so it goes as given. The two thumbnail addresses go under
        // thumb_img and thumb_thumb_img.
        call("handleCollection", params("utype", utype, "data_type", dataType, "media_type", mediaType, "source_id", sourceId,
                "name", name, "is_audio", isAudio, "thumb_img", thumbImg, "thumb_thumb_img", thumbThumbImg), callBack);
    }

    public static void getMediaCommentsInASeriesId(int utype, int seriesId, int page, CallBack<ResultMediaCommentInATypeId> callBack) {
        // Comments are paged by page number within one series.
        call("getMediaCommentsInASeriesId", params("utype", utype, "series_id", seriesId, "page", page), callBack);
    }

    public static void submitCommentInCurriculum(int utype, int seriesId, float rating, String comment, CallBack<ResultBase> callBack) {
        // rating is a float and is sent in String.valueOf form, for example "4.5".
        call("submitCommentInCurriculum", params("utype", utype, "series_id", seriesId, "rating", rating, "comment", comment), callBack);
    }

    public static void deleteMediaCommentInSeriesId(int utype, int seriesId, int commentId, CallBack<ResultBase> callBack) {
        // Needs utype, the series and the comment id together.
        call("deleteMediaCommentInSeriesId", params("utype", utype, "series_id", seriesId, "comment_id", commentId), callBack);
    }

    // 金牌主播

    public static void getGoldAnchorList(int page, CallBack<ResultGoldAnchorInfo> callBack) {
        // Paged by page number.
        call("getGoldAnchorList", params("page", page), callBack);
    }

    public static void getGoldAnchorInfo(int anchorId, int page, CallBack<ResultGoldAnchorPerson> callBack) {
        // anchorId goes under anchor_id.
        call("getGoldAnchorInfo", params("anchor_id", anchorId, "page", page), callBack);
    }

    public static void getGoldAnchorAlbumInfo(int collectionId, int page, CallBack<ResultSchoolMediaInfo> callBack) {
        // collectionId goes under collection_id.
        call("getGoldAnchorAlbumInfo", params("collection_id", collectionId, "page", page), callBack);
    }

    // 宝贝秀, 作品秀

    public static void getMediaShowTabInfo(int utype, boolean isKindergarten, int typeId, CallBack<ResultShowTab> callBack) {
        // isKindergarten goes as 1 or 0.
        call("getMediaShowTabInfo", params("utype", utype, "is_kindergarten", isKindergarten, "type_id", typeId), callBack);
    }

    public static void getMediaShowInfo(int utype, boolean isKindergarten, boolean isSelfPublish, int code, int parentId,
            boolean getNewest, int page, CallBack<ResultMediaShow> callBack) {
        // isSelfPublish goes under is_self and getNewest under newest, each as 1 or 0.
        call("getMediaShowInfo", params("utype", utype, "is_kindergarten", isKindergarten, "is_self", isSelfPublish,
                "code", code, "parent_id", parentId, "newest", getNewest, "page", page), callBack);
    }

    public static void getMediaShowComment(int msgId, CallBack<ResultMediaShow> callBack) {
        // msgId goes under msg_id.
        call("getMediaShowComment", params("msg_id", msgId), callBack);
    }

    public static void deleteMediaComment(int utype, int msgId, int commentId, CallBack<ResultBase> callBack) {
        call("deleteMediaComment", params("utype", utype, "msg_id", msgId, "comment_id", commentId), callBack);
    }

    public static void getMediaShowZan(int msgId, int page, CallBack<ResultMediaShow> callBack) {
        // Likes on a show are paged by page number.
        call("getMediaShowZan", params("msg_id", msgId, "page", page), callBack);
    }

    public static void handlePraiseInMediaShow(int utype, boolean isKindergarten, int msgId, String praiseType, CallBack<ResultBase> callBack) {
        // praiseType is a String here and goes as given.
        call("handlePraiseInMediaShow", params("utype", utype, "is_kindergarten", isKindergarten, "msg_id", msgId,
                "praise_type", praiseType), callBack);
    }

    public static void getGiftInfoInMediaShow(int utype, int msgId, int isDubbing, CallBack<ResultGiftInfo> callBack) {
        // isDubbing is an int and goes as given, not converted like a boolean.
        call("getGiftInfoInMediaShow", params("utype", utype, "msg_id", msgId, "is_dubbing", isDubbing), callBack);
    }

    public static void sendGiftInMediaShow(int utype, int msgId, int giftCode, int isDubbing, CallBack<ResultBase> callBack) {
        // giftCode goes under gift_code.
        call("sendGiftInMediaShow", params("utype", utype, "msg_id", msgId, "gift_code", giftCode, "is_dubbing", isDubbing), callBack);
    }

    public static void uploadMediaShow(int utype, boolean isKindergarten, int typeId, String upType, String title, String desc,
            String childName, String schoolName, String tutor, String videoPath, String imagePath, String voicePath,
            int videoLength, int voiceLength, String voiceBgPath, int voiceBgLength, CallBack<ResultBase> callBack) {
        // The text fields and lengths come first. tutor goes under teacher, and voiceBgLength
        // under voice_length_bg.
        AjaxParams params = params("utype", utype, "is_kindergarten", isKindergarten, "type_id", typeId, "up_type", upType,
                "title", title, "desc", desc, "child_name", childName, "school_name", schoolName, "teacher", tutor,
                "video_length", videoLength, "voice_length", voiceLength, "voice_length_bg", voiceBgLength);
        // Each of the four paths is optional; a null or empty path adds no field.
        putFile(params, "video", videoPath);
        putFile(params, "image", imagePath);
        putFile(params, "voice", voicePath);
        putFile(params, "voice_bg", voiceBgPath);
        call("uploadMediaShow", params, callBack);
    }

    // 视频秀

    public static void getVideoShowMsg(int page, CallBack<ResultVideoShowMsg> callBack) {
        // Paged by page number.
        call("getVideoShowMsg", params("page", page), callBack);
    }

    public static void deleteVideoShowMsg(String msgId, CallBack<ResultBase> callBack) {
        // msgId is a String here.
        call("deleteVideoShowMsg", params("msg_id", msgId), callBack);
    }

    public static void uploadVideoShowMsg(int videoShowFlag, String content, String videoPath, String imagePath,
            CallBack<ResultVideoShowMsg> callBack) {
        // Only the flag and content go as text fields; the two paths follow as optional files.
        AjaxParams params = params("video_show_flag", videoShowFlag, "content", content);
        putFile(params, "video", videoPath);
        putFile(params, "image", imagePath);
        call("uploadVideoShowMsg", params, callBack);
    }

    // 绘本配音

    public static void getDrawBooksIndexData(int utype, int typeId, int page, boolean isHideHeader, CallBack<ResultDrawBooksIndex> callBack) {
        // isHideHeader goes under hide_header as 1 or 0.
        call("getDrawBooksIndexData", params("utype", utype, "type_id", typeId, "page", page, "hide_header", isHideHeader), callBack);
    }

    public static void getDrawBooksListData(int utype, String typeId, String search, int page, int isGetAll, CallBack<ResultDrawBooks> callBack) {
        // typeId is a String here. isGetAll is an int and goes as given.
        call("getDrawBooksListData", params("utype", utype, "type_id", typeId, "search", search, "page", page,
                "is_get_all", isGetAll), callBack);
    }

    public static void getDrawBooksDetailData(int utype, boolean isKindergarten, int msgId, int page, CallBack<ResultDrawBooksDetail> callBack) {
        // isKindergarten goes as 1 or 0.
        call("getDrawBooksDetailData", params("utype", utype, "is_kindergarten", isKindergarten, "msg_id", msgId, "page", page), callBack);
    }

    public static void getDrawBooksDubbingInfoData(int utype, int dubbingId, int page, CallBack<ResultDrawBooksDubbingComment> callBack) {
        // dubbingId goes under dubbing_id, with paging by page number.
        call("getDrawBooksDubbingInfoData", params("utype", utype, "dubbing_id", dubbingId, "page", page), callBack);
    }

    public static void getDubbingImageSoundData(int utype, int dubbingId, CallBack<ResultImageSoundData> callBack) {
        // Fetches the page images and sounds of one dubbing.
        call("getDubbingImageSoundData", params("utype", utype, "dubbing_id", dubbingId), callBack);
    }

    public static void deleteDrawBooksDubbingMsg(int utype, int dubbingId, CallBack<ResultBase> callBack) {
        call("deleteDrawBooksDubbingMsg", params("utype", utype, "dubbing_id", dubbingId), callBack);
    }

    public static void updateMediaShowDubZan(int dubbingId, int praiseType, CallBack<ResultBase> callBack) {
        // praiseType is an int here, unlike handlePraiseInMediaShow.
        call("updateMediaShowDubZan", params("dubbing_id", dubbingId, "praise_type", praiseType), callBack);
    }

    public static void handleDubCollection(String type, int dubbingId, CallBack<ResultBase> callBack) {
        // type is a String and goes as given.
        call("handleDubCollection", params("type", type, "dubbing_id", dubbingId), callBack);
    }

    public static void uploadDrawBooksComment(int utype, int dubbingId, String content, List<File> images, CallBack<ResultBase> callBack) {
        AjaxParams params = params("utype", utype, "dubbing_id", dubbingId, "content", content);
        // images may be null. Fields are named by list index (image0, image1 and so on), and a
        // file that cannot be found only leaves its index out.
        for (int i = 0; images != null && i < images.size(); i++) {
            putFile(params, "image" + i, images.get(i).getPath());
        }
        call("uploadDrawBooksComment", params, callBack);
    }

    /**
     * Each page's picture goes by its address, its recorded sound as a file.
     */
    private static AjaxParams dubbingParams(int utype, boolean isKindergarten, int msgId, int totalTime, String schoolName,
            String childName, String tutorName, String desc, List<ResultImageSoundData.ImageSoundData.ImageAndSound> pages) {
        // count is the number of pages even when a dubbing file is missing. For example, with 3
        // pages and page 1's sound file gone, the form has count 3, image_url0 to image_url2, and
        // only dubbing0 and dubbing2.
        AjaxParams params = params("utype", utype, "is_kindergarten", isKindergarten, "msg_id", msgId, "total_time", totalTime,
                "school_name", schoolName, "child_name", childName, "teacher", tutorName, "desc", desc,
                "count", pages == null ? 0 : pages.size());
        for (int i = 0; pages != null && i < pages.size(); i++) {
            // Picture addresses are put straight into the form, not through params().
            params.put("image_url" + i, pages.get(i).getImage_url());
            putFile(params, "dubbing" + i, pages.get(i).getDubbing_link());
        }
        return params;
    }

    public static void uploadDrawBooksDubbing(int utype, boolean isKindergarten, int msgId, int totalTime, String schoolName,
            String childName, String tutorName, String desc, List<ResultImageSoundData.ImageSoundData.ImageAndSound> pages,
            CallBack<ResultBase> callBack) {
        // Sends the form built by dubbingParams unchanged.
        call("uploadDrawBooksDubbing", dubbingParams(utype, isKindergarten, msgId, totalTime, schoolName, childName,
                tutorName, desc, pages), callBack);
    }

    // 绘画视频配音

    public static void getDrawVideoDetailsInfo(boolean isKindergarten, int msgId, CallBack<ResultDrawVideoDetails> callBack) {
        // Fetches the details of one drawing video.
        call("getDrawVideoDetailsInfo", params("is_kindergarten", isKindergarten, "msg_id", msgId), callBack);
    }

    public static void getDrawVideoUserVideoInfo(boolean isKindergarten, String dubbingId, CallBack<ResultDrawVideoDetails> callBack) {
        // dubbingId is a String here.
        call("getDrawVideoUserVideoInfo", params("is_kindergarten", isKindergarten, "dubbing_id", dubbingId), callBack);
    }

    public static void handleDrawVideoCollection(String type, int msgId, CallBack<ResultBase> callBack) {
        // type is a String and goes as given.
        call("handleDrawVideoCollection", params("type", type, "msg_id", msgId), callBack);
    }

    public static void uploadDrawVideoDubbing(int utype, boolean isKindergarten, int msgId, int totalTime, String schoolName,
            String childName, String tutorName, String desc, int totalScore, String score,
            List<ResultImageSoundData.ImageSoundData.ImageAndSound> pages, CallBack<ResultDrawVideoCompleteData> callBack) {
        // Uses the same form as a picture-book dubbing, plus total_score as a decimal string and
        // score as given.
        AjaxParams params = dubbingParams(utype, isKindergarten, msgId, totalTime, schoolName, childName, tutorName, desc, pages);
        params.put("total_score", String.valueOf(totalScore));
        params.put("score", score);
        call("uploadDrawVideoDubbing", params, callBack);
    }

    /**
     * Scores a read sentence against its text; the answer is plain JSON with a score from 0 to 1.
     */
    public static void getDubbingScore(String text, String recognized, String auth, AjaxCallBack<String> callBack) {
        // This call sends only these three keys. The member's uid, token and ver are not added,
        // and the answer is handed to a raw AjaxCallBack<String>.
        JSONObject json = new JSONObject();
        try {
            json.put("text_1", text);
            json.put("text_2", recognized);
            json.put("access_token", auth);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever keys
            // were put.
            Log.e(TAG, "getDubbingScore, %s", e.getMessage());
        }
        new API<String>().postJson(URLs.OpenAPI + "getDubbingScore", json, callBack);
    }

    // 考勤照片

    public static void getAttendancePhotosInfo(int utype, CallBack<ResultAttendancePhotos> callBack) {
        // Takes only utype.
        call("getAttendancePhotosInfo", params("utype", utype), callBack);
    }

    public static void uploadChildImage(int utype, String path, CallBack<ResultBase> callBack) {
        // A null or empty path sends the request without an image.
        AjaxParams params = params("utype", utype);
        putFile(params, "image", path);
        call("uploadChildImage", params, callBack);
    }

    public static void uploadAttendancePhotos(int utype, String path1, String path2, String path3, String path4, String path5,
            String path6, CallBack<ResultBase> callBack) {
        AjaxParams params = params("utype", utype);
        // Six fixed slots numbered from 1, named image1 to image6. Empty paths are skipped, so
        // passing only path1 and path3 sends image1 and image3.
        String[] paths = {path1, path2, path3, path4, path5, path6};
        for (int i = 0; i < paths.length; i++) {
            putFile(params, "image" + (i + 1), paths[i]);
        }
        call("uploadAttendancePhotos", params, callBack);
    }

    public static void syncDataToLovi(int utype, CallBack<ResultBase> callBack) {
        // Takes only utype, beside the common fields.
        call("syncDataToLovi", params("utype", utype), callBack);
    }

    // 培训机构

    public static void trainArea(String cityCode, String city, CallBack<ResultTrainArea> callBack) {
        // Both the city code and the city name are sent.
        call("trainArea", params("city_code", cityCode, "city", city), callBack);
    }

    /**
     * The filter's chosen area (or, for 附近, distance), age, type and sort go along.
     */
    public static void trainList(double lat, double lng, String cityCode, TrainFilterView filter, int start, int size,
            CallBack<ResultTrainingList> callBack) {
        // Reads selected.value from all five filter adapters, so each one must hold a choice
        // before the call. Area and distance are both always sent.
        call("trainList", params("lat", lat, "lng", lng, "city_code", cityCode,
                "area", filter.areaAdapter.selected.value, "distance", filter.distanceAdapter.selected.value,
                "age", filter.ageAdapter.selected.value, "type", filter.typeAdapter.selected.value,
                "sort", filter.sortAdapter.selected.value, "start", start, "size", size), callBack);
    }

    public static void trainDetail(String trainId, CallBack<ResultTrainingDetail> callBack) {
        // trainId goes under train_id.
        call("trainDetail", params("train_id", trainId), callBack);
    }

    public static void trainCollection(String trainId, CallBack<ResultBase> callBack) {
        // Takes only the training id.
        call("trainCollection", params("train_id", trainId), callBack);
    }

    public static void trainReport(String trainId, int type, String content, CallBack<ResultBase> callBack) {
        // type is an int and content is free text.
        call("trainReport", params("train_id", trainId, "type", type, "content", content), callBack);
    }

    public static void trainCourseList(String trainId, int start, int size, CallBack<ResultTrainingCourseList> callBack) {
        // Training lists take a start and a size, where the other groups take a page number.
        call("trainCourseList", params("train_id", trainId, "start", start, "size", size), callBack);
    }

    public static void trainCourseDetail(String trainId, String courseId, CallBack<ResultTrainingCourseDetail> callBack) {
        call("trainCourseDetail", params("train_id", trainId, "course_id", courseId), callBack);
    }

    public static void trainAlbumList(String trainId, String albumId, int start, int size, CallBack<ResultTrainingAlbumList> callBack) {
        // Album lists take start and size, like the other training lists.
        call("trainAlbumList", params("train_id", trainId, "album_id", albumId, "start", start, "size", size), callBack);
    }

    public static void trainPhotoList(String trainId, String albumId, int start, int size, CallBack<ResultTrainingPhotoList> callBack) {
        // albumId picks which album's photos are listed.
        call("trainPhotoList", params("train_id", trainId, "album_id", albumId, "start", start, "size", size), callBack);
    }

    public static void trainCommentList(String id, int type, int start, int size, CallBack<ResultTrainingCommentList> callBack) {
        // The same id-and-type pair is used when posting a comment with trainComment.
        call("trainCommentList", params("id", id, "type", type, "start", start, "size", size), callBack);
    }

    public static void trainComment(String id, int type, int level, String content, CallBack<ResultBase> callBack) {
        // level goes under level as a decimal string.
        call("trainComment", params("id", id, "type", type, "level", level, "content", content), callBack);
    }

    // 论坛

    public static void getForum(CallBack<ResultForum> callBack) {
        // Takes no arguments beyond the common fields.
        call("getForum", params(), callBack);
    }

    public static void getForumPageData(String fid, String mid, int page, CallBack<ResultHotForum> callBack) {
        // fid and mid go under the same names, with paging by page number.
        call("getForumPageData", params("fid", fid, "mid", mid, "page", page), callBack);
    }

    public static void getLanmuData(String fid, String mid, int page, CallBack<ResultLanmu> callBack) {
        // Takes the same fid, mid and page as getForumPageData.
        call("getLanmuData", params("fid", fid, "mid", mid, "page", page), callBack);
    }

    // 主题分类: 各版块的分类, 一个版块的分类, 一个分类的帖子

    public static void getAllThreadClass(CallBack<ResultAllThreadClass> callBack) {
        // Takes no arguments beyond the common fields.
        call("getAllThreadClass", params(), callBack);
    }

    public static void getThreadClass(String fid, String subFid, CallBack<ResultThreadClass> callBack) {
        // subFid goes under sub_fid.
        call("getThreadClass", params("fid", fid, "sub_fid", subFid), callBack);
    }

    public static void getThreadClassThreads(String fid, String typeid, int page, CallBack<ResultHotForum> callBack) {
        // typeid is sent without an underscore.
        call("getThreadClassThreads", params("fid", fid, "typeid", typeid, "page", page), callBack);
    }

    public static void getAllTopic(int page, CallBack<ResultTopic> callBack) {
        // Paged by page number.
        call("getAllTopic", params("page", page), callBack);
    }

    public static void getMyFollowTopic(int page, CallBack<ResultHotForum> callBack) {
        // The answer uses the same ResultHotForum type as the forum page lists.
        call("getMyFollowTopic", params("page", page), callBack);
    }

    public static void getMyPulishTopic(int page, CallBack<ResultTopic> callBack) {
        // The method name is also the operation name in the URL, so its spelling must stay as it
        // is.
        call("getMyPulishTopic", params("page", page), callBack);
    }
}

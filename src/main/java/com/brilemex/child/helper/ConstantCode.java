/*
 * Every constant is fixed when the class first loads. The property must therefore be set before
 * anything touches ConstantCode, and later changes are ignored. With the property set, every
 * prefix, web and API, secure and plain, becomes the same value. The forum addresses below are
 * built by appending paths to the forum prefix.
 */
package com.brilemex.child.helper;

/**
 * Addresses of the back end. All of them follow one setting, the system property
 * "childedu.host" (a scheme, host and port such as http://127.0.0.1:8080), which points the forum,
 * school, shop and site prefixes at that one server; without it they name the production hosts.
 */
public class ConstantCode {

    /**
     * Read once at class load. It is null when the property is absent, and that null selects the
     * built-in defaults below.
     */
    private static final String HOST = System.getProperty("childedu.host");

    public static final String BBS_WEB_HOST_PREFIX = HOST != null ? HOST : "http://bbs.example";
    /**
     * The forum's host name, without scheme.
     */
    public static final String BBS_WEB_HOST = BBS_WEB_HOST_PREFIX.replaceFirst("^https?://", "");
    /**
     * Same value as the forum web prefix, so API calls and pages always share one host.
     */
    public static final String BBS_API_HOST_PREFIX = BBS_WEB_HOST_PREFIX;
    public static final String SCHOOL_WEB_HOST_PREFIX = HOST != null ? HOST : "http://portal.example";
    /**
     * By default the WEB and HTTP variants differ only in scheme. Once the host property is set,
     * they become identical.
     */
    public static final String SHOP_API_PREFIX_WEB = HOST != null ? HOST : "https://shop.example";
    public static final String SHOP_API_PREFIX_HTTP = HOST != null ? HOST : "http://shop.example";
    public static final String VIP_SHOP_PREFIX_WEB = HOST != null ? HOST : "https://shop.kids.example";
    public static final String VIP_SHOP_PREFIX_HTTP = HOST != null ? HOST : "http://shop.kids.example";
    public static final String APP_WEB_HOST_PREFIX = HOST != null ? HOST : "http://www.kidsapp.example";
    public static final String APP_SITE_HOST_PREFIX = HOST != null ? HOST : "http://www.app-site.example";

    /**
     * The forum API; the request's encoded parameters follow the "?".
     */
    public static final String BASE_URL = BBS_API_HOST_PREFIX + "/mobile.php?";

    /**
     * Each address below ends in a slash or an open query value, so callers append a path, file
     * name, uid or tid directly, as in AVATAR_BASE_URL + uid.
     */
    public static final String IMAGE_PREFIX = BBS_WEB_HOST_PREFIX + "/";
    public static final String ATTACHMENTPIC = BBS_WEB_HOST_PREFIX + "/data/attachment/forum/";
    public static final String ATTACHMENTCOMMONPIC = BBS_WEB_HOST_PREFIX + "/data/attachment/common/";
    /**
     * An alias of ATTACHMENTPIC, so hot pictures and forum attachments resolve under the same
     * folder.
     */
    public static final String HOTPIC = ATTACHMENTPIC;
    public static final String AVATAR_BASE_URL = BBS_WEB_HOST_PREFIX + "/uc_server/avatar.php?size=middle&uid=";
    public static final String SHARE_BASE_URL = BBS_WEB_HOST_PREFIX + "/forum.php?mod=viewthread&tid=";
}

/*
 * Builds two endpoint URLs, each joining a host prefix constant with a fixed path.
 */
package com.brilemex.child.api;

import com.brilemex.child.helper.ConstantCode;

public class URLs {

    public static final String API = ConstantCode.BBS_API_HOST_PREFIX + "/mobile.php";

    public static final String OpenAPI = ConstantCode.SCHOOL_WEB_HOST_PREFIX + "/open/mobile_api/";
}

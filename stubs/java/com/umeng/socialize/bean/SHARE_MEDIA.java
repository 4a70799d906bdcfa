// Stand-in for Umeng share's SHARE_MEDIA, written for this project: the platforms the code names;
// as in the SDK, a platform prints as its name in lower case ("sina", "qq", "weixin", ...).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, TENCENT, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}

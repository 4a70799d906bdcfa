/*
 * Only passes the context to ThirdPartyHelper; all its behaviour is inherited from it.
 */
package com.brilemex.child.model;

import android.content.Context;

/**
 * 一次分享：发帖前选择同步分享的平台时，先判断并完成该平台的授权（JudgeAuthor 等，见 ThirdPartyHelper）。
 */
public class ThirdPartyShare extends ThirdPartyHelper {

    public ThirdPartyShare(Context context) {
        super(context);
    }
}

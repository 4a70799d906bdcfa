// Stand-in for Umeng share's UMShareListener, written for this project: the answer to
// ShareAction.share (the stand-in only ever answers onError: nothing is shared).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}

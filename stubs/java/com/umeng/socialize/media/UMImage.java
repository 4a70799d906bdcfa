// Stand-in for Umeng share's UMImage, written for this project: the picture of a share, given by
// its address; nothing is loaded or sent.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}

// Stand-in for Umeng share's UMImageMark, written for this project: a watermark for shared
// pictures; nothing is shared here, so what it is given goes nowhere.
package com.umeng.social.tool;

import android.graphics.Bitmap;

public class UMImageMark {

    public void setGravity(int gravity) {
    }

    public void setMarkBitmap(Bitmap bitmap) {
    }
}

// Stand-in for the video trimmer's OnTrimVideoListener (life.knowledge4.videotrimmer), written for
// this project: the trimmer library is not served by any registry; VideoTrimmerFL reports through it.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}

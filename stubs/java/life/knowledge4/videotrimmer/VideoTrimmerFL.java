// Stand-in for the video trimmer's VideoTrimmerFL (life.knowledge4.videotrimmer), written for this
// project: the library is not served by any registry and is not rebuilt. The view shows nothing,
// plays nothing and trims nothing; once it has a video and a video listener it reports
// onVideoPrepared, and no trim is ever started, so OnTrimVideoListener hears nothing.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class VideoTrimmerFL extends FrameLayout {

    private Uri videoUri;
    private int maxDuration;
    private int videoTime;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;

    public VideoTrimmerFL(Context context) {
        super(context);
    }

    public VideoTrimmerFL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTrimmerFL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxDuration(int seconds) {
        maxDuration = seconds;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        prepared();
    }

    /** The video's length in seconds. */
    public void setmVideoTime(int seconds) {
        videoTime = seconds;
    }

    /** The trimmed clip's length in milliseconds: nothing is trimmed, so 0. */
    public long getmTimeVideo() {
        return 0;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
        prepared();
    }

    public void setVideoInformationVisibility(boolean visible) {
    }

    public void stopPlay() {
    }

    public void destroy() {
    }

    private void prepared() {
        // The library reports once its player has loaded the video; here, each setVideoURI or
        // setOnK4LVideoListener call made while both are set posts one more onVideoPrepared.
        if (videoUri != null && videoListener != null) {
            final OnK4LVideoListener listener = videoListener;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoPrepared();
                }
            });
        }
    }
}

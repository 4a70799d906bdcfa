// Stand-in for the video trimmer's OnK4LVideoListener (life.knowledge4.videotrimmer), written for
// this project: told when the video is "prepared".
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}

// Stand-in for Umeng push's UTrack, written for this project: only its callback type, the answer
// to PushAgent.addAlias.
package com.umeng.message;

public class UTrack {

    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}

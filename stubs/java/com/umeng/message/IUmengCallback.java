// Stand-in for Umeng push's IUmengCallback, written for this project: the answer to
// PushAgent.enable and disable.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}

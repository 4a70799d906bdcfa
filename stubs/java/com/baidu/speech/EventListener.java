// Stand-in for Baidu speech's EventListener, written for this project: the speech service is not
// rebuilt; EventManager answers through this listener with the names the SDK uses.
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}

// Stand-in for Baidu speech's EventManager, written for this project: there is no recognition
// service, so "asr.start" answers "asr.end" and "asr.exit" on the main thread with no
// recognition result (no "asr.partial" with a final_result); nothing is sent anywhere.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if (!"asr.start".equals(name)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : new ArrayList<EventListener>(listeners)) {
                    l.onEvent("asr.end", "{\"error\":7,\"desc\":\"No recognition result match\"}", null, 0, 0);
                    l.onEvent("asr.exit", "{}", null, 0, 0);
                }
            }
        });
    }
}

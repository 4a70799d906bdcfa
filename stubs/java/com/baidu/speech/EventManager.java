// Stand-in for Baidu speech's EventManager, written for this project: there is no recognition
// service, so "asr.start" answers on the main thread with the final result of what it recognized,
// nothing ("asr.partial" with result_type final_result and an empty best_result), then "asr.end"
// and "asr.exit"; nothing is sent anywhere.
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
                    l.onEvent("asr.partial", "{\"results_recognition\":[\"\"],\"result_type\":\"final_result\",\"best_result\":\"\"}", null, 0, 0);
                    l.onEvent("asr.end", "{\"error\":0,\"desc\":\"Speech Recognize success.\"}", null, 0, 0);
                    l.onEvent("asr.exit", "{}", null, 0, 0);
                }
            }
        });
    }
}

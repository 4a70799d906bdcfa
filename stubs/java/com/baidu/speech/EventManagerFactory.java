// Stand-in for Baidu speech's EventManagerFactory, written for this project: hands out the
// stand-in EventManager, which recognizes nothing.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        return new EventManager();
    }
}

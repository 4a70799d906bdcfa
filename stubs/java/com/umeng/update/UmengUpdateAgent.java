// Stand-in for Umeng's UmengUpdateAgent, written for this project: the update service is not
// rebuilt, so update answers that there is no update (nothing is shown, nothing is sent).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /**
     * The flag is ignored here; in Umeng's agent, true makes it check for updates only on Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}

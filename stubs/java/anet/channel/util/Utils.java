// Stand-in for anet's Utils, written for this project: only the shared application context the
// code reads. The push stand-ins (UMConfigure.init, PushAgent.getInstance) set it, as the push
// SDK that brings anet along did.
package anet.channel.util;

import android.content.Context;

public class Utils {
    public static Context context;

    private Utils() {
    }
}

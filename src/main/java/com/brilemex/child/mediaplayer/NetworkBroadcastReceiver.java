/*
 * Reacts to connectivity broadcasts: when Util.getNetworkType does not return 1 and
 * DownloadManager reports a download in progress, it sends childedu.action.NETWORK_CHANGE within
 * the app's own package so playback and download code can respond; when it returns 1 nothing
 * happens.
 */
package com.brilemex.child.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.download.DownloadManager;
import com.brilemex.child.util.Util;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Util.getNetworkType(context) == 1) {
            //wifi
        } else {
            //非 WIFI
            if (DownloadManager.getInstance(context).judgeDownloadingTask()) {
                //通知当前播放和正在下载
                Intent intent1 = new Intent("childedu.action.NETWORK_CHANGE");
                intent1.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
                context.sendBroadcast(intent1);
            }
        }
    }
}

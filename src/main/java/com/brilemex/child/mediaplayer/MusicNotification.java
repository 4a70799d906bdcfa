/*
 * Builds and posts the ongoing music-player notification with a custom RemoteViews layout, and
 * removes it again. getNotif fills the layout with the track name, an icon chosen by
 * isFromKindergarten, and broadcast PendingIntents for previous, play/pause, next and close, each
 * restricted to the app's package. getPendingIntent reads MusicPlayerService.mStatus to pick the
 * play or pause action and its icon. getNotificationColor inflates the platform's default
 * notification layout to learn the system title text color, falling back to findColor's
 * breadth-first search for a TextView. Posting and cancelling share NOTIFICATION_ID, so each
 * getNotif call replaces the previous notification instead of adding another.
 */
package com.brilemex.child.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.entity.ResultSchoolMediaInfo;
import com.brilemex.child.lib.R;

import java.util.LinkedList;

public class MusicNotification {
    private static final String TAG = "childedu.MusicNotification";
    /**
     * Shared by getNotif and cancelNotify; NotificationManager.notify with an id already showing
     * replaces that notification, which is how a rebuilt notification redraws in place.
     */
    public static final int NOTIFICATION_ID = 123321456;

    /**
     * Rebuilds the whole notification on every call, and the play button's icon and action are
     * read from MusicPlayerService.mStatus only at this moment, so a changed play state shows only
     * after another call. A null music does nothing and leaves any existing notification in place.
     */
    public static void getNotif(Context context, ResultSchoolMediaInfo.Data music,
                                boolean isFromKindergarten, NotificationManager manager) {
        if (music != null) {
            // Every broadcast below gets this package through setPackage, so only receivers inside
            // that package receive it.
            String pkgName = ApplicationHolder.getInstance().getIApp().getAppPackageName();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.music_notification);
            if (isFromKindergarten) {
                remoteViews.setImageViewResource(R.id.image, R.drawable.app_icon_kindergarten);
            } else {
                remoteViews.setImageViewResource(R.id.image, R.drawable.ic_about_logo);
            }
            // Applies the system notification title color so the track name matches the platform's
            // own notification text on its background.
            remoteViews.setTextColor(R.id.no_musicname, getNotificationColor(context));
            int nowplaystatus = MusicPlayerService.mStatus; // 正在播放的状态
            remoteViews.setTextViewText(R.id.no_musicname, music.getName());
            Intent preIntent = new Intent("childedu.action.PREVIOUS_CLICK");
            preIntent.setPackage(pkgName);
            // Previous, next and stop all use request code 123321456, yet they remain separate
            // PendingIntents because their actions differ and Intent matching compares actions;
            // FLAG_ONE_SHOT makes each one usable for a single send.
            PendingIntent prePendingIntent = PendingIntent.getBroadcast(context, 123321456, preIntent, PendingIntent.FLAG_ONE_SHOT);
            remoteViews.setOnClickPendingIntent(R.id.btnPrevious_player, prePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.btnPlay_player, getPendingIntent(context, remoteViews,
                    nowplaystatus, manager, music));
            Intent nextIntent = new Intent("childedu.action.NEXT_CLICK");
            nextIntent.setPackage(pkgName);
            PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 123321456, nextIntent, PendingIntent.FLAG_ONE_SHOT);
            remoteViews.setOnClickPendingIntent(R.id.btnNext_player, nextPendingIntent);
            Intent stopIntent = new Intent("childedu.action.STOP");
            stopIntent.setPackage(pkgName);
            remoteViews.setOnClickPendingIntent(R.id.btnClose, PendingIntent.getBroadcast(context, 123321456, stopIntent, PendingIntent.FLAG_ONE_SHOT));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContent(remoteViews);
            if (isFromKindergarten) {
                builder.setSmallIcon(com.brilemex.child.sdk.R.drawable.app_icon_kindergarten_small);
            } else {
                builder.setSmallIcon(com.brilemex.child.sdk.R.drawable.ic_about_logo_small);
            }
            // With FLAG_NO_CLEAR added below, the notification is not dismissed by tapping or
            // clearing and stays until cancelNotify removes it.
            builder.setAutoCancel(false);
            Notification notification = builder.build();
            // These fields are written on the already built Notification, so this icon overrides
            // the small icon chosen on the builder above.
            notification.icon = android.R.drawable.ic_media_play;//小图标
            notification.tickerText = music.getName();//这行的文字会显示在状态栏
            notification.when = System.currentTimeMillis();//设置时间
            // Tapping the notification body opens MediaPlayerActivity; FLAG_UPDATE_CURRENT keeps a
            // single PendingIntent under request code 0 and refreshes it on each rebuild.
            notification.contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MediaPlayerActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);//点击跳转的intent
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * A null manager is ignored rather than causing an exception.
     */
    public static void cancelNotify(NotificationManager manager) {
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);//取消通知
        }
    }

    //根据播放状态，来获取播放按钮的pendingIntent对象，已经播放按钮的图片
    private static PendingIntent getPendingIntent(Context context, RemoteViews remoteViews,
                                                  int nowplaystatus, NotificationManager manager,
                                                  ResultSchoolMediaInfo.Data music)//根据不同的状态来初始化不同的
    {
        Intent intent;
        PendingIntent pIntent;
        // Decides from the service's static status: while it equals PLAYER_STATUS_PLAYING the
        // button sends PAUSE and shows the pause icon; in any other status it sends PLAY and shows
        // the play icon.
        if (MusicPlayerService.mStatus == MusicPlayerService.PLAYER_STATUS_PLAYING) {
            intent = new Intent("childedu.action.PAUSE");
            intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
            // Request codes 0 and 1 keep the pause and play PendingIntents apart;
            // FLAG_UPDATE_CURRENT reuses an existing one rather than creating a new one on every
            // rebuild.
            pIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.btnPlay_player,
                    R.drawable.music_player_pause);// 更改播放图标
        } else {
            intent = new Intent("childedu.action.PLAY");
            intent.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
            pIntent = PendingIntent.getBroadcast(context, 1, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setImageViewResource(R.id.btnPlay_player,
                    R.drawable.music_player_play);// 更改播放图标
        }
        return pIntent;
    }

    /**
     * 获取当前手机版本通知栏字体颜色
     *
     * @return 通知栏标题的文字颜色
     */
    public static int getNotificationColor(Context context) {
        // Builds an empty notification only to obtain the platform's standard content layout; when
        // contentView comes back null on Android N or later,
        // Notification.Builder.createContentView supplies it instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        final Notification notification = builder.build();
        RemoteViews contentView = notification.contentView;
        if (contentView == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentView = new Notification.Builder(context).createContentView();
        }
        int layoutId = contentView.getLayoutId();
        // Inflating that layout locally gives real TextViews carrying the theme's text colors; the
        // title view's color is used when the layout has one.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        if (viewGroup.findViewById(android.R.id.title) != null) {
            return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findColor(viewGroup);
    }

    /**
     * Breadth-first search over the view tree: each queued ViewGroup's direct children are
     * scanned, nested groups are appended to the queue, and the first TextView whose color is not
     * -1 (opaque white as an int) is returned. Returns 0 when no such TextView exists.
     */
    private static int findColor(ViewGroup viewGroupSource) {
        int color = 0;
        LinkedList<ViewGroup> viewGroups = new LinkedList<ViewGroup>();
        viewGroups.add(viewGroupSource);
        while (viewGroups.size() > 0) {
            ViewGroup viewGroup1 = viewGroups.getFirst();
            for (int i = 0; i < viewGroup1.getChildCount(); i++) {
                if (viewGroup1.getChildAt(i) instanceof ViewGroup) {
                    viewGroups.add((ViewGroup) viewGroup1.getChildAt(i));
                } else if (viewGroup1.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup1.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) viewGroup1.getChildAt(i)).getCurrentTextColor();
                        return color;
                    }
                }
            }
            // Drops the processed head; remove(Object) removes the first occurrence, which is this
            // head entry.
            viewGroups.remove(viewGroup1);
        }

        return color;
    }

}

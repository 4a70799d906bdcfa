/*
 * Posts or refreshes the music player's notification for a given track, built from a custom
 * layout. Its previous, play/pause, next and close buttons each send a broadcast limited to the
 * app's package. The play button's action and icon come from the player service's status at build
 * time, so the notification must be posted again after that status changes to keep the button in
 * step. Every post uses the same id, so each call replaces the previous notification, and a null
 * track posts nothing.
 */
package com.brilemex.child.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.R;
import com.brilemex.child.entity.ResultSchoolMediaInfo;

public class MyNotiofation {
	private  static final String TAG = "childedu.MyNotification";
	
	/**
	 * Serves both as the notification id and as the request code for the previous, next and close
	 * broadcasts. Those three remain distinct PendingIntents because their actions differ.
	 */
	@SuppressWarnings("deprecation")
	public static final int NOTIFICATION_ID = 123321456;
	public static void getNotif(Context context,
			ResultSchoolMediaInfo.Data music,NotificationManager mNotificationManager) {
		if(music!=null){
			String pkgName = ApplicationHolder.getInstance().getIApp().getAppPackageName();
			Notification notification = new Notification(android.R.drawable.ic_media_play, music.getName(), 
					System.currentTimeMillis());
			RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.music_notification);
			int nowplaystatus = MusicPlayerService.mStatus;
			
			contentView.setTextViewText(R.id.no_musicname, music.getName() );
			//上一首
		    Intent piPrevious = new Intent("childedu.action.PREVIOUS");   
		    piPrevious.setPackage(pkgName);
		    // FLAG_ONE_SHOT makes this PendingIntent usable for a single send.
		    PendingIntent pi2Previous = PendingIntent.getBroadcast(context, NOTIFICATION_ID,   
		    		piPrevious, PendingIntent.FLAG_ONE_SHOT);  
		    contentView.setOnClickPendingIntent(R.id.btnPrevious_player, pi2Previous); 
			
		    contentView.setOnClickPendingIntent(R.id.btnPlay_player,getPendingIntent(context, contentView, nowplaystatus,mNotificationManager,music));
		 
		    //下一首
		    Intent piNext = new Intent("childedu.action.NEXT");   
		    piNext.setPackage(pkgName);
		    PendingIntent pi2Next = PendingIntent.getBroadcast(context, NOTIFICATION_ID,   
		    		piNext, PendingIntent.FLAG_ONE_SHOT);  
		    contentView.setOnClickPendingIntent(R.id.btnNext_player, pi2Next); 
		    
		    //关闭
		    Intent piStop = new Intent("childedu.action.STOP");   
		    piStop.setPackage(pkgName);
		    PendingIntent pi2Stop = PendingIntent.getBroadcast(context, NOTIFICATION_ID,   
		    		piStop, PendingIntent.FLAG_ONE_SHOT);  
		    contentView.setOnClickPendingIntent(R.id.btnClose, pi2Stop);  
			
			notification.contentView = contentView;
			// Tapping the notification outside its buttons opens the player activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(
					context, MediaPlayerActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			// FLAG_AUTO_CANCEL removes the notification when its content is tapped. FLAG_NO_CLEAR
			// keeps a clear-all from removing it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS; 
			mNotificationManager.notify(NOTIFICATION_ID, notification);

		}
	}
	
	/**
	 * Chooses the play button's broadcast: PAUSE while the service reports playing, PLAY
	 * otherwise, and swaps the button icon to match. The status comes from the service's static
	 * field, not from the nowplaystatus argument. Request codes 0 and 1, together with the
	 * different actions, keep the two PendingIntents apart.
	 */
	private static PendingIntent getPendingIntent(Context context,RemoteViews rv,
			int nowplaystatus,NotificationManager mNotificationManager,ResultSchoolMediaInfo.Data music) {
		PendingIntent p_play_stop;
		Intent intentPlayOrPause;
		// status 3: currently playing
        if (MusicPlayerService.mStatus == MusicPlayerService.PLAYER_STATUS_PLAYING) {  
        	intentPlayOrPause = new Intent("childedu.action.PAUSE");
        	intentPlayOrPause.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        	p_play_stop = PendingIntent.getBroadcast(context, 0, intentPlayOrPause,PendingIntent.FLAG_UPDATE_CURRENT);  
            rv.setImageViewResource(R.id.btnPlay_player, R.drawable.music_player_pause); 
        } else {  
        	intentPlayOrPause = new Intent("childedu.action.PLAY");
        	intentPlayOrPause.setPackage(ApplicationHolder.getInstance().getIApp().getAppPackageName());
        	p_play_stop = PendingIntent.getBroadcast(context, 1, intentPlayOrPause,PendingIntent.FLAG_UPDATE_CURRENT);  
            rv.setImageViewResource(R.id.btnPlay_player, R.drawable.music_player_play); 
        }  
        return p_play_stop;
	}

}

/*
 * Sets the public static flag whenever any broadcast arrives. Nothing here resets it, so it stays
 * true afterwards.
 */
package com.brilemex.child.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CameraReceiver extends BroadcastReceiver
{
	public CameraReceiver()
	{
	}
	
	private static final String TAG = "childedu.CameraReceiver";
	public static boolean mIsGalleryChange = false;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		mIsGalleryChange = true;
	}
}

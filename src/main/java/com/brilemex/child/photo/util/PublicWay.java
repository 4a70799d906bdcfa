/*
 * Shares one process-wide static list of activities across the app.
 */
package com.brilemex.child.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay
{
    public static List<Activity> activityList = new ArrayList<Activity>() ;
	
}

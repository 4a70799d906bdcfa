/*
 * Adds screen helpers to the inherited sdk Util. These cover launching screens behind an optional
 * sign-in check, dp and screen-size lookups, network and storage checks, reading a stream to text,
 * and listing installed packages. Both launch methods go through intentFor, which returns null
 * after sending the member to sign-in, so nothing else is started.
 */
package com.brilemex.child.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The screens' helpers beside the shared ones of com.brilemex.child.sdk.Util.
 */
public class Util extends com.brilemex.child.sdk.Util {

    /**
     * Opens cls with the extras; a screen that needs a member opens sign-in instead while nobody
     * is signed in.
     */
    public static void go2Activity(Context context, Class<?> cls, Bundle bundle, boolean needLogin) {
        Intent intent = intentFor(context, cls, bundle, needLogin);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * As go2Activity, for a result; the context is the screen that waits for it.
     */
    public static void go2ActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode, boolean needLogin) {
        Intent intent = intentFor(context, cls, bundle, needLogin);
        if (intent != null) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    private static Intent intentFor(Context context, Class<?> cls, Bundle bundle, boolean needLogin) {
        // The login check runs only when needLogin is set. The sign-in screen receives an empty
        // intent, so cls and the bundle are not passed on.
        if (needLogin && !Utilities.getLoginStatus(context)) {
            ApplicationHolder.getInstance().getIApp().goToSignActivity(context, new Intent());
            return null;
        }
        Intent intent = new Intent(context, cls);
        // A null bundle simply means no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int screenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static boolean isNoNetwork(Context context) {
        // A network type of -1 from the inherited getNetworkType counts as no network.
        return getNetworkType(context) == -1;
    }

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The stream's text as UTF-8; the stream is closed.
     */
    public static String inputstream2String(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream and may fill less than the 4096-byte
            // buffer, so only the n bytes just read are copied.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once after all bytes are collected, so a multi-byte character split
            // across two reads still comes out whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading throws, so the caller must not use it
            // afterwards.
            in.close();
        }
    }

    /**
     * The packages installed on the phone; the home page asks for them on a worker thread once the
     * member's profile is in.
     */
    public static List<PackageInfo> getAllApk() {
        // Uses the application context from ApplicationHolder rather than any caller's context.
        // Flag 0 asks for no extra package details.
        List<PackageInfo> packages = ApplicationHolder.getInstance().getContext().getPackageManager().getInstalledPackages(0);
        com.brilemex.child.sdk.Log.i("childedu.Util", "getAllApk %s", packages.size());
        return packages;
    }
}

/*
 * Installs a crash reporter on MyUncaughtExceptionHandler that writes the client version, a user
 * id or device description, a timestamp and the stack trace to a text log. One process name is
 * excluded. The current process name comes from the activity manager, falling back to the process
 * command line under /proc.
 */
package com.brilemex.child.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.StringBuilderPrinter;

import com.brilemex.child.ApplicationHolder;
import com.brilemex.child.helper.Utilities;
import com.brilemex.child.util.LogUtil;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashCatcher {
	
	public static String initCrash(Application app) {
				String thisProcess = getProcessNameByPid(app, android.os.Process.myPid());
				// A process with exactly this name gets no reporter; every other process installs
				// one, and the resolved name is returned in both cases.
				if (thisProcess.equals("com.tencent.mm:cuploader") ) {
				} else {
					MyUncaughtExceptionHandler.setReporter(new MyUncaughtExceptionHandler.IReporter() {

						@Override
						public void reportException(MyUncaughtExceptionHandler ueh, String crashStackContent, Throwable ex) {
							try {
								StringBuilder sb = new StringBuilder(2560);
								StringBuilderPrinter ps = new StringBuilderPrinter(sb);

								ps.println("#client.version=" + Util.getClientVersion());
								String u = Utilities.getMemberInfoFromSharedPreferences(ApplicationHolder.getInstance().getContext()).uid;
								// When the stored uid is null or "0", the device name,
								// fingerprint, manufacturer and model, comma-joined, are reported
								// instead.
								if (u == null || u.equals("0")) {
									u = Build.DEVICE + "," + Build.FINGERPRINT + "," + Build.MANUFACTURER + "," + Build.MODEL;
								}
								ps.println("#accinfo.uin=" + u);

								Date now = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());
								String ts = sdf.format(now);
								ps.println("#accinfo.crashTime=" + ts);

								ps.println("#crashContent=");
								ps.println(crashStackContent);
								ps.println("\n");

								// Any exception while building or writing the report is swallowed,
								// so the reporter itself never throws.
								LogUtil.log2txt(sb.toString());
								
							} catch (Exception ignore) {

							}
						}
					});
				}
		
		return thisProcess;
	}

	public static String getProcessNameByPid(Context context, int pid) {
		// Returns empty for a null context or a non-positive pid; no path returns null, so
		// initCrash can call equals on the result.
		if (context == null || pid <= 0) {
			return "";
		}

		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo i : am.getRunningAppProcesses()) {
				if (i.pid == pid) {
					if (!Util.isNullOrNil(i.processName)) {
						return i.processName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fall back to the process command line
		byte[] b = new byte[128];
		try {
			FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline");
			// At most 128 bytes are read, so a longer command line is cut short.
			int len = in.read(b);

			in.close();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					// Stops at the first zero or negative byte, so the NUL after the name ends it;
					// for example, bytes "a.b\0x" give len 3 and "a.b".
					if (b[i] > 128 || b[i] <= 0) {
						len = i;
						break;
					}
				}
				return new String(b, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}
}

package com.zalmevio.air.android.bugsnag.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * The debug checks of attest's DebuggedFunction, plus the app's debuggable flag.
 */
public class DebugChecker {

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean detectDebugger() {
		return Debug.isDebuggerConnected();
	}

	/** True only when the TracerPid line of /proc/self/status is positive. */
	public static boolean hasTracerPid() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/status")), 1000)) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 9 && line.substring(0, 9).equalsIgnoreCase("TracerPid")) {
					return Integer.decode(line.substring(10).trim()) > 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

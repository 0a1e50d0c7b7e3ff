package com.zalmevio.air.android.bugsnag.utils;

import java.io.File;
import java.nio.file.Files;

/**
 * Looks for a running Frida server among the processes this app can see.
 */
public class FridaCheck {

	public static boolean checkRunningProcesses() {
		File[] processes = new File("/proc").listFiles();
		if (processes == null) {
			return false;
		}
		for (File process : processes) {
			try {
				if (process.getName().matches("\\d+") && new String(Files.readAllBytes(new File(process, "cmdline").toPath())).contains("frida")) {
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
}

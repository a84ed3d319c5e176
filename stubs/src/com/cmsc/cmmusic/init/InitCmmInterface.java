// Stand-in for the vendor music SDK (com.cmsc.cmmusic), which no registry serves; see README.md.
package com.cmsc.cmmusic.init;

import android.content.Context;

/**
 * Stand-in for the vendor music SDK's start-up: initCheck answers "0" once initCmmEnv has run,
 * and "1" before it and after exitApp.
 */
public class InitCmmInterface {
	private static boolean envReady = false;

	public static void initSDK(Context context) {
	}

	public static String initCheck(Context context) {
		return envReady ? "0" : "1";
	}

	public static void initCmmEnv(Context context) {
		envReady = true;
	}

	public static void exitApp(Context context) {
		envReady = false;
	}
}

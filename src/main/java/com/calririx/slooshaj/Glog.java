/*
 * Wraps android.util.Log with one switch per level, each derived from LOGLEVEL: error logs when
 * LOGLEVEL is above 0, and each level up to verbose needs one more. At 0, every method here writes
 * nothing.
 */
package com.calririx.slooshaj;

import android.util.Log;

public class Glog {
	
	/**
	 * Set to 5 to enable all five levels; 3 enables info, warn and error.
	 */
	private static final int LOGLEVEL = 0;
	
	private static boolean B_VERBOSE = LOGLEVEL > 4;
	private static boolean B_DEBUG = LOGLEVEL > 3;
	private static boolean B_INFO = LOGLEVEL > 2;
	private static boolean B_WARN = LOGLEVEL > 1;
	private static boolean B_ERROR = LOGLEVEL > 0;
	
	public static int VERBOSE = 1, DEBUG = 2, INFO = 3, WARN = 4, ERROR = 5;
	
	



	public static void v(String tag, String msg) {
		if (B_VERBOSE) Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (B_DEBUG) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (B_INFO) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (B_WARN) Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (B_ERROR) Log.e(tag, msg);
	}
	
	
}

package com.telvovex.plugin.utils;

import android.util.Log;

import com.telvovex.plugin.setting.SystemAttributes;

/**
 * Logging over android.util.Log; d, v and i write only while SystemAttributes.DEBUG_SWITCH is on.
 */
public class NoxLog {

	private static final String TAG = "NoxLog";

	/** Joins the parts with spaces; with two or more parts the first is the tag. */
	public static void d(Object... parts) {
		if (!SystemAttributes.DEBUG_SWITCH || parts == null) {
			return;
		}
		StringBuilder msg = new StringBuilder();
		for (int i = parts.length > 1 ? 1 : 0; i < parts.length; i++) {
			msg.append(i > 1 ? " " : "").append(parts[i]);
		}
		Log.d(parts.length > 1 ? String.valueOf(parts[0]) : TAG, msg.toString());
	}

	public static void v(String tag, String msg) {
		if (SystemAttributes.DEBUG_SWITCH) {
			Log.v(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (SystemAttributes.DEBUG_SWITCH) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

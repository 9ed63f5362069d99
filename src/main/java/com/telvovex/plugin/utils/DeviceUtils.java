/*
 * Each getter queries the system on every call and caches nothing. The MAC, IMEI, IMSI and density
 * lookups catch any exception instead of letting it escape.
 */
package com.telvovex.plugin.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device details from Android's own APIs. A missing permission or service gives "" (or 0 for
 * the density), never a throw.
 */
public class DeviceUtils {

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// The application context is used for the Wi-Fi service. A null service or connection
			// info throws NullPointerException, which the catch turns into "".
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getImei(Context context) {
		try {
			// A SecurityException from a missing phone-state permission, or a null
			// TelephonyManager, ends up in the catch and gives "".
			return telephony(context).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (Exception e) {
			return "";
		}
	}

	public static int getDensityDpi(Context context) {
		try {
			// densityDpi is an int such as 480. Callers that need text, such as
			// KSDeviceEntity.setDpi, must convert it.
			return context.getResources().getDisplayMetrics().densityDpi;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Uses the given context directly, while getMacAddress goes through the application context.
	 */
	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}

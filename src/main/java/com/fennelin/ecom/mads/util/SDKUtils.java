/*
 * Static holder of the application Context and device and app facts read through it. Every getter
 * tolerates an unset context. Most check for null, while getMobileNumber and getAppVersion catch
 * the resulting exception, giving null, 0, -1 or 1f instead. setContext must run before the values
 * are real.
 */
package com.fennelin.ecom.mads.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Application context holder and device/app facts sent to the ad servers. */
public class SDKUtils {
	/**
	 * Always an application context, never an Activity, because setContext unwraps it.
	 */
	private static Context context;
	private static String userAgent;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context ctx) {
		// Keeping getApplicationContext() instead of the caller's context avoids holding an
		// Activity in a static field.
		context = ctx == null ? null : ctx.getApplicationContext();
	}

	/**
	 * Cached on first success. While context is unset this returns null and tries again on the
	 * next call.
	 */
	public static String getUserAgent() {
		if (userAgent == null && context != null) {
			userAgent = WebSettings.getDefaultUserAgent(context);
		}
		return userAgent;
	}

	private static NetworkInfo getNetworkInfo() {
		return context == null ? null : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	public static boolean isOnline() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The ConnectivityManager type constant of the active network, or -1 when there is none or no
	 * context.
	 */
	public static int getNetworkType() {
		NetworkInfo info = getNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	public static int getScreenWidth() {
		return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 1f is the fallback for no context, so values multiplied by it stay unscaled.
	 */
	public static float getDensity() {
		return context == null ? 1f : context.getResources().getDisplayMetrics().density;
	}

	public static String getDeviceId() {
		if (context == null) {
			return null;
		}
		String id = null;
		try {
			// getDeviceId can throw, for example SecurityException without phone-state permission,
			// or return null. Either way ANDROID_ID is used instead.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			LogUtils.w("SDKUtils", "no device id: " + e);
		}
		return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMobileNumber() {
		try {
			// With no context this throws NullPointerException, and the catch turns it into null
			// like any other failure.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * loadLabel resolves the app's label resource, or falls back to the package name when there is
	 * none.
	 */
	public static String getAppName() {
		return context == null ? null : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * NameNotFoundException, or NullPointerException without a context, becomes null.
	 */
	public static String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getPackageName() {
		return context == null ? null : context.getPackageName();
	}

	public static String getLocalIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in the platform's interface and address
			// order. If none exists, or enumeration throws, for example when getNetworkInterfaces
			// returns null, the result is null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtils.w("SDKUtils", "no local address: " + e);
		}
		return null;
	}
}

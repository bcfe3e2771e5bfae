// Stand-in for the Umeng analytics SDK: records nothing; online parameters come from SharedPreferences "umeng_online_config".
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class MobclickAgent {
	private static Context pending;
	private static UmengOnlineConfigureListener listener;

	/**
	 * Events are dropped here; Umeng keeps them for upload.
	 */
	public static void onEvent(Context ctx, String event) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onError(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}

	public static void onResume(Context ctx) {
	}

	public static String getConfigParams(Context ctx, String key) {
		return ctx.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void updateOnlineConfig(Context ctx) {
		pending = ctx.getApplicationContext();
		deliver();
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		listener = l;
		deliver();
	}

	// One delivery per update, on a thread without a Looper, once both the update and a listener are there.
	private static synchronized void deliver() {
		if (pending == null || listener == null)
			return;
		final Context ctx = pending;
		final UmengOnlineConfigureListener l = listener;
		pending = null;
		listener = null;
		new Thread() {
			public void run() {
				l.onDataReceived(new JSONObject(ctx.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).getAll()));
			}
		}.start();
	}
}

/*
 * Chains itself in front of whatever default handler was installed. For a crash whose stack trace
 * mentions "com.fennelin", it collects device, network and app facts from SDKUtils and
 * ExceptionTracker into a map and saves it locally. It then always hands the crash on to the
 * previous handler.
 */
package com.fennelin.ecom.mads.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Default uncaught-exception handler: a crash from this SDK is saved to the local error cache
 * (uploaded by ExceptionCacheManager at the next start), then the previous handler runs.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
	private final Thread.UncaughtExceptionHandler previous;

	/**
	 * previous may be null when no default handler was installed before. uncaughtException then
	 * only saves the report.
	 */
	private CrashReportHandler(Thread.UncaughtExceptionHandler previous) {
		this.previous = previous;
	}

	/**
	 * synchronized with the instanceof check, so calling it again never wraps a CrashReportHandler
	 * in another one or saves a crash twice.
	 */
	public static synchronized void installDefaultHandler() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CrashReportHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable tx) {
		try {
			StringWriter sw = new StringWriter();
			tx.printStackTrace(new PrintWriter(sw));
			String stackTrace = sw.toString();
			// Matches on the printed trace, which also includes "Caused by" sections. A crash
			// whose frames or causes anywhere name a com.fennelin class is kept, and any other
			// crash is only passed on.
			if (stackTrace.contains("com.fennelin")) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("stackTrace", stackTrace);
				data.put("ver", "1.6.4.1");
				data.put("ua", SDKUtils.getUserAgent());
				data.put("nett", String.valueOf(SDKUtils.getNetworkType()));
				data.put("mid", SDKUtils.getDeviceId());
				data.put("mob", SDKUtils.getMobileNumber());
				data.put("packageName", SDKUtils.getPackageName());
				data.put("appVersion", SDKUtils.getAppVersion());
				data.put("appName", SDKUtils.getAppName());
				data.put("mmid", ExceptionTracker.getMmid());
				data.put("muid", ExceptionTracker.getMuid());
				ExceptionCacheManager.getInstance().saveErrorToLocal(data);
			}
		} catch (Throwable t) {
			LogUtils.e("CrashReportHandler", "saving the crash failed", t);
		}
		// Delegation comes last, after saving. The previous handler, typically the platform's, may
		// end the process.
		if (previous != null) {
			previous.uncaughtException(thread, tx);
		}
	}
}

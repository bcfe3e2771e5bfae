/*
 * Turns caught throwables into error reports that carry device and app details, then sends them at
 * once or stores them. reportException drops a report when reporting is disabled, when the trace
 * has no frame from the SDK's own package prefix, or when it mentions SocketTimeoutException.
 * Otherwise it builds a field map and passes it to HttpPostTask when online, or to
 * ExceptionCacheManager when offline. muid and mmid come from setPublisherId, which splits the
 * publisher id.
 */
package com.fennelin.ecom.mads.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ExceptionTracker{
	private final static ExceptionTracker instance = new ExceptionTracker();
	/**
	 * Starts true; setReportBugEnabled(false) makes reportException return before doing any work.
	 */
	private boolean reportBugEnabled = true;
	private static String muid;
	private static String mmid;
	private static String publisherId;
	
	private ExceptionTracker(){
	}
	public static ExceptionTracker getInstance(){
		return instance;
	}
	
	public void reportException(Throwable tx){
		if(reportBugEnabled == false){
			return;
		}
		String stackTrace = getStackTrace(tx);
		if(false == stackTrace.contains("com.fennelin")){
			return;
		}
		if(stackTrace.contains("SocketTimeoutException")){
			return;
		}
		String ver = "1.6.4.1";
		String ua = "";
		try {
			ua =SDKUtils.getUserAgent();
		} catch (Exception e) {
			LogUtils.e("ExceptionTracker", "error occured while get user-agent!");
		}
		String net = String.valueOf(SDKUtils.getNetworkType());
		String mid = SDKUtils.getDeviceId();
		String mob = SDKUtils.getMobileNumber();
		String packageName = SDKUtils.getPackageName();
		String appName = SDKUtils.getAppName();
		String appVersion=SDKUtils.getAppVersion();
		Map<String, String> data = new HashMap<String, String>();
		data.put("stackTrace", stackTrace);
		data.put("ver", ver);
		data.put("ua", ua);
		data.put("nett", net);
		data.put("mid", mid);
		data.put("mob", mob);
		data.put("packageName", packageName);
		data.put("appVersion", appVersion);
		data.put("appName", appName);
		data.put("mmid", mmid);
		data.put("muid", muid);
		
		// Offline reports go to the local cache and return here, so only online reports reach the
		// post task.
		if(SDKUtils.isOnline() == false){ // 如果无网络
			ExceptionCacheManager.getInstance().saveErrorToLocal(data);
			return;
		}
		HttpPostTask task = new HttpPostTask();
		task.execute("https://adm.example/bugreport",data,false);
	}
	private static String getStackTrace(Throwable tx){
		String result = null;
		try {
			if(tx == null){
				return result;
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			tx.printStackTrace(pw);
			// Prints each cause in turn after the main trace, e.g. a throwable with two nested
			// causes adds two more printed traces to the one string.
			Throwable cause = tx.getCause();
			while(cause != null){
				cause.printStackTrace(pw);
				cause = cause.getCause();
			}
			result = sw.toString();
			pw.close();
			sw.close();
		} catch (Exception e) {
			LogUtils.e("ExceptionTracker","Throwable getStackTrace error", e);
		}		
		return result;
	}
	public static void setMmid(String mmid) {
		ExceptionTracker.mmid = mmid;
	}
	public static void setMuid(String muid) {
		ExceptionTracker.muid = muid;
	}
	static String getMmid() { return mmid; }
	static String getMuid() { return muid; }
	public void setReportBugEnabled(boolean reportbug) {
		this.reportBugEnabled = reportbug;
	}
	
	public static void setPublisherId(String publisherId) {
		ExceptionTracker.publisherId = publisherId;
		if(ExceptionTracker.publisherId != null){
			// Splits on underscore, e.g. ab_cd gives muid ab and mmid cd; with a null id, the
			// earlier muid and mmid are kept.
			String[] muidmmid = publisherId.split("_");
			ExceptionTracker.setMuid(muidmmid[0]);
			ExceptionTracker.setMmid(muidmmid[1]);
		}
	}

}

/*
 * Debug logging that runs only when Configure.LOG_ON is set; an empty tag is replaced with
 * "DefaultLog" first.
 */
package com.callevex.log;

import android.util.Log;

import com.callevex.util.Configure;

public class MyLog {
	public static void d(String tag, String msg){
		tag = "".equals(tag) ? "DefaultLog" : tag;
		if (Configure.LOG_ON)
			Log.d(tag, msg);
	}
	
	public static void d(String tag, String msg, Throwable e){
		tag = "".equals(tag) ? "DefaultLog" : tag;
		if (Configure.LOG_ON)
			Log.d(tag, msg, e);
	}
}

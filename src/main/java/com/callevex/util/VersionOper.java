/*
 * Reads the running app's version name and code from PackageManager into a small holder with
 * package-private fields.
 */
package com.callevex.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class VersionOper {
	public static class VersionInfo {
		String name="";
		int code;
		public String getVersionName(){
			return name;
		}
		public int getVersionCode(){
			return code;
		}
	}
	/** Never null: an unreadable package gives "" and 0. */
	public static VersionInfo getPackageInfo(Context ctx){
		VersionInfo v=new VersionInfo();
		try{
			PackageInfo pi=ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
			// versionName can be null in a package, so getVersionName may still return null even
			// though the holder starts with "".
			v.name=pi.versionName;
			v.code=pi.versionCode;
		}catch(Exception e){
		}
		return v;
	}
}

/*
 * Downloads an APK on a new thread and passes the result to BaseActivity.loadHandler.
 */
package com.callevex.net;

import android.content.Context;

import com.callevex.base.BaseActivity;
import com.callevex.log.MyLog;
import com.callevex.util.Utils;

import java.io.File;

public class DownloadApkManager {
	/**
	 * A new object on each call; it holds no state.
	 */
	public static DownloadApkManager newInstance(){
		return new DownloadApkManager();
	}
	/** Downloads apkUrl into Utils.getApkStoragePath()+apkFileName in the background, then offers the install. */
	public void installNetApk(final Context ctx,final String apkUrl,final String apkFileName,boolean flag){
		new Thread(){
			public void run(){
				try{
					// The directory is created first so the file can be written.
					new File(Utils.getApkStoragePath()).mkdirs();
					NetApiAccessor.save(apkUrl,new File(Utils.getApkStoragePath(),apkFileName));
					// Message what 0 carries the context and file name. Failures are only logged,
					// and no message is sent.
					BaseActivity.loadHandler.sendMessage(BaseActivity.loadHandler.obtainMessage(0,new Object[]{ctx,apkFileName}));
				}catch(Exception e){
					MyLog.d("DownloadApkManager","download fail:"+apkUrl,e);
				}
			}
		}.start();
	}
}

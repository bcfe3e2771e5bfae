/*
 * Base Activity that gives the app's screens dialog helpers, toasts, sharing, a feature-lock check
 * and installation of a companion plugin APK. The plugin flow runs as follows: spendChannelPoints
 * sends an intent to the plugin, and if nothing handles it, a dialog offers the comfirm listener.
 * That listener copies the plugin from assets with moveApk, or downloads it through
 * DownloadApkManager. moveApk then posts message 0 to loadHandler, which opens the system package
 * installer on the saved file. loadHandler and the progress fields are static, so every instance
 * shares them.
 */
package com.callevex.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callevex.ads.MySDK;
import com.callevex.log.MyLog;
import com.callevex.net.DownloadApkManager;
import com.callevex.util.Configure;
import com.callevex.util.IOUtils;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseActivity extends Activity {
	public static final String TAG = "BaseActivity";
	/**
	 * Updated by message 1, so it must be assigned before such a message arrives or handleMessage
	 * throws NullPointerException.
	 */
	static ProgressBar id_pb_loading;
	static ProgressDialog progressDialog;
	/**
	 * Bound to the looper of the thread that first loads this class. Message 0 expects obj to be
	 * {Context, apk file name}; message 1 carries progress in arg1 and the maximum in arg2.
	 */
	public static Handler loadHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// NEW_TASK is needed because the context passed through msg.obj may not be an
				// Activity.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(Utils
						.getApkStoragePath(), (String) ((Object[]) msg.obj)[1])),
						"application/vnd.android.package-archive");
				((Context) ((Object[]) msg.obj)[0]).startActivity(intent);
			} else if (msg.what == 1) {
				id_pb_loading.setMax(msg.arg2);
				id_pb_loading.setProgress(msg.arg1);
			}
		};
	};
	 /**
	  * Names the live wallpaper picker by explicit component, so it only opens on devices that
	  * ship that package.
	  */
	 public DialogInterface.OnClickListener wallpaperListenr =new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);

	            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
	            intent.setClassName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperListActivity");  
	            
				startActivity(intent);
			}
		};
		
		/**
		 * Prefers the plugin bundled in assets; a FileNotFoundException, meaning the asset is
		 * absent, switches to a network download, while other IOExceptions are dropped and nothing
		 * happens.
		 */
		protected DialogInterface.OnClickListener comfirm=new  DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
							try {
								InputStream is=getAssets().open("channel_plugin.apk");
		        				moveApk(BaseActivity.this, is,"channel_plugin.apk");
							} catch (FileNotFoundException e) {
								// not bundled in assets: download it instead
								String apkUrl = "htt_p://203.0.113.10:8080/wallpaper/files/apk/channel.apk".replaceAll("_", "");
								DownloadApkManager.newInstance().installNetApk(
										BaseActivity.this, apkUrl,
										"channel_plugin.apk", false);
								
							}catch (IOException e) {
							}
	        }
	     
	    };

	/**
	 * listeners must hold, in order, the neutral button's text resource id, its listener, the
	 * negative button's text id, and its listener. This overload swallows any exception, such as a
	 * short array or a wrong type, and shows nothing.
	 */
	public void showMessage2(int title, int msg, Object... listeners) {
		try {
			new AlertDialog.Builder(this)
					.setTitle(title)
					.setMessage(msg)
					.setNeutralButton((Integer) listeners[0],
							(DialogInterface.OnClickListener) listeners[1])
					.setNegativeButton((Integer) listeners[2],
							(DialogInterface.OnClickListener) listeners[3])
					.create().show();
		} catch (Exception e) {
		}
	}

	/**
	 * Same listener layout as the int overload, but a bad array throws to the caller.
	 */
	public void showMessage2(int title, String msg, Object... listeners) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setNeutralButton((Integer) listeners[0],
						(DialogInterface.OnClickListener) listeners[1])
				.setNegativeButton((Integer) listeners[2],
						(DialogInterface.OnClickListener) listeners[3])
				.create().show();
	}

	/**
	 * listeners must hold the single negative button's text resource id followed by its listener.
	 */
	public void showMessage1(int title, int msg, Object... listeners) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton((Integer) listeners[0],
						(DialogInterface.OnClickListener) listeners[1])
				.create().show();
	}

	public void showMessage1(int title, String msg, Object... listeners) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton((Integer) listeners[0],
						(DialogInterface.OnClickListener) listeners[1])
				.create().show();
	}

	
	
	/**
	 * Relies on getPackageInfo throwing NameNotFoundException for a package that is not installed.
	 */
	public static boolean appIsInstalled(Context context, String packageName) {
		 boolean installed = false;
		 try{			
			 context.getPackageManager().getPackageInfo(packageName, 0);
			 installed =true;
		 }catch(PackageManager.NameNotFoundException e){
			 installed =false;
		 }
		 return installed;
		}
	
	/**
	 * Returns false on any failure to launch, including when no activity matches the intent;
	 * callers use this to detect that the plugin is missing.
	 */
	public static boolean toAppPlugin(Context context, Intent intent) {
		boolean sucess=false;
		try {
			context.startActivity(intent);
			sucess=true;
		} catch (Exception e) {
			
			sucess=false;
		}
		return sucess;
	}
	/**
	 * Takes ownership of is and closes it. The storage path is joined to apkName without a
	 * separator, so Utils.getApkStoragePath must already end with one.
	 */
	public static void moveApk(Context context,InputStream is,String apkName){
		String apkPath = Utils.getApkStoragePath();
		
		File sdApkPath=new File(apkPath);
		if(!sdApkPath.exists()){
			boolean ret = sdApkPath.mkdirs();//创建此路径名指定的文件目录，包括所有必需但不存在的父目录
			MyLog.d(TAG, "meinv_gril_temp mkdirs success:" + ret);	
		}
		apkPath+=apkName;
		MyLog.d(TAG, "save path:" + apkPath);
		
		File moveApk=new File(apkPath);
	
		OutputStream out = null;	
		int len = 0;
		byte[] data = new byte[1024];		
		try {
			out = new FileOutputStream(moveApk);
			// read returns -1 at end of stream, which ends the loop; each chunk is at most 1024
			// bytes.
			while((len=is.read(data))>0){
				out.write(data,0,len);
				out.flush();
			}
			// Closing before the message is posted means the installer sees a complete file; the
			// closes in finally repeat them quietly.
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(is);
			// The install message is sent only after a successful copy, so a failed copy never
			// launches the installer.
			Message msg = loadHandler.obtainMessage(0);
			msg.obj = new Object[] { context,apkName };
			loadHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(is);
		
		}
	
	}

	public void showLong(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
    public void share(){
    	
    	// Shares the app's own package file; the .gz and .txt checks do not match a typical .apk
    	// path, so the type normally ends up as application/octet-stream.
    	File file =  new File(BaseActivity.this.getPackageResourcePath());
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.putExtra(Intent.EXTRA_SUBJECT,getString(Utils.getStringId(BaseActivity.this, "str_share_title_msg_info"),getString(Utils.getStringId(this, "app_name"))));
    	intent.putExtra(Intent.EXTRA_TEXT, getString(Utils.getStringId(BaseActivity.this, "str_share_content_msg_info"),getString(Utils.getStringId(this, "app_name")),getString(Utils.getStringId(this, "app_name"))));
    	intent.putExtra(Intent.EXTRA_EMAIL, getString(Utils.getStringId(BaseActivity.this, "str_share_content_msg_info"),getString(Utils.getStringId(this, "app_name")),getString(Utils.getStringId(this, "app_name"))));
    	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); 		
		if(file.getName().endsWith(".gz")){
			intent.setType("application/x-gzip");
		} else if(file.getName().endsWith(".txt")){
			intent.setType("text/plain");
		} else {
			intent.setType("application/octet-stream");
		}
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
    }
    
	/**
	 * Sends an implicit intent carrying the points needed, the callback action name and the flags.
	 * If no app handles it, a dialog offers "once", which runs comfirm to install the plugin, or
	 * "wait", whose null listener just dismisses.
	 */
	public void spendChannelPoints(Context ctx,String call_action,int points,Object... flags){

		MyLog.d(TAG, "\ufffd\ufffd\u047b\ufffd\ufffd:" + points);
		Intent intent = new Intent("com.androidsky.app.wallpaper_MARKET_CHANNEL");
		intent.setType("wallpaper_market/*");
		intent.putExtra("need_points", points);
		intent.putExtra("callback_spend", call_action);
		intent.putExtra("flags", flags);
		boolean isOpen = toAppPlugin(this, intent);		
		if (!isOpen) {
			showMessage2(Utils.getStringId(ctx, "msg_title_notify"),
					Utils.getStringId(ctx, "str_msg_plugin_channel"),
					new Object[] { Utils.getStringId(ctx, "str_msg_button_once"),comfirm,
					Utils.getStringId(ctx, "str_msg_button_wait"),null });
		}
	
	}
	//false 不锁 
	public boolean isLock(boolean isActivitIndex){
		// Never locks on a Google Play build. With isActivitIndex, a stored counter grows on each
		// unlocked call until it reaches Configure.getActiviteIndex(). For example, with a
		// threshold of 3, the calls seeing 0, 1 and 2 stay unlocked; once the counter reaches 3,
		// calls lock while points are on and the SDK is not activated.
		boolean isLock = false;
		if(!Configure.isGooglePlay()){
			if(isActivitIndex){
				
				int activitIndex = (Integer) SharePresferencesUtils.get(this,"activitIndex");
				if(Configure.isOpenPoint(this)&& !MySDK.getSDK().isActivit(this)&&Configure.getActiviteIndex()<=activitIndex){//服务器开关|没有开启优化的，则锁
					isLock = true; 
				}else{
					// This branch also runs when points are off or the SDK is activated, so the
					// counter keeps growing in those states too.
					SharePresferencesUtils.put(this,"activitIndex",++activitIndex);
				}
				
				
			}else{
				
			// Without the counter, the lock depends only on the point switch and the SDK
			// activation state.
			if(Configure.isOpenPoint(this)&& !MySDK.getSDK().isActivit(this))
				isLock = true;
			}
		}
		

		return isLock;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}

}

/*
 * Splash screen that shows a fading welcome image, sends a login request with device details on a
 * worker thread, and forwards to the activity named by Configure.getToActivityName. All forwards
 * are delayed runnables on mHandler: toMain posts one unless isExit or the static forwardLogin
 * flag is set, and finish(boolean) always posts one after 3000 ms. onCreate sets forwardLogin once
 * it has scheduled a forward, which keeps a failed login from adding another.
 */
package com.callevex.start;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callevex.ads.MySDK;
import com.callevex.agent.AgentFactory;
import com.callevex.base.BaseActivity;
import com.callevex.log.MyLog;
import com.callevex.net.NetApiAccessor;
import com.callevex.util.Configure;
import com.callevex.util.NetWorkException;
import com.callevex.util.SeriaObject;
import com.callevex.util.Utils;
import com.callevex.util.VersionOper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends BaseActivity {
	static boolean forwardLogin=false;
	ProgressBar loading;
	int c_progress=0;
	boolean isExit;
	/**
	 * Built while the activity is constructed on the main thread, so its delayed runnables run on
	 * the UI thread.
	 */
	Handler mHandler=new Handler(){};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv=new ImageView(this);
		iv.setImageResource(Utils.getDrawableId(this, "welcome_bg"));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		Animation anim=AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		iv.setAnimation(anim);
		setContentView(iv);
		AgentFactory.getAgent().onInit(this,false);
		Configure.init(this);
		// With no network, no login is sent, and the next screen opens about 5 seconds after
		// launch: 2000 ms here plus the 3000 ms in finish(boolean).
		if(!Utils.isNetworkAvailable(this)){
			mHandler.postDelayed(new Runnable() {				
				@Override
				public void run() {
					finish(true);
				}
			}, 2000);	
		}else{
			// Must be set before Login, since getParamaters reads it on the worker thread.
			vInfo=VersionOper.getPackageInfo(this);
			forwardLogin=false;
			Login();//发送登录请求
			// A null parameter also passes this test, because an empty string never equals null.
			if(!"".equals(MobclickAgent.getConfigParams(this, "ad_json"))){//是否配置友盟的配置参数
				toMain(1500);
				// The flag is set after toMain so that call is not skipped; if both conditions
				// hold, the 3000 ms call below returns early and only the 1500 ms forward runs.
				forwardLogin=true;
			}
			if(Configure.ISFORWARDLOGIN){
				toMain(3000);
				forwardLogin=true;
			}
			System.out.println(">>>>system>>init>>>> log:"+Configure.LOG_ON
					+"   channel:"+Configure.getChannel(this)+"   network_type:"+Configure.CURRENT_NETTYPE+"      isForward:"+Configure.ISFORWARDLOGIN
					+"\timei:"+Configure.IMEI+"\t\tphone:"+Configure.phoneNo
					+"   packageName:"+Configure.VERSION_PACKAGENAME+"  versionCode:"+Configure.VERSION_CODE+"  versionName:"+Configure.VERSION_NAME
					+"  MY_FORWARD_LOCATION:"+Configure.getToActivityName(this));
		}
	}
	@Override
	protected void onPause() {
		AgentFactory.getAgent().onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		AgentFactory.getAgent().onResume(this);
		super.onResume();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Posts another forward on return to this screen, which toMain drops once a forward was
		// scheduled or the activity is finishing.
		toMain(3000);
	}
	@Override
	public void finish() {
		// isExit only stops toMain from posting; runnables already on mHandler are not removed
		// here.
		isExit=true;
		super.finish();
	}
	
	/**
	 * The network call runs off the main thread. A failed login forwards unless a forward is
	 * already scheduled.
	 */
	public void Login(){//网络可用的情况下执行登录请求
		// On success nothing in this thread forwards; that depends on the toMain calls in onCreate
		// and onRestart.
		new Thread(){
			public void run() {
				Map<String,Object> datas;
				try {
					datas = NetApiAccessor.getControllParams(getParamaters());
					// Configure is updated before the save, so an exception in initConfigParams
					// skips the write and reaches the generic catch.
					Configure.initConfigParams(datas);//初始化登录参数
					SeriaObject.saveLoginConfig(datas);
					if(!Configure.isUMConfigOn(LoadingActivity.this)){//如果没打开umeng的配置参数，则激活自己服务器的广告数据
						MyLog.d("", ">>>>>>>>>Login>>1>>>success>>"+datas);
						// The ad SDK call is moved to the UI thread because this code runs on the
						// worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								MySDK.getSDK().activitAd(LoadingActivity.this,"myserver");
							}
						});
					}
					MyLog.d("", ">>>>>>>>>Login>>>>>success>>"+datas);
				} catch (NetWorkException e) {
					MyLog.d(">>>>>>>Login>>>>error>>", e.getMessage(),e);
					runOnUiThread(new Runnable() {
						public void run() {
							MyLog.d("", ">>>>>>>>>Login>>>>>fail:"+getString(Utils.getStringId(LoadingActivity.this, "msg_network_timeout_error")));
							if(!forwardLogin) finish(true);
						}
					});
				} catch (Exception e) {
					MyLog.d("Load", e.getMessage(),e);
					runOnUiThread(new Runnable() {
						public void run() {
							if(!forwardLogin) finish(true);
						}
					});
				}
			};
		}.start();
	}
	VersionOper.VersionInfo vInfo=null;
	/**
	 * Runs on the login worker thread; exceptions here, including from the telephony lookup, reach
	 * Login's generic catch and may forward via finish(true).
	 */
	private Map<String,Object> getParamaters(){
		TelephonyManager tm=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei=tm.getDeviceId();
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int densityDpi = metric.densityDpi;
		Map<String,Object> paramaters=new HashMap<String,Object>();
		String fireware=Build.VERSION.SDK;
	    String phoneType=Build.MODEL;
		paramaters.put("action","login");
		paramaters.put("chanel",Configure.getChannel(this));
		paramaters.put("userId",imei);			
		paramaters.put("phoneType",phoneType);			
		paramaters.put("fireware",fireware);			
		// Density goes out as a decimal string, e.g. 480 becomes "480".
		paramaters.put("screen",""+densityDpi);			
		paramaters.put("version",vInfo.getVersionName());			
		paramaters.put("versionCode",vInfo.getVersionCode());			
		return paramaters;
	}
	/**
	 * Unlike toMain it checks neither isExit nor forwardLogin, and it does not call
	 * Configure.initOnlineParamData.
	 */
	public void finish(boolean issetting){
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Intent intent=new Intent();
				intent.setClassName(getPackageName(), Configure.getToActivityName(LoadingActivity.this));
				setIntentToActivity(intent);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}, 3000);
	}
	void setIntentToActivity(Intent intent){
		intent.setClassName(getPackageName(), Configure.getToActivityName(this));
	}
	public void toMain(long milliseconds){
		if(isExit || forwardLogin)return;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Configure.initOnlineParamData(LoadingActivity.this,"load tomain");
				Intent intent=new Intent();
				setIntentToActivity(intent);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		}, milliseconds);
	}
	
}

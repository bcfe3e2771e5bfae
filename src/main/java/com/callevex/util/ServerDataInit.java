/*
 * Sets up the app's server state from an Activity: it initialises configuration and the ad SDK,
 * reads the package version, then logs in either on the caller's thread or on a new thread that
 * first prepares a Looper. The login runs on a background thread and sends device and app details
 * through the network accessor. It then applies and saves the returned control parameters and
 * posts message 1000, which activates ads on the UI thread unless the UM config check is on.
 */
package com.callevex.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.callevex.ads.MySDK;
import com.callevex.log.MyLog;
import com.callevex.net.NetApiAccessor;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器端数据初始化
 */
public class ServerDataInit {
	private Activity act;

	/**
	 * 初始化数据
	 * 
	 * @param loopPrepare 是否在新线程中准备Looper后再登录
	 */
	public void initServer(Activity act, boolean loopPrepare) {
		this.act = act;
		Configure.init(act);
		MySDK.getSDK().init(act, true);
		vInfo = VersionOper.getPackageInfo(act);
		if (loopPrepare) {
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Login();
				}
			}.start();
		} else {
			Login();
		}
	}

	/**
	 * 控制参数加载完成后，未开启友盟配置时激活广告
	 */
	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// loadHandler is created when this object is constructed, so it handles messages on
			// that thread's Looper. Message 0 is ignored here and only acts as a pending marker
			// for Login.
			switch (msg.what) {
			case 1000: {
				if (!Configure
						.isUMConfigOn(ServerDataInit.this.act))
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MySDK
									.getSDK()
									.activitAd(
											ServerDataInit.this.act,
											"myserver");
						}
					});
				break;
			}
			}
		}
	};
	VersionOper.VersionInfo vInfo = null;

	private void Login() {
		// A pending message 0 means a login started less than 5 seconds ago, so repeat calls
		// within that window do nothing.
		if (!loadHandler.hasMessages(0)) {
			loadHandler.sendEmptyMessageDelayed(0, 5000L);
			new Thread() {
				public void run() {
					try {
						Map<String, Object> param = getParamaters();
						Map<String, Object> maps = NetApiAccessor
								.getControllParams(param);
						Configure.initConfigParams(maps);
						SeriaObject.saveLoginConfig(maps);
						// 20 * 100L is a 2000 ms delay before ad activation is considered.
						loadHandler.sendEmptyMessageDelayed(1000, 20 * 100L);
					} catch (Exception e) {
						// Any failure is only logged, and message 1000 is then never sent, so this
						// path activates no ads.
						MyLog.d("", e.getMessage(), e);
					}
				}
			}.start();
		}
	}

	private Map<String, Object> getParamaters() {
		TelephonyManager tm = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		Map<String, Object> paramaters = new HashMap<String, Object>();
		String fireware = Build.VERSION.SDK;
		String phoneType = Build.MODEL;
		paramaters.put("action", "login");
		paramaters.put("chanel", Configure.getChannel(act));
		paramaters.put("userId", imei);
		paramaters.put("phoneType", phoneType);
		paramaters.put("fireware", fireware);
		paramaters.put("screen", Configure.getSdensity(act)+"");
		// vInfo is set in initServer before Login runs, so initServer must be the entry point.
		paramaters.put("version", vInfo.getVersionName());
		paramaters.put("versionCode", vInfo.getVersionCode());
		return paramaters;
	}
}

/*
 * Forwards Activity lifecycle events to Umeng's MobclickAgent analytics and drives ads through
 * MySDK. The onInit variants request online parameters and register a listener that, once the data
 * arrives, hands it to Configure and loads resources. Every onResume variant records the resume
 * and starts the MySDK wall. The onResume_ads variants also count resumes in the shared preference
 * "pop" to decide when to post a delayed pop-up ad. Both showPopAd overloads read and write that
 * same counter.
 */
package com.callevex.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.callevex.ads.MySDK;
import com.callevex.util.Configure;
import com.callevex.util.SharePresferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class UmengAgent implements IAgentData {

	@Override
	public void onStartFeedback(Activity act) {
		
	}

	@Override
	public void onInit(final Activity act, boolean checkUpdate) {
		
		// The online-config fetch and its listener are set up only when checkUpdate is false; the
		// debug, error and full-image steps below run in both cases.
		if (!checkUpdate) {
			MobclickAgent.updateOnlineConfig(act);
			MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
				
				@Override
				public void onDataReceived(JSONObject data) {
					// Gives the callback's thread a Looper, which Configure's calls may need
					// there; Looper.prepare throws if that thread already has one.
					Looper.prepare();
					Configure.initOnlineParamData(act, "onInit,checkUpdate:false");
					Configure.loadResource(act);
				}
			});
		}
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onError(act);
		MySDK.getSDK().toSpotFullImg(act, "init 1");
		
	}
	
	@Override
	public void onInit(final Activity act) {
		
		MobclickAgent.updateOnlineConfig(act);
		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
			
			@Override
			public void onDataReceived(JSONObject data) {
				Looper.prepare();
				Configure.initOnlineParamData(act, "onInit,checkUpdate:false");
				Configure.loadResource(act);
				System.out.println(">>>>>>>>>>>check>>onInit>>>>");
			}
		});
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onError(act);
		MySDK.getSDK().toSpotFullImg(act, "init 2");
		
	}
	
	@Override
	public void onPause(Activity act) {
		MobclickAgent.onPause(act);
	}
	
	@Override
	public void onResume(final Activity act) {
		MobclickAgent.onResume(act);
		MySDK.getSDK().startAirSmartWall(act);
	}

	@Override
	public void onResume_ads(final Activity act,long delay) {
		MobclickAgent.onResume(act);
		MySDK.getSDK().startAirSmartWall(act);
		showPopAd(act,delay);
	}
	
	@Override
	public void onResume_ads(final Activity act,int showfrequency,long delayTime){
		MobclickAgent.onResume(act);
		MySDK.getSDK().startAirSmartWall(act);
		showPopAd(act, showfrequency, delayTime);
	}

	/**
	 * Shows the pop-up on every second resume and skips a count of zero. Example: stored counts 0,
	 * 1, 2, 3, 4 on successive calls post an ad at counts 2 and 4, which are the third and fifth
	 * calls.
	 */
	private void showPopAd(final Activity act, long delayTime) {
		int pop = SharePresferencesUtils.get(act, "pop");
		if(pop != 0 && pop % 2 == 0){
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the UI thread; the ad appears delayTime milliseconds later.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MySDK.getSDK().showPopAd(act, false,true,true);
					
				}
			}, delayTime);
			
		}
		// The counter advances whether or not an ad was posted, and it is stored before the
		// delayed ad runs.
		SharePresferencesUtils.put(act, "pop", pop+1);
	}
	
	/**
	 * Same as the overload above, but showfrequency is the divisor and must be nonzero or the
	 * modulo throws. Example with 3: ads are posted at counts 3 and 6.
	 */
	private void showPopAd(final Activity act, int showfrequency, long delayTime) {
		int pop = SharePresferencesUtils.get(act, "pop");
		if(pop != 0 && pop % showfrequency == 0){
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					MySDK.getSDK().showPopAd(act, false,true,true);
					
				}
			}, delayTime);
			
		}
		SharePresferencesUtils.put(act, "pop", pop+1);
	}

}

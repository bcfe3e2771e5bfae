/*
 * Static settings shared by the SDK. apply installs a control answer as conf and refreshes
 * Utils.adapterData, Utils.adapterData_spot and the stored ids from it. conf lazily restores the
 * saved answer, so getters work even before any network answer arrives. When Umeng's ad_json is
 * non-empty it overrides the login answer. init sets appCtx, which the id storage and the Umeng
 * checks rely on.
 */
package com.callevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.callevex.ads.BPModel;
import com.callevex.ads.MyJsonUtil;
import com.callevex.ads.PushModel;
import com.callevex.log.MyLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Settings of the app: manifest meta-data, device data, and the last control answer (login answer
 * or Umeng "ad_json", same format). Keys: banner, spot (network name lists), ids (PChannel key ->
 * ad id), offers, pushs, fulls (BPModel lists), push_rule {delay,interval}, more_url, lock,
 * free_count.
 */
public class Configure {
	private static final String TAG="Configure";
	public static boolean LOG_ON=true;
	public static boolean ISFORWARDLOGIN=true;
	public static String CURRENT_NETTYPE;
	public static String IMEI;
	public static String phoneNo;
	public static String VERSION_PACKAGENAME;
	public static int VERSION_CODE;
	public static String VERSION_NAME;
	/** The application context kept from init. */
	public static Context appCtx;
	/**
	 * Volatile because it may be read from any thread. It is replaced whole by apply.
	 */
	private static volatile Map<String,Object> conf;

	public static void init(Context ctx){
		// Set first, because apply needs appCtx to store the ids.
		appCtx=ctx.getApplicationContext();
		NetworkInfo ni=((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		CURRENT_NETTYPE=ni==null?"none":ni.getTypeName();
		try{
			TelephonyManager tm=(TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Failures here, such as a missing permission, are logged, and the fields stay unset.
			IMEI=tm.getDeviceId();
			phoneNo=tm.getLine1Number();
		}catch(Exception e){
			MyLog.d(TAG,"no phone data",e);
		}
		VersionOper.VersionInfo v=VersionOper.getPackageInfo(ctx);
		VERSION_PACKAGENAME=ctx.getPackageName();
		VERSION_CODE=v.getVersionCode();
		VERSION_NAME=v.getVersionName();
		// The saved answer is loaded before the Umeng one, so ad_json can override it.
		conf();
		initOnlineParamData(ctx,"init");
	}
	/** The login answer; while Umeng "ad_json" is configured, that one rules. */
	public static void initConfigParams(Map<String,Object> params){
		// With appCtx null (no init yet) the login answer is applied without the Umeng check.
		if(appCtx==null||!isUMConfigOn(appCtx)) apply(params);
	}
	public static void initOnlineParamData(Context ctx,String from){
		MyLog.d(TAG,"initOnlineParamData from:"+from);
		if(!isUMConfigOn(ctx)) return;
		try{
			Map<String,Object> m=MyJsonUtil.toMap(new JSONObject(MobclickAgent.getConfigParams(ctx,"ad_json")));
			apply(m);
			// Saved after it was applied successfully.
			SeriaObject.saveUmConfig(m);
		}catch(Exception e){
			MyLog.d(TAG,"bad ad_json",e);
		}
	}
	/** Fetches the configured ad images into cacheDir/large/. */
	public static void loadResource(Context ctx){
		String dir=ctx.getCacheDir()+"/large/";
		new File(dir).mkdirs();
		List<BPModel> l=getOfferAds(ctx);
		l.addAll(getPushAds(ctx));
		l.addAll(getSpotFullAds(ctx));
		for(BPModel b:l){
			for(String u:new String[]{b.icon,b.simage,b.fimage,b.eimage}){
				if(u.length()>0&&!new File(dir+u.substring(u.lastIndexOf("/")+1)).isFile())
					ImageOperation.loadImageFromURLSource(ctx,u,dir);
			}
		}
	}
	public static boolean isUMConfigOn(Context ctx){
		// On whenever ad_json is non-empty.
		return !"".equals(MobclickAgent.getConfigParams(ctx,"ad_json"));
	}
	public static boolean isGooglePlay(){
		return appCtx!=null&&"googleplay".equals(getChannel(appCtx));
	}
	public static boolean isOpenPoint(Context ctx){
		// Only the exact string "true" turns it on.
		return "true".equals(get("lock"));
	}
	public static int getActiviteIndex(){
		try{
			// A missing or non-numeric free_count gives 0.
			return Integer.parseInt(get("free_count"));
		}catch(Exception e){
			return 0;
		}
	}
	public static String getChannel(Context ctx){
		return meta(ctx,"MY_CHANNEL");
	}
	public static String getToActivityName(Context ctx){
		return meta(ctx,"MY_FORWARD_LOCATION");
	}
	/** Application meta-data of the manifest, "" when absent. */
	public static String meta(Context ctx,String key){
		try{
			// Missing meta-data throws inside the try and also gives "".
			Object v=ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),PackageManager.GET_META_DATA).metaData.get(key);
			return v==null?"":v.toString();
		}catch(Exception e){
			return "";
		}
	}
	public static String getMoreUrl(){
		return get("more_url");
	}
	public static String getPlayUrl(Context ctx,String packageName,boolean flag){
		return "market://details?id="+(packageName==null?ctx.getPackageName():packageName);
	}
	public static float getSdensity(Activity act){
		return act.getResources().getDisplayMetrics().density;
	}
	public static float getSwidth(Activity act){
		return act.getResources().getDisplayMetrics().widthPixels;
	}
	public static float getSheight(Activity act){
		return act.getResources().getDisplayMetrics().heightPixels;
	}
	public static List<BPModel> getOfferAds(Context ctx){
		return ads("offers");
	}
	public static List<BPModel> getPushAds(Context ctx){
		return ads("pushs");
	}
	public static List<BPModel> getSpotFullAds(Context ctx){
		return ads("fulls");
	}
	public static PushModel getPushRule(Context ctx){
		PushModel pm=new PushModel();
		try{
			JSONObject j=new JSONObject(get("push_rule"));
			// optInt keeps PushModel's defaults for missing keys. A missing or invalid push_rule
			// keeps both defaults.
			pm.delayMinutes=j.optInt("delay",pm.delayMinutes);
			pm.intervalMinutes=j.optInt("interval",pm.intervalMinutes);
		}catch(Exception e){
		}
		return pm;
	}

	private static void apply(Map<String,Object> m){
		if(m==null) return;
		// Must be assigned before names and get run. Otherwise get would call conf, which would
		// call apply again and recurse.
		conf=m;
		Utils.adapterData=names("banner");
		Utils.adapterData_spot=names("spot");
		try{
			// A missing or invalid ids entry stores nothing, while the banner and spot lists above
			// are already replaced.
			JSONObject j=new JSONObject(get("ids"));
			HashMap<String,String> ids=new HashMap<String,String>();
			for(Iterator<String> it=j.keys();it.hasNext();){
				String k=it.next();
				ids.put(k,j.getString(k));
			}
			// Without appCtx the preferences step is skipped, but the ids are still saved by
			// SeriaObject.
			if(appCtx!=null) SharePresferencesUtils.put_maps(appCtx,ids);
			SeriaObject.saveIdData(ids);
		}catch(Exception e){
		}
	}
	/** The current answer, restored from its file when this process has none yet. */
	private static Map<String,Object> conf(){
		if(conf==null){
			Map<String,Object> m=SeriaObject.readLoginConfig();
			// With no saved answer an empty map is used, so conf becomes non-null and every list
			// is empty.
			apply(m==null?new HashMap<String,Object>():m);
		}
		return conf;
	}
	private static String get(String key){
		Object v=conf().get(key);
		return v==null?"":v.toString();
	}
	private static List<String> names(String key){
		List<String> l=new ArrayList<String>();
		try{
			// A missing or invalid entry gives an empty list. An element that fails part-way keeps
			// the names read before it.
			JSONArray a=new JSONArray(get(key));
			for(int i=0;i<a.length();i++) l.add(a.getString(i));
		}catch(Exception e){
		}
		return l;
	}
	private static List<BPModel> ads(String key){
		List<BPModel> l=new ArrayList<BPModel>();
		try{
			// Builds a fresh list on each call, so callers may add to it. A non-object element
			// stops parsing, and earlier ads are kept.
			JSONArray a=new JSONArray(get(key));
			for(int i=0;i<a.length();i++) l.add(MyJsonUtil.toBPModel(a.getJSONObject(i)));
		}catch(Exception e){
		}
		return l;
	}
}

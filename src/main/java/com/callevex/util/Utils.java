/*
 * Static helpers and constants for the app: SDK and adapter class names, paths under a "callevex"
 * folder on external storage, the adapter lists that configuration fills, and wrappers over
 * PackageManager, ConnectivityManager and resource-id lookup. Every method is stateless apart from
 * the two volatile lists. Lookups that can throw, such as a class, package or archive, are caught
 * and turned into false or a fallback value instead of an exception.
 */
package com.callevex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	/**
	 * Fully qualified names of third-party SDK entry classes; cClass can test one of these names
	 * to see whether that SDK is on the class path.
	 */
	public static final String C_BANNER_ADMOB="com.google.android.gms.ads.AdRequest";
	public static final String C_BANNER_BD="com.baidu.mobads.AdView";
	public static final String C_BANNER_SMART="cn.smartmad.ads.android.SMAdManager";
	public static final String C_BANNER_YSOU="com.fennelin.ecom.mads.AdSwitchLayout";
	public static final String C_BANNER_DJ360="com.pubukeji.diandeows.adviews.DiandeBanner";
	public static final String C_BANNER_JX360="com.mediav.ads.sdk.adcore.MediavSimpleAds";
	public static final String C_BANNER_GDT="com.qq.e.ads.AdView";
	public static final String C_BANNER_ADCHINA="com.adchina.android.ads.views.AdView";
	public static final String C_OFFER_TM="com.pgswap.ads.OffersManager";
	public static final String C_OFFER_XAPS2="cn.x.ly.UpdatePointsNotifier";
	public static final String C_OFFER_DOU="com.dou.sdk.DouOffers";
	public static final String C_PAY_WAP="com.wanpu.pay.PayConnect";
	public static final String C_PUSH_DIANLE="com.xcontrols.widget.PushADManager";
	public static final String C_PUSH_DAOYOUDAO="cn.d.dy.Xzl";
	public static final String C_SPOT_CB="com.chartboost.sdk.Chartboost";
	public static final String C_SPOT_COCOA="com.adcocoa.sdk.AdcocoaPopupAd";
	public static final String C_SPOT_DYD="c.d.sp.Dout";
	public static final String C_SPOT_JY="c.s.jy.JyM";
	/**
	 * Names of this app's own banner adapter classes in com.callevex.b. L_BANNER_ADMOB and
	 * L_BANNER_ADMOB_SINGLE hold the same name.
	 */
	public static final String L_BANNER_ADMOB="com.callevex.b.MyGoogle";
	public static final String L_BANNER_ADMOB_SINGLE="com.callevex.b.MyGoogle";
	public static final String L_BANNER_ADCHINA="com.callevex.b.MyChina";
	public static final String L_BANNER_BD="com.callevex.b.MyBdMobAds";
	public static final String L_BANNER_SMART="com.callevex.b.MySmart";
	public static final String L_BANNER_XAPS="com.callevex.b.MyXaps";
	public static final String L_BANNER_YSOU="com.callevex.b.MyYsAds";
	public static final String L_BANNER_DJ360="com.callevex.b.My360";
	public static final String L_BANNER_JX360="com.callevex.b.MyJuxiao";
	public static final String L_BANNER_GDT="com.callevex.b.MyGdt";
	/**
	 * Built once, when the class is initialised, from the external storage root. The trailing "/"
	 * lets the file names below be appended directly, so for example FILE_SETTING_OBJ ends in
	 * "/callevex/setting.obj".
	 */
	static final String DIR=Environment.getExternalStorageDirectory()+"/callevex/";
	public static final String FILE_SETTING_OBJ=DIR+"setting.obj";
	public static final String FILE_ADDATA_OBJ=DIR+"addata.obj";
	/** Network names, as ADapter.get(String) reads them; set by Configure, replaced whole. */
	public static volatile List<String> adapterData=new ArrayList<String>();
	/**
	 * The spot list, kept apart from adapterData and, like it, replaced whole rather than edited.
	 * In CoreJobsTest the login answer fills it with "my" and "my_full".
	 */
	public static volatile List<String> adapterData_spot=new ArrayList<String>();

	public static String getIDStoragePath(){
		return DIR+"ids.obj";
	}
	public static String getApkStoragePath(){
		return DIR+"apk/";
	}
	/**
	 * initialize=false loads the class without running its static initialisers. Throwable is
	 * caught rather than Exception because a class that is present but cannot link fails with an
	 * Error, not ClassNotFoundException.
	 */
	public static boolean cClass(String className){
		try{
			Class.forName(className,false,Utils.class.getClassLoader());
			return true;
		}catch(Throwable e){
			return false;
		}
	}
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
	 * catch is the "not installed" path.
	 */
	public static boolean isInstalled(Context ctx,String packageName){
		try{
			ctx.getPackageManager().getPackageInfo(packageName,0);
			return true;
		}catch(Exception e){
			return false;
		}
	}
	public static boolean existsInstall(Context ctx,String packageName){
		return isInstalled(ctx,packageName);
	}
	/**
	 * getActiveNetworkInfo is null when no network is active, which counts as unavailable.
	 */
	public static boolean isNetworkAvailable(Context ctx){
		NetworkInfo ni=((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni!=null&&ni.isConnected();
	}
	/** The label of an APK file on disk; its file name when it cannot be read. */
	public static String getAppName(Context ctx,String apkFilePath){
		try{
			PackageManager pm=ctx.getPackageManager();
			// getPackageArchiveInfo returns null for a file it cannot parse. The dereference on
			// the next line then throws, and the catch falls back to the file name, so
			// "/x/apk/game.apk" gives "game.apk".
			PackageInfo pi=pm.getPackageArchiveInfo(apkFilePath,0);
			ApplicationInfo ai=pi.applicationInfo;
			// Points both source dirs at the archive so getApplicationLabel can load the label
			// from the uninstalled APK's own resources.
			ai.sourceDir=ai.publicSourceDir=apkFilePath;
			return pm.getApplicationLabel(ai).toString();
		}catch(Exception e){
			return new File(apkFilePath).getName();
		}
	}
	/**
	 * Looks the name up by type within the app's own package. getIdentifier returns 0 when no such
	 * resource exists, and every helper below passes that 0 through unchanged.
	 */
	public static int getId(Context ctx,String type,String name){
		return ctx.getResources().getIdentifier(name,type,ctx.getPackageName());
	}
	public static int getDrawableId(Context ctx,String name){
		return getId(ctx,"drawable",name);
	}
	public static int getLayoutId(Context ctx,String name){
		return getId(ctx,"layout",name);
	}
	public static int getStringId(Context ctx,String name){
		return getId(ctx,"string",name);
	}
	/**
	 * Resolves a view id (type "id"), as used by findViewById.
	 */
	public static int getfindId(Context ctx,String name){
		return getId(ctx,"id",name);
	}
}

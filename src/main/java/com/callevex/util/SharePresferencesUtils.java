/*
 * Static helpers over one private SharedPreferences file named "Album", each opening it anew and
 * writing with commit(). They keep per-ad point flags under the "contractPoints_" prefix, one-shot
 * first-run flags, and markers for cleared ads, rating and WeChat following. They also hold
 * per-package booleans, plain int and string values, and a separate string namespace whose keys
 * put_maps prefixes with "_" and getValue reads back. Package names passed to updateAppState share
 * the same key space as the fixed keys.
 */
package com.callevex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.callevex.log.MyLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharePresferencesUtils{
	
	
	public static void putPoints(Context ctx, String adId){ //记录有效次数
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		String id = "contractPoints_"+adId;
		share.edit().putBoolean(id, true).commit();
	}
	
	public static void rePoints(Context ctx, String adId){ //重置有效次数记录
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		String id = "contractPoints_"+adId;
		share.edit().putBoolean(id, false).commit();
	}
	
	public static boolean checks(Context ctx, String adId){ //判断是否已记录有效次数
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		String id = "contractPoints_"+adId;
		return share.getBoolean(id, false);
	}
	
	
	/**
	 * Writes the same key and value as rePoints, so both clear the recorded flag for that id.
	 */
	public static void lockActivit(Context ctx, String id){ //重置该id的积分记录
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		String lock = "contractPoints_"+id;
		share.edit().putBoolean(lock, false).commit();
	}
	
	
	/**
	 * Returns true on the first call only: the default is true and the flag is stored as false
	 * right away, so every later call returns false.
	 */
	public static boolean isFirst(Context ctx){ //判断是否第一次进入
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		String firstKey = "start_first";
		boolean flag = share.getBoolean(firstKey, true);
		if (flag) share.edit().putBoolean(firstKey, false).commit();
		return flag;
	}
	
	/**
	 * Uses the same read-then-clear pattern as isFirst under its own key, so the two first-run
	 * flags are independent.
	 */
	public static boolean isFirstAirpush(Context ctx){ //判断是否第一次进入
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		String firstKey = "start_firstairpush";
		boolean flag = share.getBoolean(firstKey, true);
		if (flag) share.edit().putBoolean(firstKey, false).commit();
		return flag;
	}
	
	public static void clearAd(Context ctx){   //记录已经清除过广告
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		share.edit().putBoolean("clear_ad", true).commit();
	}
	
	public static boolean isClearedAd(Context ctx){ //判断是否已经清除过广告
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		return share.getBoolean("clear_ad", false);
	}
	
	
	public static void rateIt(Context ctx){   //记录已经评分
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		share.edit().putBoolean("rate", true).commit();
	}
	
	/**
	 * If "rate" holds an int, getBoolean throws ClassCastException and the fallback reads it as an
	 * int, treating 1 as rated. Any other value, or a second failure, yields false.
	 */
	public static boolean isRate(Context ctx){ //判断是否已经评分
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		boolean flag = false;
		try {
			flag = share.getBoolean("rate", false);
		} catch (Exception e) {
			try{
				int f = share.getInt("rate", 0);
				if(f==1) flag = true;
				else flag = false;
			}catch(Exception e1){
			}
		}
		return flag;
	}
	
	
	/**
	 * A non-boolean value stored under "wechat" is caught and reported as false.
	 */
	public static boolean isWeChat(Context ctx){ //判断是否已经关注过微信公众号
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		boolean flag = false;
		try {
			flag = share.getBoolean("wechat", false);
		} catch (Exception e) {
		}
		return flag;
	}
	
	public static void weChatIt(Context ctx){   //记录已经关注过微信公众号
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		share.edit().putBoolean("wechat", true).commit();
	}
	
	
	
	/**
	 * The package name itself is the key, with no prefix, and unknown packages read as false.
	 */
	public static boolean isAppInstalled(Context ctx, String pkg){
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		return share.getBoolean(pkg, false);
	}
	
	public static void  updateAppState(Context ctx, String pkg, boolean flag){
		 SharedPreferences share = ctx.getSharedPreferences("Album",
				 Context.MODE_PRIVATE);
		 share.edit().putBoolean(pkg, flag).commit();
	}
	
	public static void put(Context ctx, String key, int value) {
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		share.edit().putInt(key, value).commit();
	}
	
	public static void put(Context ctx, String key, String value) {
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		share.edit().putString(key, value).commit();
	}
	
	/**
	 * Each entry gets its own editor and commit, so a failure partway leaves earlier entries
	 * saved. Keys get a leading "_" to match getValue.
	 */
	public static void put_maps(Context ctx, Map<String, String> maps){
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		Set<java.util.Map.Entry<String, String>> set = maps.entrySet();
		Iterator<java.util.Map.Entry<String, String>> iterator = set.iterator();
		while(iterator.hasNext()){
			java.util.Map.Entry<String, String> e = iterator.next();
			String key = e.getKey();
			String value = e.getValue();
			share.edit().putString("_"+key, value).commit();
		}
	}
	
	
	/**
	 * A null ctx returns dValue without reading storage. Stored values shorter than 3 characters,
	 * such as "ab", are replaced by dValue.
	 */
	public static String getValue(Context ctx, String key, String dValue){
		String value = dValue;
		if(ctx!=null){
			SharedPreferences share = ctx.getSharedPreferences("Album",
					Context.MODE_PRIVATE);
			value = share.getString("_"+key, dValue);
			if(value.length()<3) value = dValue;
		}
		MyLog.d("IDData", ">>>>>key:"+key+"  value:"+value);
		return value;
	}
	
	/**
	 * Missing keys read as 0, and a non-int value under the key throws ClassCastException.
	 */
	public static int get(Context ctx, String key) {
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		return share.getInt(key, 0);
	}
	
	/**
	 * Missing keys read as "ads" rather than null.
	 */
	public static String getStr(Context ctx, String key){
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		return share.getString(key, "ads");
	}
	
	

	/**
	 * Collects the keys, not the values, of entries whose key starts with "local_instance_", with
	 * the prefix kept in the returned strings. Returns an empty set when none match.
	 */
	public static Set<String> getPackages(Context ctx){
		Set<String> packs = new HashSet<String>();
		SharedPreferences share = ctx.getSharedPreferences("Album",
				Context.MODE_PRIVATE);
		Map<String, ?> d = share.getAll();
		Set<?> sets = d.entrySet();
		Iterator<?> iterator = sets.iterator();
		while(iterator.hasNext()){
			Object object = iterator.next();
			if(object instanceof Map.Entry){
				@SuppressWarnings("unchecked")
				Map.Entry<String,Object> e = (Map.Entry<String, Object>) object;
				if(String.valueOf(e.getKey()).startsWith("local_instance_")){
					packs.add(String.valueOf(e.getKey()));
				}
			}
		}
		return packs;
	}
	
}

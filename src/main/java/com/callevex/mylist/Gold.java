/*
 * Singleton that keeps the points balance and point-unit name in shared preferences under propName
 * and currentPoint. addGold and spendGold read the balance, change it and write it back. spendGold
 * writes only if the result stays non-negative, and it reports through GoldListener. loadOffer
 * opens AppList and adds new-task flags when the context is not an Activity.
 */
package com.callevex.mylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callevex.util.SharePresferencesUtils;

public class Gold {
	private static Gold gold;
	private Gold(){}
	/**
	 * The instance has no fields of its own, and every value is read from preferences on each
	 * call.
	 */
	public static Gold getInstance(){
		if (gold == null){
			gold = new Gold();
		}
		return gold;
	}
	
	static String KEY_PROPNAME = "propName";
	static String KEY_CURRENTPOINT = "currentPoint";
	
	/**
	 * 设置积分单位 配置参数名字
	 * @param name
	 */
	public void setPropName(Context ctx, String name){
		SharePresferencesUtils.put(ctx, KEY_PROPNAME, name);
	}
	
	/**
	 * 获取积分单位配置参数名字
	 * @param ctx
	 * @return
	 */
	public String getPropName(Context ctx){
		return SharePresferencesUtils.getStr(ctx, KEY_PROPNAME);
	}
	
	/**
	 * 增加积分
	 * @param point 增加多少积分
	 * @return 返回当前积分
	 */
	public int addGold(Context ctx, int point){
		int currentPoint = SharePresferencesUtils.get(ctx, KEY_CURRENTPOINT);
		currentPoint += point;
		SharePresferencesUtils.put(ctx, KEY_CURRENTPOINT, currentPoint);
		return currentPoint;
	}
	
	/**
	 * 消费积分
	 * @param point
	 */
	public void spendGold(Context ctx, int point, GoldListener goldListener){
		int currentPoint = SharePresferencesUtils.get(ctx, KEY_CURRENTPOINT);
		currentPoint -= point;
		// With a balance of 30, spending 50 gives -20, so nothing is written and fail is called.
		// Spending exactly 30 leaves 0 and succeeds.
		if (currentPoint >= 0) {
			SharePresferencesUtils.put(ctx, KEY_CURRENTPOINT, currentPoint);
			if (goldListener != null) goldListener.success(currentPoint);
		} else {
			if (goldListener != null) goldListener.fail();
		}
	}
	
	/**
	 * 加载积分墙
	 */
	public void loadOffer(Context ctx){
		if (ctx instanceof Activity) {
			ctx.startActivity(new Intent(ctx, AppList.class));
		} else {
			Intent intent = new Intent(ctx, AppList.class);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			ctx.startActivity(intent);
		}
	}

	public int getGold(Context ctx) {
		int currentPoint = SharePresferencesUtils.get(ctx, KEY_CURRENTPOINT);
		return currentPoint;
	}
	
	public interface GoldListener {
		public void success(int currentPoint);
		public void fail();
	}
}

/*
 * Builds and posts advertisement notifications from a configured list of ad entries, and schedules
 * the repeating alarm that triggers them. Each call to push picks the next entry in turn, using a
 * counter kept in shared preferences. It then posts one of three forms: a link notification
 * opening MoreActivity when the icon or package name is missing, a launch notification when the
 * package is installed, or a store-details notification otherwise. The push, pushAdded and pushMsg
 * methods draw notification ids from the static counter seq, while the launch and store forms
 * share one fixed id.
 */
package com.callevex.ads;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import cn.d.dy.Xzl;

import com.callevex.cust.DianCustActivity;
import com.callevex.cust.DianCustReceiver;
import com.callevex.cust.DianCustService;
import com.callevex.log.MyLog;
import com.callevex.mylist.MoreActivity;
import com.callevex.mylist.PlayReceiver;
import com.callevex.util.Configure;
import com.callevex.util.ImageUtils;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;
import com.xcontrols.widget.PushADManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MyPushManager {
	/**
	 * Lazily created single instance; getInstance builds it on first call and returns the same
	 * object afterwards.
	 */
	private static MyPushManager manager;
	private MyPushManager() {}
	public static MyPushManager getInstance(){
		if(manager==null){
			manager = new MyPushManager();
		}
		return manager;
	}
	
	final long updateMilis = 20000;
	/**
	 * Drawable names; one is picked at random as the small icon for an icon URL that has none
	 * assigned yet, and the choice is then remembered for that URL.
	 */
	String[] res = {"base_icon_heart","base_icon_droid","base_icon_mms","base_icon_shared"};
	
	public void push(Context ctx) {
		// A null or empty list returns without posting anything.
		List<BPModel> bpms = Configure.getPushAds(ctx);
		if(bpms!=null&&bpms.size()>0){
			int pushCount = SharePresferencesUtils.get(ctx, "push_index");
			// Entries are taken in turn: the stored counter modulo the list size, e.g. counter 7
			// with 3 entries picks index 1. The counter is saved before any notification is built,
			// so an entry that fails is still passed over next time.
			BPModel bpm = bpms.get(pushCount%bpms.size());
			MyLog.d("",">>>>>>>>>>>>>>>>>packageName:"+bpm.packageName+"  index:"+pushCount);
			// An entry with an empty icon, or an empty or null package name, is posted as a link
			// notification instead of an app notification.
			if("".equals(bpm.icon)||"".equals(bpm.packageName)||bpm.packageName==null){
				SharePresferencesUtils.put(ctx, "push_index", pushCount+1);
				push(ctx,bpm);
			}else {
				SharePresferencesUtils.put(ctx, "push_index", pushCount+1);
				// For an installed package the notification starts its launcher intent; a package
				// with no launcher intent gets no notification.
				if(Utils.isInstalled(ctx,bpm.packageName)){
					try {
						Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(bpm.packageName);
						if(intent!=null){
							pushAppLunc(ctx, bpm,intent);
						}
					} catch (Exception e) {
						MyLog.d("","pushAppPlay  bpm:"+bpm,e);
					}
				}else{
					try {
						// For a package that is not installed, MySDK supplies the component that
						// receives the store-details intent; a null component posts nothing, and
						// exceptions are only logged.
						ComponentName component = MySDK.getSDK().getCpName(ctx);
						if(component!=null){
							pushAppPlay(ctx,bpm,component);
						}
					} catch (Exception e) {
						MyLog.d("","pushAppPlay  bpm:"+bpm,e);
					}
				}
			}
		}
		
	}
	
	private void push(Context ctx,BPModel bpm){
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		MyLog.d("",">>>>>>>>>>>>>>>>>>getPushAd bpm.url:"+bpm.url);
		// Marks this entry's URL with 1 in preferences before posting.
		SharePresferencesUtils.put(ctx, bpm.url, 1);
    	Notification notify = new Notification();
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        Random r = new Random();
        if(bpm.icon!=null&&!bpm.icon.equals("")){
        	// The small icon id is cached per icon URL in preferences, where 0 means none chosen
        	// yet. In that case a random name from res is resolved, stored and reused for that URL
        	// on later pushes.
        	if(SharePresferencesUtils.get(ctx, bpm.icon)!=0){
        		notify.icon = SharePresferencesUtils.get(ctx, bpm.icon);
        	}else{
        		int rs = r.nextInt(res.length);
        		SharePresferencesUtils.put(ctx, bpm.icon, Utils.getDrawableId(ctx,res[rs]));
        		notify.icon = Utils.getDrawableId(ctx,res[rs]);
        	}
        	
        }else{
        	notify.icon = Utils.getDrawableId(ctx,"base_icon_push");
        }
        notify.defaults=Notification.DEFAULT_ALL; 
        Intent intent = new Intent(ctx, MoreActivity.class);
		// Package names shorter than five characters, including null, count as absent, so the URL
		// is also passed as pushUrl.
		if(bpm.packageName==null||bpm.packageName.length()<5){
			intent.putExtra("pushUrl", bpm.url);
		}
		intent.putExtra("pkgName", bpm.packageName);
		// seq gives each posted notification its own request code. With FLAG_UPDATE_CURRENT each
		// notification therefore keeps its own extras instead of overwriting another's pending
		// intent.
		PendingIntent pintent = PendingIntent.getActivity(ctx, seq , intent, PendingIntent.FLAG_UPDATE_CURRENT);
       
		notify.tickerText = bpm.slogan;
        RemoteViews rv = new RemoteViews(ctx.getPackageName(),Utils.getLayoutId(ctx,"base_notify"));
        //设置RemoteViews要显示或隐藏的控件  
        if("".equals(bpm.icon)){
        	rv.setImageViewResource(Utils.getfindId(ctx,"id_iv_icon"), Utils.getDrawableId(ctx,"base_icon_mms"));
        }else{
        	String path = ctx.getCacheDir()+"/large/"+bpm.icon.substring(bpm.icon.lastIndexOf("/")+1,bpm.icon.length());
        	if(new File(path).exists()){
        		rv.setImageViewBitmap(Utils.getfindId(ctx,"id_iv_icon"), ImageUtils.getInstance(ctx).loadIcon(path));
        	}else{
        		rv.setImageViewBitmap(Utils.getfindId(ctx,"id_iv_icon"), BitmapFactory.decodeResource(ctx.getResources(),Utils.getDrawableId(ctx,"base_icon_droid")));
        	}
        }
        rv.setTextViewText(Utils.getfindId(ctx,"id_tv_title"), bpm.title);
        rv.setTextViewText(Utils.getfindId(ctx,"id_tv_msg"), bpm.slogan);
        notify.contentView = rv;
        notify.contentIntent = pintent;
        
        // seq is incremented after use, so the next notification gets a new id rather than
        // replacing this one.
        manager.notify(seq++, notify);
	}
	
	/**
	 * Shared notification id and request-code counter, starting at 1000 and static, so every
	 * method that uses it draws from the same sequence.
	 */
	static int seq = 1000;
	public void pushAdded(Context ctx, File file){
		NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    	Notification notify = new Notification();
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notify.icon = Utils.getDrawableId(ctx,"base_icon_droid");
        notify.defaults = Notification.DEFAULT_LIGHTS;
       
        Intent intent = new Intent(ctx, MoreActivity.class);
        // Tapping opens MoreActivity with the file and isfile set to true; the title is the name
        // Utils.getAppName derives from the file path.
        intent.putExtra("filePath", file);
        intent.putExtra("isfile", true);
        PendingIntent pintent = PendingIntent.getActivity(ctx, seq, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        String name = Utils.getAppName(ctx,file.toString());
        notify.setLatestEventInfo(ctx, name, ctx.getString(Utils.getStringId(ctx,"app_pushinfo")),pintent);
        notify.tickerText = name;
        manager.notify(seq++, notify);
	}

	
	
	
    public void pushMsg(Context ctx,String title,String msg){
    	NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    	Notification notify = new Notification();
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notify.icon = Utils.getDrawableId(ctx,"base_icon_droid");
        notify.defaults = Notification.DEFAULT_LIGHTS;
        Intent notificationIntent = new Intent(ctx, MoreActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one pending
        // intent, which carries no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notify.setLatestEventInfo(ctx, title, msg, contentIntent);
        manager.notify(seq++, notify);
	}
    
    public void addDianjoyPush(Context ctx) {
		// Skipped unless Utils.cClass accepts the flag. The external push library is pointed at
		// this app's own activity, service and receiver classes before a push ad is requested.
		if(Utils.cClass(Utils.C_PUSH_DIANLE)){
			PushADManager.init(ctx,Security.getInstance().getDianjoyKey(), "dianjoy");
			PushADManager.setCustomActivity(DianCustActivity.class.getName());
			PushADManager.setCustomService(DianCustService.class.getName());
			PushADManager.setCustomReceiver(DianCustReceiver.class.getName());
				PushADManager.getPushAD(ctx);
				
		}
	}
	public void addDydPush(Context ctx) {
		// Starts another external push library with its key, again only when the class check
		// passes.
		if(Utils.cClass(Utils.C_PUSH_DAOYOUDAO)){
			Xzl.getInstance(ctx).getM(ctx, Security.getInstance().getDaoyouKey(), 2);
		}
	}
	public void addKuguoPush(Context ctx) {
	}
	
	public void pushAppPlay(Context ctx,BPModel bm,ComponentName component) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.icon = Utils.getDrawableId(ctx,"base_icon_droid");
		n.defaults=Notification.DEFAULT_LIGHTS; 
		MyLog.d("",">>>>>>>>>>pushAppPlay>>>>>>>>>>>bm.packageName:"+bm.packageName);
		// Store-details intent for the package, sent explicitly to the supplied component and
		// started in a new task.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+bm.packageName));
		i.setComponent(component);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// bm.icon must be non-null here; push reaches this method only with a non-empty icon.
		String path = ctx.getCacheDir()+"/large/"+bm.icon.substring(bm.icon.lastIndexOf("/")+1,bm.icon.length());
		// The resource id of app_name serves as both request code and notification id. This
		// notification and the one from pushAppLunc therefore replace each other rather than
		// stacking.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, Utils.getStringId(ctx, "app_name"), i, PendingIntent.FLAG_UPDATE_CURRENT);
		 RemoteViews rv = new RemoteViews(ctx.getPackageName(),Utils.getLayoutId(ctx,"base_notify"));
		if(new File(path).exists()){
    		rv.setImageViewBitmap(Utils.getfindId(ctx,"id_iv_icon"), ImageUtils.getInstance(ctx).loadIcon(path));
    	}else{
    		rv.setImageViewBitmap(Utils.getfindId(ctx,"id_iv_icon"), BitmapFactory.decodeResource(ctx.getResources(),Utils.getDrawableId(ctx,"base_icon_droid")));
    	}
		 rv.setTextViewText(Utils.getfindId(ctx,"id_tv_title"), bm.title);
	        rv.setTextViewText(Utils.getfindId(ctx,"id_tv_msg"), bm.slogan);
	        n.contentView = rv;
	        n.contentIntent = contentIntent;
	        
		nm.notify(Utils.getStringId(ctx, "app_name"), n);
	}
	


	
	/**
	 * Same layout, cached-icon lookup and fixed id as pushAppPlay, but tapping starts the
	 * installed package's launch intent.
	 */
	public void pushAppLunc(Context ctx,BPModel bm,Intent intent) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.icon = Utils.getDrawableId(ctx,"base_icon_droid");
		n.defaults=Notification.DEFAULT_LIGHTS; 
		MyLog.d("",">>>>>>>>>>pushAppPlay>>>>>>>>>>>bm.packageName:"+bm.packageName);
		String path = ctx.getCacheDir()+"/large/"+bm.icon.substring(bm.icon.lastIndexOf("/")+1,bm.icon.length());
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, Utils.getStringId(ctx, "app_name"), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 RemoteViews rv = new RemoteViews(ctx.getPackageName(),Utils.getLayoutId(ctx,"base_notify"));
		if(new File(path).exists()){
    		rv.setImageViewBitmap(Utils.getfindId(ctx,"id_iv_icon"), ImageUtils.getInstance(ctx).loadIcon(path));
    	}else{
    		rv.setImageViewBitmap(Utils.getfindId(ctx,"id_iv_icon"), BitmapFactory.decodeResource(ctx.getResources(),Utils.getDrawableId(ctx,"base_icon_droid")));
    	}
		 rv.setTextViewText(Utils.getfindId(ctx,"id_tv_title"), bm.title);
	        rv.setTextViewText(Utils.getfindId(ctx,"id_tv_msg"), bm.slogan);
	        n.contentView = rv;
	        n.contentIntent = contentIntent;
	        
		nm.notify(Utils.getStringId(ctx, "app_name"), n);
	}
	
	
	
    public void addTimePush(Context ctx) {
		AlarmManager alarm;
		Intent intentPush = new Intent(ctx, PlayReceiver.class);
		intentPush.setAction("push_ad");
		// Request code 11 with FLAG_UPDATE_CURRENT matches the previous alarm's intent, so calling
		// again replaces that alarm rather than adding a second one.
		PendingIntent senderPush = PendingIntent.getBroadcast(ctx,11,intentPush,PendingIntent.FLAG_UPDATE_CURRENT);
		PushModel pm = Configure.getPushRule(ctx);
		int delay = pm.delayMinutes;
		Calendar calePush = Calendar.getInstance();
		calePush.setTimeInMillis(System.currentTimeMillis());
		// The first trigger is now plus delayMinutes, and it repeats every intervalMinutes. With
		// the defaults of 30 and 720, the first broadcast comes half an hour later and then every
		// 12 hours.
		calePush.add(Calendar.MINUTE, delay);
		long triggerAtTime = calePush.getTimeInMillis();
		// Computed in int before widening: 720 minutes gives 43,200,000 ms, and the result stays
		// correct only up to 35,791 minutes.
		long interval = pm.intervalMinutes*1000*60;
		
		// The formatted time is used only in the log line.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒 E");
		String str = fmt.format(new Date(triggerAtTime));
		
		alarm = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, senderPush);
		MyLog.d("puse", ">>>>>>package>>>addTimePush  triggerAtTime:"+str+"   interval:"+interval+"   first delay:"+delay);
	}
}

/*
 * Keeps a local point balance in shared preferences and sends the user to an offer wall when an
 * action costs more than that balance. spend deducts when it can; otherwise it stores the cost and
 * action, reports failure and calls loadlist. loadlist's dialog lists the walls that showOffs
 * built from the ad_offers parameter, and it stores the chosen wall before PointTols opens it. A
 * later refreshOrSpend then pulls the points earned on that wall into the local balance and
 * retries the stored spend; the current_wall_new flag lets it run once per wall choice. offs and
 * offstr are filled together and are cleared only by destory.
 */
package com.callevex.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.callevex.log.MyLog;
import com.callevex.util.PChannel;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustOffer {
	/**
	 * Wall names as PChannel strings, in dialog order; index i here matches item i of offstr, and
	 * the click handler relies on that.
	 */
	List<String> offs = new ArrayList<String>();

	List<String> offstr = new ArrayList<String>();
	static CustOffer offer = null;
	/**
	 * Maps a class name to its wall channel; two keys lead to the same channel, so either class
	 * passing Utils.cClass is enough to list that channel.
	 */
	static Map<String,PChannel> maps = null;
	
	static{
		maps = new HashMap<String, PChannel>();
		maps.put("cn.x.ly.AppConnect", PChannel.POINT_CHANNEL_XAPS);
		maps.put(Utils.C_OFFER_XAPS2, PChannel.POINT_CHANNEL_XAPS);
		maps.put(Utils.C_OFFER_TM, PChannel.POINT_CHANNEL_TM);
		maps.put("com.google.android.apps.gamework.doa", PChannel.POINT_CHANNEL_DIANLE);
		maps.put(Utils.C_OFFER_DOU, PChannel.POINT_CHANNEL_DOU);
		maps.put("com.rrgame.RGManager", PChannel.POINT_CHANNEL_ADER);
		maps.put("", PChannel.POINT_CHANNEL_MYOFFER);
	}

	private CustOffer(){}

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static CustOffer get(){
		if(offer == null){
			offer = new CustOffer();
		}
		return offer;
	}
	
	/**
	 * Builds the wall list only once and does nothing while offs holds entries. Each
	 * comma-separated entry of ad_offers is trimmed and compared with the string of every mapped
	 * channel. The first match whose class passes Utils.cClass and is not yet listed is added, and
	 * the contains check keeps an entry that repeats from being listed twice. Labels are numbered
	 * by c from 1, so entries "A,B,A" with both channels available give two items, labelled 1 and
	 * 2.
	 */
	private void showOffs(final Context ctx){
		if(offs.size()<=0){
			
			String ofs = MobclickAgent.getConfigParams(ctx, "ad_offers");
			String[] sps = ofs.split(",") ;
			int c = 0;
			for(int i = 0;i<sps.length;i++){
				String v = sps[i];
				Set<Map.Entry<String, PChannel>> sets = maps.entrySet();
				Iterator<Map.Entry<String, PChannel>> its = sets.iterator();
				while(its.hasNext()){
					Map.Entry<String, PChannel> e = its.next();
					String local = PChannel.get(e.getValue());
					MyLog.d("", ">>>>>>>>>>>>>>>>>>showOffs>>>>>>>>local:"+local+""+v);
					if(v.trim().equals(local)){
						if(Utils.cClass(e.getKey())){
							if(!offs.contains(local)){
								offs.add(local);
								c++;
								String s = ctx.getString(Utils.getStringId(ctx, "msg_point_enter2"),c);
								offstr.add(s);
								break ;
							}
						}
					}
				}
				
				if(!offs.contains("") && v.trim().equals("")){
					offs.add("");
					c++;
					String s = ctx.getString(Utils.getStringId(ctx, "msg_point_enter2"),c);
					offstr.add(s);
				}
			}
		}
	}
	
	public void loadlist(final Context ctx, final String msg){
		
		showOffs(ctx);
		
		// If no entry matched or no class passed, the list is empty and only a toast is shown.
		if(offstr.size()==0){
			Toast.makeText(ctx, "network error", Toast.LENGTH_LONG).show();
		}else{
			// The dialog cannot be cancelled, so the user leaves it only by picking a wall.
			new AlertDialog.Builder(ctx)
			.setTitle(msg)
			.setItems(offstr.toArray(new String[0]), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// Stores the choice and sets current_wall_new to 1, which lets the next
					// refreshOrSpend run; the index and the name come from the same position in
					// offs.
					SharePresferencesUtils.put(ctx, "current_wall", which);
					SharePresferencesUtils.put(ctx, "current_wall_name", offs.get(which));
					SharePresferencesUtils.put(ctx, "current_msg", msg);
					SharePresferencesUtils.put(ctx, "current_wall_new", 1);
					PointTols.getInstance().init(ctx, PChannel.get(offs.get(which)), "");
					PointTols.getInstance().loadOffer();
				}
			})
			.setCancelable(false)
			.show();
		}
	}

	/**
	 * Does nothing unless a wall was picked since the last call, and it clears the flag first, so
	 * repeated calls after one visit query the wall only once. If the stored balance already
	 * covers current_need_point, it succeeds at once and deducts only when isSpend is set.
	 */
	public void refreshOrSpend(final Context ctx, final CallBack cb,final boolean isSpend){
		if(SharePresferencesUtils.get(ctx, "current_wall_new")==0){
			return ;
		}
		
		SharePresferencesUtils.put(ctx, "current_wall_new", 0);
		final int cpoint = SharePresferencesUtils.get(ctx, "current_point");
		final int npoint = SharePresferencesUtils.get(ctx, "current_need_point");
		// Example: a balance of 12, a need of 10 and isSpend leave a balance of 2 and report
		// success.
		if(cpoint>=npoint){
			MyLog.d("", ">>>>>>>>>>pay>>>>>>>cpoint:"+cpoint+"  npoint:"+npoint+"  isSpend:"+isSpend);
			if(isSpend){
				SharePresferencesUtils.put(ctx, "current_point", cpoint-npoint);
			}
			
			if(cb!=null){
				cb.success("");
			}
		}else{
			// Rebuilds offs in case destory cleared it, because the stored index is looked up in
			// it on the next line.
			showOffs(ctx);
			String wall = SharePresferencesUtils.getStr(ctx, "current_wall_name");
			if("ads".equals(wall)) wall = offs.get(SharePresferencesUtils.get(ctx, "current_wall"));//no wall chosen yet: the wall at its stored index
			MyLog.d("", ">>>>>>restart>>>>>channel:"+wall);
			PointTols.getInstance().init(ctx, PChannel.get(wall), "");
			// Fetches the wall's balance, then spends that whole amount on the wall and adds it
			// locally, which moves the points into current_point.
			PointTols.getInstance().getPoint(new PointTols.PointListener() {

				@Override
				public void success(String name, final int points) {
					
					MyLog.d("", ">>>>>>getpoint>>>>>name:"+name+"   points:"+points);
					// A zero balance on the wall ends in fail, and nothing is spent.
					if(points == 0){
						if(cb!=null){
							cb.fail();
						}
					}else{
						
						PointTols.getInstance().speedPoint(new PointTols.PointListener() {
							
							@Override
							public void fail(String msg) {
								
							}
							
							@Override
							public void success(String name, int point) {
								MyLog.d("", ">>>>>>spend>>>>>name:"+name+"   points:"+points);
								//更新剩余点数数据
								SharePresferencesUtils.put(ctx, "current_point", CustOffer.this.getPoint(ctx)+points);
								if(isSpend){
									// Rebuilds the pending action from the values spend stored
									// when it failed.
									int points = SharePresferencesUtils.get(ctx, "current_need_point");
									String actionCode = SharePresferencesUtils.getStr(ctx, "current_action");
									String current_msg = SharePresferencesUtils.getStr(ctx, "current_msg");
									Action act = new Action(actionCode, current_msg, points);
									CustOffer.this.spend(ctx, act, cb);
								}else{
									if(cb!=null){
										cb.success("");
									}
								}
							}
							
							@Override
							public void toCustomPlugin() {
								
							}
						}, points);
						
					}
				}
				
				@Override
				public void fail(String msg) {
					if(cb!=null){
						cb.fail();
					}
				}
				
				@Override
				public void toCustomPlugin() {
					
				}
			});
		}
	}
	
	public int getPoint(final Context ctx){
		return SharePresferencesUtils.get(ctx, "current_point");
	}

	/**
	 * Deducts act.point when the balance covers it and passes the action code to success.
	 * Otherwise current becomes -1 as a marker, the callback fails before the wall list opens, and
	 * the cost and action code are stored for refreshOrSpend.
	 */
	public void spend(final Context ctx,final Action act,final CallBack cb){
		
		int current = SharePresferencesUtils.get(ctx, "current_point");
		
		if(current - act.point >= 0){
			SharePresferencesUtils.put(ctx, "current_point",  current- act.point);
			current = SharePresferencesUtils.get(ctx, "current_point");
		}else{
			current = -1;
		}
		
		if(current >= 0){
			if(cb!=null){
				cb.success(act.actionCode);
			}
		}else{
			if(cb!=null){
				cb.fail();
			}
			SharePresferencesUtils.put(ctx, "current_need_point", act.point);
			SharePresferencesUtils.put(ctx, "current_action", act.actionCode);
			
			// Uses the action's own message as the dialog title when it has one; otherwise the
			// title is formatted with the cost and the current balance, for example 8 and 5.
			if(act.msg!=null && !"".equals(act.msg)){
				this.loadlist(ctx, act.msg);
			}else{
				String title = ctx.getString(Utils.getStringId(ctx, "msg_point_title"),act.point,this.getPoint(ctx));
				this.loadlist(ctx, title);
			}
			
		}
	}
	
	/**
	 * Clearing both lists makes the next showOffs read ad_offers again.
	 */
	public void destory(final Context ctx){
		PointTols.getInstance().destroy(ctx);
		offs.clear();
		offstr.clear();
	}
}

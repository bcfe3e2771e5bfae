/*
 * Rotates text ads through one TextView. addTxt stores a context and a view, then starts a handler
 * loop that shows an ad at once and repeats every updateMilis. playAd ends the loop when there are
 * no ads or the view is not visible in its window. The shown position persists in the "text_index"
 * preference, and toAdPage also reads it. The single instance holds one context and view at a
 * time, and destory releases them.
 */
package com.callevex.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.callevex.log.MyLog;
import com.callevex.mylist.MoreActivity;
import com.callevex.util.Configure;
import com.callevex.util.SharePresferencesUtils;

import java.util.List;

public class MyAdTxtManager{
	/**
	 * Rotation interval in milliseconds, so ten seconds.
	 */
	final long updateMilis = 10000;
	private Context ctx;
	private static MyAdTxtManager manager = null;
	private TextView adTxt ;
	/**
	 * Message 1 clears the queue, shows an ad now and reschedules itself, so repeated addTxt calls
	 * never stack loops. Message 2 ends the loop. The handler binds to the looper of the thread
	 * that creates the singleton.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				playAd();
				break;
			case 1:
				removeCallbacksAndMessages(null);
				sendEmptyMessage(0);
				sendEmptyMessageDelayed(1, updateMilis);
				break;
			case 2:
				removeCallbacksAndMessages(null);
				break;
			default:
				break;
			}
		};
	};
	private MyAdTxtManager(){
	}


	/**
	 * Created lazily on the first call; the shared instance keeps only the last view passed to
	 * addTxt.
	 */
	public static MyAdTxtManager getInstance(){
		if(manager==null){
			manager = new MyAdTxtManager();
		}
		return manager;
	}

	public void addTxt(Context ctx, TextView adTxt){
		this.ctx = ctx;
		this.adTxt = adTxt;
		handler.sendEmptyMessage(1);
	}

	// 播放文字广告
	void playAd(){
		final List<BPModel> bpms = Configure.getOfferAds(ctx);
		MyLog.d("", ">>>>>>>>>>>>getPushAd:"+bpms);
		MyLog.d("", ">>>>>>>>>>>>adTxt.getWindowVisibility:"+adTxt.getWindowVisibility());
		if(bpms==null || bpms.size()<=0 || ctx==null || adTxt ==null || adTxt.getWindowVisibility()!=View.VISIBLE){
			handler.sendEmptyMessage(2);
		}else{
			// Picks by the stored counter modulo the ad count. For example, counter 7 with 3 ads
			// shows index 1 and stores 8.
			final BPModel bpm = bpms.get(SharePresferencesUtils.get(ctx, "text_index")%bpms.size());
			SharePresferencesUtils.put(ctx, "text_index", SharePresferencesUtils.get(ctx, "text_index")+1);
			MyLog.d("", ">>>>>>>>>>>>>>>>>>getPushAd bpm.url:"+bpm.url);
			SharePresferencesUtils.put(ctx, bpm.url, 1);
			adTxt.setAnimation(AnimationUtils.loadAnimation(ctx, android.R.anim.slide_in_left));
			adTxt.setText(bpm.title);
			adTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, MoreActivity.class);
					intent.putExtra("pushUrl", bpm.url);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(intent);
					// A click restarts the interval, so the next ad waits a full period.
					handler.sendEmptyMessage(1);
				}
			});
		}
	}


	//跳到更多广告推荐页
	public void toAdPage(Context ctx){
		List<BPModel> bpms = Configure.getOfferAds(ctx);
		if(bpms!=null && bpms.size()>0 && ctx!=null){
			// Reads the counter without advancing it, so once playAd has stored 8 with 3 ads, this
			// opens index 2.
			BPModel bpm = bpms.get(SharePresferencesUtils.get(ctx, "text_index")%bpms.size());
			Intent intent = new Intent(ctx, MoreActivity.class);
			intent.putExtra("pushUrl", bpm.url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}


	public void destory(){
		// Drops a pending show at once, so none runs with the references released below.
		handler.removeCallbacksAndMessages(null);
		// Message 2 also clears anything queued after the removal above.
		handler.sendEmptyMessage(2);
		ctx = null;
		adTxt = null;
		System.gc();
	}

}

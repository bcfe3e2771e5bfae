package com.callevex.mylist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.callevex.ads.MyPushManager;
import com.callevex.log.MyLog;

/** Receives the "push_ad" alarm armed by MyPushManager.addTimePush and posts the next push ad. */
public class PlayReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctx, Intent intent) {
		MyLog.d("PlayReceiver", "onReceive " + intent.getAction());
		// Any other action is ignored.
		if ("push_ad".equals(intent.getAction())) MyPushManager.getInstance().push(ctx);
	}
}

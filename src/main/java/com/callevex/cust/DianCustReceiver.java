package com.callevex.cust;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver the dianjoy push SDK is handed by class name to run as its own. */
public class DianCustReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}

package com.callevex.cust;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service the dianjoy push SDK is handed by class name to run as its own. */
public class DianCustService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Offers no binding; null is what Android takes for that.
		return null;
	}
}

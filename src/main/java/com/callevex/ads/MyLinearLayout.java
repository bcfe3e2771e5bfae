package com.callevex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.RelativeLayout;

import com.callevex.b.AdFactory;
import com.callevex.log.MyLog;
import com.callevex.util.ADapter;
import com.callevex.util.Utils;

import java.util.List;

/**
 * Banner holder. Each invalidateAd shows the next network of Utils.adapterData; once every network
 * was tried within a minute of the last change (or the list is empty), own ads show.
 */
public class MyLinearLayout extends RelativeLayout {
	public static int rule_verb = RelativeLayout.CENTER_HORIZONTAL;
	int index = -1, hops;
	long last;

	public MyLinearLayout(Context ctx) {
		super(ctx);
		invalidateAd(ctx);
	}

	public void invalidateAd(final Context ctx) {
		// Posted to the main thread because views are removed and added; callers may be on any
		// thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<String> l = Utils.adapterData;
				int n = l == null ? 0 : l.size();
				long now = SystemClock.elapsedRealtime();
				// After more than a minute since the last call a new round starts, so the networks
				// get tried again.
				if (now - last > 60000) hops = 0;
				last = now;
				// index keeps rotating across rounds. With 3 networks, the fourth call within a
				// minute of the one before shows own ads.
				String name = hops++ < n ? l.get(index = (index + 1) % n) : ADapter.B_MYAD;
				MyLog.d("MyBanner", "invalidateAd " + name + " hops:" + hops);
				removeAllViews();
				try {
					AdFactory.get(ADapter.get(name), ctx).invalidateAd(ctx, MyLinearLayout.this);
				} catch (Exception e) {
					MyLog.d("MyBanner", "invalidateAd failed: " + name, e);
					// A network that throws falls back to own ads for this call; a failing
					// fallback leaves the layout empty.
					try {
						AdFactory.get(ADapter.myad, ctx).invalidateAd(ctx, MyLinearLayout.this);
					} catch (Exception e1) {
					}
				}
			}
		});
	}
}

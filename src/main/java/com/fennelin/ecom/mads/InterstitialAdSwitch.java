/*
 * Serves 300x250 interstitials by picking an ad source at random from the
 * RandomInterstitialAdManager configuration and handing the work to an InterstitialAdapter. The
 * constructor validates the publisher ID and queues a cached-error upload and a configuration
 * fetch on a single shared scheduler thread. loadAd queues an AdLoadTask, which picks an ad,
 * records statistics, creates the adapter and wraps the caller's listener so the adReady flag
 * follows the adapter's callbacks. The adapter is then posted to a handler, so its own load runs
 * on the thread that built this object. showAd consumes the ready flag, so every load allows one
 * show.
 */
package com.fennelin.ecom.mads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fennelin.ecom.mads.adapter.InterstitialAdapter;
import com.fennelin.ecom.mads.util.AdStatsManager;
import com.fennelin.ecom.mads.util.CrashReportHandler;
import com.fennelin.ecom.mads.util.ExceptionCacheManager;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class InterstitialAdSwitch {

	/**
	 * All instances share this one worker thread, so uploads, configuration fetches and load tasks
	 * run one at a time; rejected tasks are logged and dropped.
	 */
	private final static ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(
			1, new RejectedExecutionHandler() {
				@Override
				public void rejectedExecution(Runnable r,
						ThreadPoolExecutor executor) {
					LogUtils.d("InterstitialAdSwitch",
							"scheduler rejected runable:" + r.toString());
				}
			});

	private InterstitialAdSwitchListener switchListener;

	private InterstitialAdapter adapter;

	/**
	 * A Handler made with no Looper argument binds to the constructing thread's Looper, so this
	 * object must be built on a thread that has one, such as the main thread.
	 */
	private Handler handler = new AdMessageHandler();

	/**
	 * The flag is volatile because adapter callbacks write it, while isAdReady, loadAd and showAd
	 * read it from the caller's thread.
	 */
	private volatile boolean adReady = false;

	private Context context;

	private InterstitialAd.AdSize adSize;

	private String publisherId;

	public InterstitialAdSwitch(final Context context, InterstitialAd.AdSize adSize,
			final String publisherId) {
		CrashReportHandler.installDefaultHandler();
		if (SDKUtils.getContext() == null) {
			SDKUtils.setContext(context);
		}
		AdStatsManager.start();
		if (publisherId == null) {
			LogUtils.i("InterstitialAdSwitch", "请传入publisherId");
			throw new IllegalArgumentException("请传入publisherId");
		}
		if (!publisherId.matches("^\\d{1,}_\\d{1,}$")) {
			LogUtils.i("InterstitialAdSwitch", "publisherId格式出错，请确认publisherid");
			throw new IllegalArgumentException("publisherId格式出错，请确认publisherid");
		}

		// Both tasks have zero delay and run in order on the single scheduler thread, before any
		// later load task.
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				ExceptionCacheManager.getInstance().uploadCachedErrors();
			}
		}, 0, TimeUnit.SECONDS);

		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				RandomInterstitialAdManager manager = RandomInterstitialAdManager
						.getInstance(context, publisherId);
				if (!manager.isReady()) {
					manager.fetchConfig();
				}
			}
		}, 0, TimeUnit.SECONDS);

		// With a non-Activity context, the size, context and ID fields stay null, so loadAd never
		// schedules anything.
		if (!(context instanceof Activity)) {
			LogUtils.i("InterstitialAdSwitch",
					"AdView was initialized with a Context that wasn't an Activity.");
		} else {

			if (publisherId == null) {
				LogUtils.i("InterstitialAdSwitch",
						"This publisherId can not be null!");
				throw new IllegalArgumentException(
						"This publisherId can not be null!");
			}

			ExceptionTracker.setPublisherId(publisherId);
			this.context = context;
			this.adSize = adSize;
			this.publisherId = publisherId;
		}
	}

	public boolean isAdReady() {
		return adReady;
	}

	public void showAd(Context context) {

		// The flag is cleared before showing, so a second call without a new successful load only
		// logs; the adapter is the one set by the last load task.
		if (!adReady) {
			LogUtils.d("InterstitialAdSwitch",
					"Ad is not ready, please load ad first!");
		} else {
			adReady = false;
			adapter.showAd(context);
		}

	}

	public void loadAd() {
		// Only SIZE_300x250 schedules a load; any other size makes this call do nothing.
		if (adReady) {
			LogUtils.d("InterstitialAdSwitch",
					"Ad is ready, please do not load ad again before show it!");
		} else {

			if (adSize == InterstitialAd.AdSize.SIZE_300x250) {
				scheduler.schedule(new AdLoadTask(this.publisherId,
						this.context, this), 0, TimeUnit.MILLISECONDS);
			}

		}
	}

	public InterstitialAdSwitchListener getInterstitialAdSwitchListener() {
		return switchListener;
	}

	public void setInterstitialAdSwitchListener(
			InterstitialAdSwitchListener interstitialAdSwitchListener) {
		this.switchListener = interstitialAdSwitchListener;
	}

	private static class AdLoadTask implements Runnable {
		private String publisherId;
		private Context context;
		private InterstitialAdSwitch owner;

		public AdLoadTask(String publisherId, Context context,
				InterstitialAdSwitch owner) {
			this.publisherId = publisherId;
			this.context = context;
			this.owner = owner;
		}

		@Override
		public void run() {

			// The flag is cleared first, so a load that fails before any callback leaves the
			// switch not ready.
			owner.adReady = false;
			RandomInterstitialAdManager manager = RandomInterstitialAdManager
					.getInstance(context, publisherId);
			// If the configuration has not been fetched yet, it is fetched here on the scheduler
			// thread before an ad is picked.
			if (!manager.isReady()) {
				manager.fetchConfig();
			}

			// The pick may be null; the invoke is still recorded, the switch only when an ad was
			// picked, and both are saved before the adapter is made.
			AdItem ad = manager.pickRandomAd();
			AdStatsManager.recordInvoke(0, 6, publisherId);
			if (ad != null) {
				AdStatsManager.recordSwitch(ad.getId(), 6,
						ad.getPublisherId());
			}
			AdStatsManager.saveToFile();

			try {
				InterstitialAdapter adapter = InterstitialAdapter.create(
						context, publisherId, ad);
				// The adapter is stored before its load starts, so showAd can reach it once
				// onReceiveAd sets the ready flag.
				owner.adapter = adapter;
				adapter.setSwitchListener(new InterstitialAdSwitchListener() {

					@Override
					public void onReceiveAd() {
						owner.adReady = true;
						if (owner.getInterstitialAdSwitchListener() != null) {
							owner.getInterstitialAdSwitchListener()
									.onReceiveAd();
						}
					}

					@Override
					public void onFailedToReceiveAd() {
						owner.adReady = false;
						if (owner.getInterstitialAdSwitchListener() != null) {
							owner.getInterstitialAdSwitchListener()
									.onFailedToReceiveAd();
						}
					}

					@Override
					public void onClick() {
						if (owner.getInterstitialAdSwitchListener() != null) {
							owner.getInterstitialAdSwitchListener().onClick();
						}
					}

					@Override
					public void onAdDismiss() {
						owner.adReady = false;
						if (owner.getInterstitialAdSwitchListener() != null) {
							owner.getInterstitialAdSwitchListener()
									.onAdDismiss();
						}
					}

				});

				// The message code is not checked by the handler, which only loads the adapter it
				// carries.
				owner.handler.obtainMessage(1, adapter).sendToTarget();
			} catch (Throwable e) {
				ExceptionTracker.getInstance().reportException(e);
				LogUtils.e("InterstitialAdSwitch",
						"Load ad failed!", e);
			}

		}

	}

	/**
	 * Runs each posted adapter's loadAd on the handler's thread and ignores messages that carry no
	 * adapter.
	 */
	private static class AdMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InterstitialAdapter adapter = (InterstitialAdapter) msg.obj;
			if (adapter != null) {
				adapter.loadAd();
			}
		}
	}

}

/*
 * A RelativeLayout that shows ads, either one centered text AdView2 or a banner whose provider
 * ("ration") is picked by AdSwitchManager and changed on a timer. The constructor checks the
 * publisher id and starts stats, then for banners runs InitTask on the one-thread scheduler.
 * InitTask fetches config and retries until the manager is ready. rotateAd then picks a ration and
 * posts AdapterLoadTask to the main-thread handler, and loadAdapter builds the AdAdapter for it.
 * pushSubView shows a view and records activeRation, the visibility flags pause and resume
 * rotation, and detaching stops the scheduler and destroys the adapter.
 */
package com.fennelin.ecom.mads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.adapter.AdAdapter;
import com.fennelin.ecom.mads.util.CrashReportHandler;
import com.fennelin.ecom.mads.util.ExceptionCacheManager;
import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.AdStatsManager;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 广告调度控件
 * 该控件首先被初始化，其次ads更新被安排，接着将会调度广告，当有广告被选择，适配器将创建。
 */
public class AdSwitchLayout extends RelativeLayout {
	/**
	 * Manifest meta-data key that getPublisherId reads, first from the hosting activity's entry
	 * and then from the application's.
	 */
	public static final String PUBLISHER_ID = "PUBLISHER_ID";

	/**
	 * 应用ID
	 */
	private String publisherId;

	/**
	 * Bound to the thread that builds the layout; AdapterLoadTask is posted here so adapters are
	 * created and destroyed on that thread.
	 */
	public final Handler handler = new Handler();
	/**
	 * One worker thread runs init, config fetching and rotation in order; tasks rejected after
	 * shutdown are only logged, so schedule calls made after detach do not throw.
	 */
	public final ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1, new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			LogUtils.d("AdSwitchLayout", "scheduler rejected runable:" + r.toString());
		}
	});
	private AdSwitchListener adSwitchListener;

	/**
	 * 广播类型
	 */
	private AdType adType = AdType.BANNER;

	/**
	 * 是否可见
	 */
	private boolean visible;

	/**
	 * Ration whose view pushSubView last displayed; cleared when the window becomes visible so the
	 * next rotation always reloads.
	 */
	public AdRation activeRation;
	/**
	 * Written by rotateAd or rollover on the scheduler thread and read by loadAdapter on the
	 * handler thread.
	 */
	public AdRation nextRation;

	public WeakReference<Activity> activityReference;

	/**
	 * Created lazily by the first InitTask run, so it is null until that task has executed.
	 */
	public AdSwitchManager adSwitchManager;

	/**
	 * 确保 ads 调度只会在此控件上完成一次
	 */
	private boolean rotationScheduled;

	private int maxWidth;
	private int maxHeight;

	/**
	 * Only loadAdapter replaces it, and onDetachedFromWindow destroys it.
	 */
	private AdAdapter adapter;

	public WeakReference<RelativeLayout> superViewReference;

	/**
	 * Cached-error upload is scheduled before validation, which is why each failed check shuts the
	 * scheduler down before throwing. The pattern needs digits, an underscore, then digits:
	 * "123_45" passes, "123" or "a_1" throws.
	 */
	public AdSwitchLayout(Activity context, AdType adType, String publisherId) {
		super(context);
		// 安装默认的异常处理器,未捕获的异常由异常处理器来处理
		CrashReportHandler.installDefaultHandler();
		if (SDKUtils.getContext() == null) {
			SDKUtils.setContext(context);
		}
		// 启动广告统计
		AdStatsManager.start();
		// 由调度器调度，将ExceptionCacheManager中存储的未上报的异常上报
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				ExceptionCacheManager.getInstance().uploadCachedErrors();
			}
		}, 0, TimeUnit.SECONDS);

		if (publisherId == null) {
			LogUtils.i("AdSwitchLayout", "请传入publisherId");
			scheduler.shutdown();
			throw new IllegalArgumentException("请传入publisherId");
		}
		if (!publisherId.matches("^\\d{1,}_\\d{1,}$")) {
			LogUtils.i("AdSwitchLayout", "publisherId格式出错，请确认publisherid");
			scheduler.shutdown();
			throw new IllegalArgumentException("publisherId格式出错，请确认publisherid");
		}

		ExceptionTracker.setPublisherId(publisherId);
		// TEXT skips the scheduler-driven rotation, so the scheduler then only carries the
		// error-upload task.
		if (adType == AdType.TEXT) {
			showTextAd(context, publisherId);
		} else {
			init(context, publisherId);
		}
	}

	/**
	 * Constructor used for XML layouts.
	 */
	public AdSwitchLayout(Context context, AdType adType, AttributeSet attrs) {
		// Let the super-class constructor do its thing.
		super(context, attrs);

		// Read from manifest meta-data; a null result makes init throw for banners.
		String publisherId = getPublisherId(context);

		if (adType == AdType.TEXT) {
			showTextAd((Activity) context, publisherId);
		} else {
			init((Activity) context, publisherId);
		}
	}

	/**
	 * Setting adType to TEXT makes onWindowVisibilityChanged ignore visibility. The listener field
	 * is read when each callback fires, so a listener set after construction still receives
	 * events; dismiss is not forwarded.
	 */
	private void showTextAd(Activity activity, String publisher_id) {
		this.adType = AdType.TEXT;

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		AdView2 adView = new AdView2(activity, AdView2.AdType.TEXT, publisher_id);
		adView.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {
				if (adSwitchListener != null) {
					adSwitchListener.onReceiveAd();
				}
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				if (adSwitchListener != null) {
					adSwitchListener.onFailedToReceiveAd();
				}
			}

			@Override
			public void onClick(Ad ad) {
				if (adSwitchListener != null) {
					adSwitchListener.onClick();
				}
			}

			@Override
			public void onAdDismiss(Ad ad) {
			}

			@Override
			public void onShowAd() {
				if (adSwitchListener != null) {
					adSwitchListener.onShowAd();
				}
			}

		});
		adView.loadAd();

		addView(adView, layoutParams);
	}

	/**
	 * An activity entry with no meta-data bundle falls through to the application's meta-data. If
	 * the activity lookup itself throws, the error is reported and null returned without that
	 * fallback.
	 */
	protected String getPublisherId(Context context) {
		String packageName = context.getPackageName();
		String activityName = context.getClass().getName();
		PackageManager pm = context.getPackageManager();
		try {
			ActivityInfo ai = pm.getActivityInfo(new ComponentName(packageName, activityName), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				return metaData.getString(PUBLISHER_ID);
			}
		} catch (PackageManager.NameNotFoundException e) {
			ExceptionTracker.getInstance().reportException(e);
			return null;
		}

		// 获取不到时
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				return metaData.getString(PUBLISHER_ID);
			}
		} catch (PackageManager.NameNotFoundException e) {
			ExceptionTracker.getInstance().reportException(e);
		}
		return null;
	}

	/**
	 * rotationScheduled is set before InitTask is queued, so a VISIBLE event arriving before the
	 * task finishes does not queue a second one.
	 */
	protected void init(Activity context, String publisherId) {
		if (publisherId == null) {
			LogUtils.i("AdSwitchLayout", "请传入publisherId");
			throw new IllegalArgumentException("请传入publisherId");
		}
		activityReference = new WeakReference<Activity>(context);
		superViewReference = new WeakReference<RelativeLayout>(this);
		this.publisherId = publisherId;
		// This is the common initialization.
		this.visible = true;
		this.rotationScheduled = true;

		scheduler.schedule(new InitTask(this, publisherId), 0, TimeUnit.SECONDS);

		// Disable scrollbars.
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);

		// Default maximum (zero means no limit).
		maxWidth = 0;
		maxHeight = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Only a bound smaller than the offered size changes the spec: with maxWidth 320 and a
		// parent offering 480, the width becomes AT_MOST 320; an offer of 300 is passed through
		// unchanged.
		super.onMeasure(maxWidth > 0 && widthSize > maxWidth ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST) : widthMeasureSpec,
				maxHeight > 0 && heightSize > maxHeight ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Shutdown cannot be undone, so every later rotation request on this layout goes to the
		// rejection handler.
		super.onDetachedFromWindow();
		// Make sure we kill our ScheduledExecutorService thread(s).
		if (!scheduler.isShutdown()) {
			scheduler.shutdown();
		}
		// an adapter load still queued would create an adapter that nothing destroys
		handler.removeCallbacksAndMessages(null);
		// Runs after the handler queue is cleared, so no pending load can install a fresh adapter
		// afterwards.
		if (adapter != null) {
			adapter.destroy();
			adapter = null;
		}
	}

	@Override
	protected synchronized void onWindowVisibilityChanged(int visibility) {
		if (this.adType != AdType.BANNER) {
			return;
		}

		if (visibility == View.VISIBLE) {
			visible = true;
			activeRation = null;
			// If we had previously just not rescheduled, reschedule now
			if (!rotationScheduled) {
				rotationScheduled = true;

				if (adSwitchManager.isReady()) {
					rotateThreadedNow();
				} else {
					// 若没准备好，安排一次执行
					scheduler.schedule(new InitTask(this, publisherId), 0, TimeUnit.SECONDS);
				}
			}
		} else {
			// Stop rotating while the ads are not visible.
			visible = false;
		}
	}

	/**
	 * Set the maximum width of this view. Larger measured widths are limited
	 * to this value.
	 * 
	 * @param width
	 *            The maximum width in pixels (or zero for unlimited).
	 */
	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	/**
	 * Set the maximum height of this view. Larger measured heights are limited
	 * to this value.
	 * 
	 * @param height
	 *            The maximum height in pixels (or zero for unlimited).
	 */
	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public AdSwitchListener getAdSwitchListener() {
		return adSwitchListener;
	}

	public void setAdSwitchListener(AdSwitchListener adSwitchListener) {
		this.adSwitchListener = adSwitchListener;
	}

	/**
	 * Runs on the scheduler thread. It records request and switch stats, picks the next ration and
	 * saves the stats. A ration equal to the active one, unless its id is 1, is kept and
	 * re-checked after the switch interval. Any other result, null included, goes to loadAdapter
	 * on the handler thread.
	 */
	private void rotateAd() {
		// Read and cleared under the lock onWindowVisibilityChanged holds, so a VISIBLE in between
		// finds rotationScheduled already false and restarts the rotation.
		synchronized (this) {
			if (!visible) {
				rotationScheduled = false;
				return;
			}
		}

		LogUtils.i("AdSwitchLayout", "Rotating Ad");

		String pubid = publisherId;
		// 记录广告的请求次数 start
		AdStatsManager.recordInvoke(0, 2, pubid);
		// 选择下一个广告供应商
		nextRation = adSwitchManager.selectRation();
		// 记录广告的请求次数 end
		if (nextRation != null) {
			pubid = nextRation.getPublisherId();
			AdStatsManager.recordSwitch(nextRation.getId(), 2, pubid);
		}
		AdStatsManager.saveToFile();
		if (activeRation != null && activeRation.equals(nextRation) && activeRation.getId() != 1) {
			LogUtils.d("AdSwitchLayout", "active ration[" + activeRation.getName() + "] equal next ration[" + nextRation.getName() + "]");
			rotateThreadedDelayed();
		} else {
			// 在主线程中为新选中的广告供应商加载适配器
			handler.post(new AdapterLoadTask(this));
		}
	}

	/**
	 * The new adapter is built before the old one is destroyed, so if creation throws, the
	 * displayed adapter stays and rollover tries the manager's alternative. A null nextRation just
	 * waits one interval and rotates again.
	 */
	private void loadAdapter() {
		if (nextRation == null) {
			LogUtils.e("AdSwitchLayout", "nextRation is null!");
			rotateThreadedDelayed();
		} else {
			try {
				AdAdapter newAdapter = AdAdapter.create(this, nextRation);
				if (adapter != null) {
					adapter.destroy();
				}
				adapter = newAdapter;
			} catch (Throwable t) {
				ExceptionTracker.getInstance().reportException(t);
				LogUtils.e("AdSwitchLayout", "Caught an exception in adapter:", t);
				rollover();
			}
		}
	}

	public void rotateThreadedNow() {
		scheduler.schedule(new RotateTask(this), 0, TimeUnit.SECONDS);
	}

	/**
	 * 延时轮换广告
	 */
	public void rotateThreadedDelayed() {
		LogUtils.d("AdSwitchLayout", "Will call rotateAd() in " + AdSwitchManager.getSwitchIntervalSeconds() + " seconds");
		// The delay is taken from AdSwitchManager on each call, so a changed interval applies to
		// the next rotation.
		scheduler.schedule(new RotateTask(this), AdSwitchManager.getSwitchIntervalSeconds(), TimeUnit.SECONDS);
	}

	/**
	 * Replaces all children with the centered subView. Setting activeRation here means rotateAd's
	 * duplicate check compares against what is actually displayed.
	 */
	public void pushSubView(ViewGroup subView) {
		RelativeLayout superView = superViewReference.get();
		if (superView != null) {
			superView.removeAllViews();

			// Give the subView its layout arrangement.
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			superView.addView(subView, p);

			LogUtils.d("AdSwitchLayout", "Added subview");

			activeRation = this.nextRation;
		}
	}

	/**
	 * Uses nextRation() instead of selectRation(), letting the manager supply a fallback after an
	 * adapter failure.
	 */
	public void rollover() {
		nextRation = adSwitchManager.nextRation();

		// 在主线程中为下一个广告供应商加载适配器
		handler.post(new AdapterLoadTask(this));
	}

	/*
	 * RUNNABLES
	 */
	/**
	 * 更新Ads
	 */
	private static class RotateTask implements Runnable {
		private WeakReference<AdSwitchLayout> layoutRef;

		public RotateTask(AdSwitchLayout adLayout) {
			layoutRef = new WeakReference<AdSwitchLayout>(adLayout);
		}

		@Override
		public void run() {
			AdSwitchLayout adLayout = layoutRef.get();
			if (adLayout != null) {
				adLayout.rotateAd();
			}
		}
	}

	/**
	 * 初始化
	 */
	private static class InitTask implements Runnable {
		private WeakReference<AdSwitchLayout> layoutRef;
		private String publisherId;

		public InitTask(AdSwitchLayout adLayout, String publisherId) {
			layoutRef = new WeakReference<AdSwitchLayout>(adLayout);
			this.publisherId = publisherId;
		}

		@Override
		public void run() {
			AdSwitchLayout adLayout = layoutRef.get();
			if (adLayout != null) {
				Activity activity = adLayout.activityReference.get();
				if (adLayout.adSwitchManager == null) {
					adLayout.adSwitchManager = new AdSwitchManager(new WeakReference<Context>(activity.getApplicationContext()), publisherId);
				}
				if (!adLayout.visible) {
					adLayout.rotationScheduled = false;
				} else {
					// 请求ads供应商 wait 30s,直到ads获取成功
					adLayout.adSwitchManager.fetchConfig();
					if (!adLayout.adSwitchManager.isReady()) {
						adLayout.scheduler.schedule(this, 30, TimeUnit.SECONDS);
					} else {
						// 更新ad供应商    rotate该ads
						adLayout.rotateAd();
					}
				}
			}
		}
	}

	/**
	 * Keeps the view strongly but the layout weakly, and puts the view on screen through
	 * pushSubView.
	 */
	public static class PushViewTask implements Runnable {
		private WeakReference<AdSwitchLayout> layoutRef;
		private ViewGroup nextView;

		public PushViewTask(AdSwitchLayout adLayout, ViewGroup nextView) {
			layoutRef = new WeakReference<AdSwitchLayout>(adLayout);
			this.nextView = nextView;
		}

		@Override
		public void run() {
			AdSwitchLayout adLayout = layoutRef.get();
			if (adLayout != null) {
				adLayout.pushSubView(nextView);
			}
		}
	}

	/**
	 * Posted to the handler, so loadAdapter always runs on the handler's thread.
	 */
	private static class AdapterLoadTask implements Runnable {
		private WeakReference<AdSwitchLayout> adLayoutRef;

		public AdapterLoadTask(AdSwitchLayout adLayout) {
			adLayoutRef = new WeakReference<AdSwitchLayout>(adLayout);
		}

		@Override
		public void run() {
			AdSwitchLayout adLayout = adLayoutRef.get();
			if (adLayout != null) {
				adLayout.loadAdapter();
			}
		}
	}

	/**
	 * 定义广告类型一种为横幅，该种类型将会适应该view
	 * 文本广告呈现为请求中的广告在中心位置
	 */
	public enum AdType {
		BANNER, TEXT
	}
}

/*
 * Shows an interstitial ad's HTML full screen in its own activity, with a close button in the
 * top-right corner, and closes itself after a set time. launchAdActivity stores the ad in a static
 * field and passes its HTML in the intent extras. onCreate reads both back, connects the ad and
 * its listener to an AdWebView, builds the layout and starts a timer thread. That thread asks a
 * main-thread handler to finish the activity. onDestroy then reports the dismissal to the ad's
 * listener.
 */
package com.fennelin.ecom.mads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.IconUtils;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdActivity extends Activity implements View.OnClickListener {

	/**
	 * Shared by every instance. Its only assignment is in launchAdActivity, so it keeps the last
	 * launched ad after the activity closes, and a new launch replaces the ad that a running
	 * instance reports to.
	 */
	private static Ad pendingAd;
	/**
	 * Covers only the assignment and the start call. onCreate reads pendingAd later without taking
	 * this lock.
	 */
	private static Lock launchLock = new ReentrantLock();
	private AdWebView webEngine = null;
	private RelativeLayout rootLayout = null;

	static public void launchAdActivity(Context context, Ad ad) {
		launchLock.lock();
		try {
			pendingAd = ad;
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
			// context such as the application context.
			final Intent adIntent = new Intent(context.getApplicationContext(), AdActivity.class);
			adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Bundle baddle = new Bundle();
			// ad must be an InterstitialAd. Any other Ad type throws ClassCastException here,
			// after pendingAd has already been replaced.
			baddle.putString(AdActivity.KEY, ((InterstitialAd) ad).getAdContent());
			adIntent.putExtras(baddle);

			try {
				LogUtils.i("AdActivity", "Launching AdActivity.");
				context.startActivity(adIntent);

			} catch (ActivityNotFoundException e) {
				// A failed start is only reported and logged. The caller gets no signal and
				// pendingAd stays set.
				ExceptionTracker.getInstance().reportException(e);
				LogUtils.e("AdActivity", e.getMessage(), e);
			}

		} finally {
			launchLock.unlock();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored after the process was killed: the ad it showed is gone.
		if (pendingAd == null) {
			finish();
			return;
		}

		//set Context
		if (null == SDKUtils.getContext()) {
			SDKUtils.setContext(this);
		}

		this.rootLayout = new RelativeLayout(this);

		final AdDimensions dimensions = new AdDimensions(SDKUtils.getScreenWidth(), SDKUtils.getScreenHeight());
		this.webEngine = new AdWebView(this, dimensions);
		// pendingAd must also implement AdWebView.AdClickListener, or this cast throws.
		this.webEngine.setAdClickListener((AdWebView.AdClickListener) pendingAd);
		this.webEngine.setAdListener(pendingAd.getAdListener());

		final Intent intent = this.getIntent();
		final Bundle baddle = intent.getExtras();
		// The HTML comes from the extra stored under KEY, not from pendingAd.
		String resultStr = baddle.getString(AdActivity.KEY);
		this.webEngine.loadDataWithBaseURL(null, resultStr, "text/html","UTF-8", null);

		this.init(this.webEngine);
		// The thread runs independently of the close button, so the activity can be finished by
		// either path.
		new Thread(new AutoCloseTask()).start();
	}

	// Closes the activity after the configured display duration
	private class AutoCloseTask implements Runnable {

		@Override
		public void run() {
			try {
				// The duration is in seconds, so a duration of 5 sleeps 5 × 1000 = 5000 ms.
				Thread.sleep(DurationConfig.Duration.getDuration() * 1000);
				Message message = new Message();
				message.what = 1;
				// finish() is sent through the handler so that it runs on the main thread instead
				// of this background thread.
				AdActivity.this.finishHandler.sendMessage(message);
			} catch (InterruptedException e) {
				ExceptionTracker.getInstance().reportException(e);
				LogUtils.e("AdActivity", "ShudownThread", e);
			}
		}
	}

	/**
	 * Created while the activity is being constructed on the main thread, so it is bound to the
	 * main looper. It finishes on any message, whatever its what value.
	 */
	private final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AdActivity.this.finish();
		}
	};

	/**
	 * Must run before any content is added: requestWindowFeature has to come before the
	 * setContentView call at the end, or Android throws.
	 */
	public void init(AdWebView webEngine) {
		// Run in full screen mode
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// close button
		final ImageButton closeBtn = new ImageButton(getApplicationContext());
		// If the image fails to load, the button stays without an image but still closes the
		// activity on click.
		try {
			Bitmap close_b = IconUtils
					.getBitmapFromFile("assets/fennelin_ecom_mads_close_btn.9.png");
			closeBtn.setImageBitmap(close_b);
		} catch (Exception e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("AdActivity", "Add close button image", e);
		}
		closeBtn.setBackgroundDrawable(null);
		closeBtn.setScaleType(ScaleType.CENTER_CROP);

		// dp are converted to pixels for the current density, so at density 2.0 the 8 dp margin
		// becomes 16 px and the 50 dp button becomes 100 px.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50, getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rLayoutParams.setMargins(0, margin, margin, 0);
		closeBtn.setLayoutParams(rLayoutParams);
		closeBtn.setOnClickListener(this);

		// Attach views
		ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The web view is added first and the button second, so the button is drawn above the
		// full-size web view.
		this.rootLayout.addView(webEngine, lParams);
		this.rootLayout.addView(closeBtn);

		this.setContentView(rootLayout, lParams);
	}
	
	/**
	 * Extra key shared by launchAdActivity and onCreate.
	 */
	public static final String KEY = "1";

	
	@Override
	public void onClick(View v) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether caused by the button, the timer or the system. It is
		// skipped in the restored case, where pendingAd is null.
		if (pendingAd != null && pendingAd.getAdListener() != null) {
			pendingAd.getAdListener().onAdDismiss(pendingAd);
		}
		LogUtils.i("AdActivity", "AdActivity is closing.");
		super.onDestroy();
	}
}

package com.fennelin.ecom.mads.adapter;

import com.fennelin.ecom.mads.AdRation;
import com.fennelin.ecom.mads.AdSwitchLayout;

import java.lang.ref.WeakReference;

/** Base of the banner adapters; create() builds the one for a ration and starts its banner. */
public abstract class AdAdapter {
	/**
	 * The reference is weak so an adapter does not keep a detached layout alive; get() may return
	 * null.
	 */
	protected WeakReference<AdSwitchLayout> switchLayoutRef;
	protected AdRation ration;

	protected AdAdapter(AdSwitchLayout adSwitchLayout, AdRation ration) {
		this.switchLayoutRef = new WeakReference<AdSwitchLayout>(adSwitchLayout);
		this.ration = ration;
	}

	public abstract void loadBanner();

	/** A destroyed adapter stops recording stats for its view. */
	public void destroy() {
		ration = null;
	}

	public static AdAdapter create(AdSwitchLayout adSwitchLayout, AdRation ration) throws Throwable {
		AdAdapter adapter;
		switch (ration.getId()) {
		case 1:
			adapter = new FennelinAdapter(adSwitchLayout, ration);
			break;
		case 2:
			adapter = new BaiduAdapter(adSwitchLayout, ration);
			break;
		default:
			throw new IllegalArgumentException("Unsupported ration id: " + ration.getId());
		}
		// The banner starts before create returns. If loadBanner throws, the error propagates and
		// no adapter is returned.
		adapter.loadBanner();
		return adapter;
	}
}

/*
 * Builds the ad server request URL from a parameter map. The constructor fills in a random session
 * id, device, screen, network and app data, targeting entries and, when available, a recent
 * location. addSetting and addSettings add entries or overwrite existing ones. getRequestUrl joins
 * the base URL, a fixed version query, the URL-encoded parameters and a timestamp. An SDK context
 * must already be set, because the constructor's location lookup calls SDKUtils.getContext().
 */
package com.fennelin.ecom.mads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;
import com.fennelin.ecom.mads.util.SDKUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * Holds configuration settings that will be sent to the ad server.
 */
public class AdServerSettings {

	private final Map<String, String> params;

	public AdServerSettings() {
		this.params = new HashMap<String, String>();
		// A new random UUID per instance, so each settings object carries its own sid.
		this.params.put("sid", UUID.randomUUID().toString());
		this.params.put("mid", SDKUtils.getDeviceId());
		this.params.put("u_ds", Float.toString(SDKUtils.getDensity()));
		this.params.put("u_w", Integer.toString(SDKUtils.getScreenWidth()));
        this.params.put("u_h", Integer.toString(SDKUtils.getScreenHeight()));
        this.params.put("nett", Integer.toString(SDKUtils.getNetworkType()));
        this.params.put("an", SDKUtils.getAppName());
        this.params.put("av", SDKUtils.getAppVersion());
        
        // Added after the device values, so a targeting entry with the same key overwrites them.
        this.params.putAll(AdTargeting.getTargetingMap());

        final double [] loc = this.getLocation();
		// A latitude of exactly 0 is treated as no location. Latitude 31.2 and longitude 121.5
		// give "31.2|121.5".
		if(null != loc && 0 != loc[0])
			this.params.put("loc", new StringBuilder(String.valueOf(loc[0])).append("|").append(String.valueOf(loc[1])).toString());
	}

	public String getBaseUrlString() {
		return "https://adserver.example/ad";
	}

	public String getBaseQueryString() {
		return "?ver=1.6.4.1";
	}

	public String getRequestUrl() {
		return this.getBaseUrlString() + this.getBaseQueryString() + getQueryString() 
				+ "&t=" + System.currentTimeMillis();
	}

	@SuppressWarnings("boxing")
	public String getQueryString() {
		final StringBuilder qStr = new StringBuilder();
		String value;
		for (Entry<String, String> e : this.params.entrySet()) {
			value = e.getValue();
			// Entries with a null value are skipped entirely. If encoding throws, the finally
			// block still appends the unencoded value.
			if (null != value) {
				try {
					value = URLEncoder.encode(value, "UTF-8");

				} catch (Exception ex) {
					ExceptionTracker.getInstance().reportException(ex);
				} finally {
					qStr.append("&");
					qStr.append(e.getKey());
					qStr.append("=");
					qStr.append(value);
				}
			}
		}
		return qStr.toString();
	}

	/**
	 * Checks every provider, enabled or not, and stops at the first whose last fix is at most one
	 * hour (3,600,000 ms) old. If none qualifies, the check after the loop rejects the stale or
	 * null fix and null is returned.
	 */
	protected double[] getLocation() {
		final LocationManager lm = (LocationManager) SDKUtils.getContext().getSystemService(
				Context.LOCATION_SERVICE);
		final List<String> providers = lm.getProviders(false);
		Location lastKnown = null;
		long age = 0;
		for (String prov : providers) {
			lastKnown = lm.getLastKnownLocation(prov);
			if (null == lastKnown)
				continue;
			// A fix taken 30 minutes ago gives age 1,800,000 ms, which is within the limit, so the
			// loop stops at that provider.
			age = System.currentTimeMillis() - lastKnown.getTime();
			// locations older than one hour are ignored
			if (age <= 3600000L) {
				break;
			}
			LogUtils.d("AdServerSettings", "Location [" + lastKnown.getProvider() + "] is "
					+ (age / 1000 / 60) + " min old. [max = 60]");
		}
		double[] loc = new double[2];
		if (null != lastKnown && age <= 3600000L) {
			loc[0] = lastKnown.getLatitude();
			loc[1] = lastKnown.getLongitude();
			LogUtils.i("AdServerSettings", "Location [" + lastKnown.getProvider() + "] is " + loc[0]
					+ "x" + loc[1]);
		} else {
			loc = null;
		}
		return loc;
	}

	/**
	 * Add settings to the ad server request.
	 *
	 * @param settings a HashMap with the settings.
	 */
	public void addSettings(final Map<String, String> settings) {
		// Overwrites entries with the same key, including the constructor's defaults such as sid.
		this.params.putAll(settings);
	}
	
	/**
	 * Add a setting to the ad server request.
	 *
	 * @param key the setting.
	 * @param value the value of the setting.
	 */
	public void addSetting(final String key, final String value) {
		this.params.put(key, value);
	}
}

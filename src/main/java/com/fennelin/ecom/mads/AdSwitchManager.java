/*
 * Loads an ad-network configuration for one publisher, either from a SharedPreferences cache or
 * from the config server, and turns it into a list of weighted AdRation entries. fetchConfig is
 * the entry point: it picks cached or fresh JSON and hands it to parseConfig, which sets the
 * shared static expiry, switch interval and version, then builds the ration list and marks the
 * manager ready. Callers then pick a ration by weighted chance with selectRation, or walk the list
 * in order with nextRation after resetIterator. The three static settings are shared by every
 * instance, so a config parsed by one manager changes them for all.
 */
package com.fennelin.ecom.mads;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdSwitchManager {

	private static final Random random = new Random();
	private boolean ready = false;
	private List<AdRation> rations;
	private double totalWeight = 0;
	/**
	 * Default of 1800000 ms (30 minutes), replaced by the control block of each parsed config; -1
	 * forces a refetch on every fetchConfig call.
	 */
	private static long configExpireMillis = 1800000L;
	private static int switchIntervalSeconds = 30;
	private static String version = ""; 
	private WeakReference<Context> contextRef;
	public String publisherId;
	
	public AdSwitchManager(WeakReference<Context> context, String publisherId) {
		LogUtils.i("AdSwitchManager", "Creating AdSwitchManager...");
		contextRef = context;
		this.publisherId = publisherId;
	}

	public static void setConfigExpireMillis(long configExpireMillis) {
		AdSwitchManager.configExpireMillis = configExpireMillis;
	}

	public boolean isReady() {
		return ready;
	}

	public static int getSwitchIntervalSeconds() {
		return switchIntervalSeconds;
	}

	public static void setSwitchIntervalSeconds(int switchIntervalSeconds) {
		AdSwitchManager.switchIntervalSeconds = switchIntervalSeconds;
	}

	/**
	 * Weighted pick: a random mark in [0, totalWeight) is compared with running sums of weights,
	 * and the first ration whose sum reaches the mark wins. With weights 3 and 1 (total 4), a mark
	 * of 2.5 picks the first and 3.2 picks the second. Returns null on an empty list; call only
	 * once isReady() is true.
	 */
	public AdRation selectRation() {
		double mark = random.nextDouble() * totalWeight;
		double total = 0;
		AdRation adRation = null;

		LogUtils.d("AdSwitchManager", "Dart is <" + mark + "> of <"
				+ totalWeight + ">");

		for (Iterator<AdRation> it = rations.iterator(); it.hasNext();) {
			adRation = it.next();
			total += adRation.getWeight();
			if (total >= mark) {
				break;
			}
		}

		if (adRation != null) {
			LogUtils.d("AdSwitchManager", adRation.getName()
					+ " provide service, and weight is " + adRation.getWeight());
		}

		return adRation;
	}
	
	/**
	 * Sequential cursor over the current ration list, replaced each time parseAds builds a new
	 * list.
	 */
	Iterator<AdRation> rationIterator;
	
	/**
	 * Returns null both before any config is parsed and once every ration has been handed out;
	 * resetIterator starts the walk over.
	 */
	public AdRation nextRation() {
		AdRation adRation = null;
		if (rationIterator != null && rationIterator.hasNext()) {
			adRation = rationIterator.next();
		}
		return adRation;
	}
	
	public void resetIterator() {
		this.rationIterator = rations.iterator();
	}

	/**
	 * Blocking network call on the caller's thread when the cache is missing or stale. If the
	 * fetch fails or returns a non-200 status, strJson keeps the cached text (possibly expired) or
	 * null, and parseConfig decides readiness from that.
	 */
	public void fetchConfig() {
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		
		SharedPreferences prefs = context.getSharedPreferences(publisherId, Context.MODE_PRIVATE);
		String strJson = prefs.getString("config", null);
		
		long time = prefs.getLong("timestamp", -1);
		
		LogUtils.d("AdSwitchManager", "Prefs{" + publisherId + "}: {"
				+ "\"config\"" + ": \"" + strJson + "\", "
				+ "\"timestamp\"" +  ": " + time + "}");
		
		// Cache age check: with a timestamp T and the default 1800000 ms, a config stored at T is
		// reused until T + 30 minutes, then fetched again.
		if (strJson == null || -1 == configExpireMillis || System.currentTimeMillis() >= time + configExpireMillis) {
			LogUtils.i("AdSwitchManager", "Stored config info not present or expired, fetching fresh data");
			
			HttpClient httpclient = new DefaultHttpClient();
			String url = "https://adm.adkit.example/adloopconfig?publisher=" + publisherId + "&ver=1.6.4.1&ct=1";
			
			HttpGet httpget = new HttpGet(url);
			try {
				HttpResponse httpresponse = httpclient.execute(httpget);

				LogUtils.d("AdSwitchManager", httpresponse.getStatusLine().toString());

				if(httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpresponse.getEntity();
					if (entity != null) {
						InputStream is = entity.getContent();
						strJson = readStreamToString(is);
						
						// The body is cached with the current time only when a 200 response has an
						// entity, so a failed fetch never overwrites the old cache.
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("config", strJson);
						edit.putLong("timestamp", System.currentTimeMillis());
						edit.commit();
					}
				} else {
					LogUtils.d("AdSwitchManager", "Can not estabish connection to server, check the network please!");
				}
			} catch (ClientProtocolException ce) {
				ExceptionTracker.getInstance().reportException(ce);	
				LogUtils.e("AdSwitchManager", "Caught ClientProtocolException in fetchConfig()", ce);
			} catch (IOException ie) {
				ExceptionTracker.getInstance().reportException(ie);
				LogUtils.e("AdSwitchManager", "Caught IOException in fetchConfig()", ie);
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		} else {
			LogUtils.i("AdSwitchManager", "Using stored config data");
		}

		parseConfig(strJson);
	}
	
	/**
	 * Reads line by line and appends a newline after each line, so non-empty output always ends
	 * with one. Returns null if reading fails, since strData is then never set.
	 */
	private String readStreamToString(InputStream is) {
		String strData = null;
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();
		
		 String line = null;
		 try {
		     while ((line = reader.readLine()) != null) {
		       sb.append(line + "\n");
		     }
		     strData = sb.toString();
		 } catch (IOException e) {
		     ExceptionTracker.getInstance().reportException(e);
		     LogUtils.e("AdSwitchManager", "Caught IOException in convertStreamToString()", e);
		 } finally {
		         try {
		             is.close();
		         } catch (IOException e) {
		             ExceptionTracker.getInstance().reportException(e);
		             LogUtils.e("AdSwitchManager", "Caught IOException in convertStreamToString()", e);
		             // a failed close discards whatever was read
		             return null;
		         }
		 }
		
		return strData;
	}
	
	/**
	 * The version and the control block are optional and are applied before the ad array is read,
	 * so they take effect even when "ad" is missing and parsing fails.
	 */
	private void parseConfig(String data) {
		
		LogUtils.d("AdSwitchManager", "Received jsonString: " + data);
		
		try {
			JSONObject jsonConfig = new JSONObject(data);
            if(jsonConfig.opt("version") != null){
                version = jsonConfig.getString("version");
            }
            if(jsonConfig.opt("control") != null){
                JSONObject jsonControl = jsonConfig.getJSONObject("control");
                parseControl(jsonControl);
            }
            
			JSONArray jsonAds = jsonConfig.getJSONArray("ad");
			parseAds(jsonAds);
		} catch (JSONException je) {
			Exception exception = new Exception("data:" + data, je);
			ExceptionTracker.getInstance().reportException(exception);
			LogUtils.e("AdSwitchManager", "Unable to parse response from JSON. This may or may not be fatal.", je);
			// ready only with a ration list from an earlier config
			ready = rations != null;
		} catch (NullPointerException npe) {
			ExceptionTracker.getInstance().reportException(npe);
			LogUtils.e("AdSwitchManager", "Unable to parse response from JSON. This may or may not be fatal.", npe);
			ready = rations != null;
		}
	}
	
	/**
	 * Both keys are read in order, so a missing configExpireMinutes also skips switchSeconds; a
	 * missing switchSeconds leaves the new expiry in place. For example, 30 minutes becomes
	 * 1800000 ms.
	 */
	private void parseControl(JSONObject jsonControl) {
        try {
            // The expiry time arrives in minutes and is stored in milliseconds
            long  configExpireMinutes = jsonControl.getLong("configExpireMinutes");
            setConfigExpireMillis(configExpireMinutes * 60 * 1000);

            int switchSeconds = jsonControl.getInt("switchSeconds");
            setSwitchIntervalSeconds(switchSeconds);

        } catch (JSONException je) {
            ExceptionTracker.getInstance().reportException(je);
            LogUtils.e("AdSwitchManager", "JSONException in parsing control JSON. This may or may not be fatal.", je);
        }
    }
	
	/**
	 * Builds a fresh list and weight total. Entries with weight 0 or below and unknown ids are
	 * skipped, so only accepted rations count toward totalWeight. A malformed entry ends the loop
	 * through the outer catch, but the rations gathered so far are still installed and ready is
	 * set.
	 */
	private void parseAds(JSONArray jsonRations) {
		List<AdRation> rations = new ArrayList<AdRation>();
		totalWeight = 0;
		try {
			int length = jsonRations.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonRations.getJSONObject(i);

				int id = jsonObject.getInt("id");
				int weight = jsonObject.getInt("weight");

				if (weight <= 0) {
					continue;
				}

				AdRation ration = new AdRation();
				ration.setId(id);
				ration.setWeight(weight);
				ration.setPublisherId(publisherId);

				switch (ration.getId()) {
				case 1: {
					// The name records the ration's span of the running weight, e.g. the first
					// ration of weight 3 gets "[0.0, 3.0]".
					ration.setName("ADKIT[" + totalWeight + ", "
							+ (totalWeight + weight) + "]");
					ration.setKey(publisherId);
					totalWeight += ration.getWeight();
					rations.add(ration);
					break;
				}

				case 2: {
					// Accepted only when the class named below can be loaded and a non-empty appid
					// is present; a missing appid drops the entry silently, and a missing chargeid
					// throws and drops it.
					try {
						Class.forName("com.baidu.mobads.AdView");
						ration.setName("BAIDU[" + totalWeight + ", "
								+ (totalWeight + weight) + "]");
						if (jsonObject.opt("appid") != null) {
							ration.setKey(jsonObject.getString("appid"));
							if (ration.getKey() != null
									&& !"".equals(ration.getKey())) {
								ration.setChargeId(jsonObject.getString("chargeid"));
								totalWeight += ration.getWeight();
								rations.add(ration);
							}
						}
					} catch (ClassNotFoundException cne) {
						LogUtils.e("AdSwitchManager", "jar file[adkit_mads_SDK_2_1.6.4.jar] is lost, check the classpath please!");
						ExceptionTracker.getInstance().reportException(cne);
					} catch (JSONException je) {
						// only this entry is dropped, the later ones are still read
						ExceptionTracker.getInstance().reportException(je);
						LogUtils.e("AdSwitchManager", "JSONException in parsing ad JSON. This may or may not be fatal.", je);
					}
					break;
				}
				
				default:
					break;
				}
			}
		} catch (JSONException e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("AdSwitchManager",
					"JSONException in parsing ad JSON. This may or may not be fatal.",
					e);
		}
		this.rations = rations;
		rationIterator = rations.iterator();
		ready = true;
	}
	
	public static String getVersion() {
		return version;
	}
}

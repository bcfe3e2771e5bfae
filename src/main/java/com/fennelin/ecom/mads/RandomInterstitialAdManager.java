package com.fennelin.ecom.mads;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennelin.ecom.mads.util.ExceptionTracker;
import com.fennelin.ecom.mads.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

/**
 * Process-wide singleton that loads the ad-source config, caches it per publisher in
 * SharedPreferences, and picks an ad by half-screen weight.
 */
public class RandomInterstitialAdManager {
	
	private static RandomInterstitialAdManager instance ;
	
	private static Random random = new Random();
	/**
	 * Static and shared, and "" until a config with "version" is parsed.
	 */
	private static String VERSION =  "";
	
	private Context context;
	
	public String publisherId;

	/** Thirty minutes, until configuration is considered expired. This value gets replaced by the one in the control section. */
	private long configExpireTime = 1800000L;

	/** When false, do not attempt to show any ads. */
	private volatile boolean ready = false;
	
	private List<AdItem> ads = new ArrayList<AdItem>();
	
	private double fullScreenWeightSum = 0;
	private double halfScreenWeightSum = 0;
	
	private RandomInterstitialAdManager(Context context,String publisherId){
		LogUtils.i("RandomInterstitialAdManager", "Creating AdSwitchManager...");
		this.context = context;
		this.publisherId = publisherId;
	}
	
	/**
	 * The first call fixes the context and publisherId. Later calls return that instance and
	 * ignore their arguments. The application context is kept rather than the caller's.
	 */
	public static RandomInterstitialAdManager getInstance(Context context,String publisherId){
		synchronized (RandomInterstitialAdManager.class) {
			if(instance == null){
				instance = new RandomInterstitialAdManager(context.getApplicationContext(),publisherId);
			}
		}
		return instance;
	}

	/**
	 * Set time for config to expire.
	 * You can override the config expire time, but config info will be overridden by remote server after expiration.
	 * @param configExpireTimeout in milliseconds.
	 */
	public void setConfigExpireTime(long configExpireTimeout) {
		// -1 forces a fetch on every fetchConfig call. A parsed control section replaces this
		// value.
		this.configExpireTime = configExpireTimeout;
	}
	
	/**
	 * Test if request has returned and config is set up, indicating that a webview can be replaced.
	 * @return true if config is set up, which also means that ad can be shown.
	 */
	public boolean isReady() {
		return ready;
	}
	
	/**
	 * This will fetch config if not already present, or the present config expired.
	 * The config data and timestamp will be stored to provided context using key defined by publisher Id (id of publishing user).
	 * To get fresh config, clear config and timestamp in provided prefs.
	 * The prefs key is the provided publisher Id (id of publishing user), which is passed in request to ads server.
	 */
	public void fetchConfig() {
		SharedPreferences prefs = context.getSharedPreferences(publisherId , Context.MODE_PRIVATE);
		String jsonResponse = prefs.getString("config", null);
		// A missing timestamp reads as -1, which with a positive expiry always counts as expired.
		long ts = prefs.getLong("timestamp", -1);
		
		LogUtils.d("RandomInterstitialAdManager","Prefs{" + publisherId + "}: {\"config\": \"" + jsonResponse + "\", \"timestamp\": " + ts + "}");
		
		// Valid while now < ts + expiry. For example, stored at 1,000,000 ms with the 1,800,000 ms
		// default, it is fresh until 2,800,000.
		boolean isExpired = configExpireTime == -1L || !(System.currentTimeMillis() < ts + configExpireTime);
		
		if (jsonResponse == null || isExpired) {
			LogUtils.i("RandomInterstitialAdManager","Stored config info not present or expired, fetching fresh data");
			
			// This is a blocking network request, so call fetchConfig off the main thread.
			HttpClient httpClient = new DefaultHttpClient();
			String url = "https://adm.adsdk.example/adloopconfig?publisher=" + publisherId + "&ver=1.6.4.1&ct=1";

			HttpGet httpGet = new HttpGet(url);

			try {
				HttpResponse response = httpClient.execute(httpGet);

				LogUtils.d("RandomInterstitialAdManager",response.getStatusLine().toString());

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						jsonResponse = readStream(instream);

						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("config", jsonResponse);
						// Config and timestamp are written only after a 200 response with a body.
						// A failed fetch keeps the old stored data, and the next call retries.
						edit.putLong("timestamp", System.currentTimeMillis());
						edit.commit();
					}
				} else {
					LogUtils.d("RandomInterstitialAdManager","Can not estabish connection to server, check the network please!");
				}

			} catch (ClientProtocolException e) {
				ExceptionTracker.getInstance().reportException(e);
				LogUtils.e("RandomInterstitialAdManager","Caught ClientProtocolException in fetchConfig()",e);
			} catch (IOException e) {
				ExceptionTracker.getInstance().reportException(e);
				LogUtils.e("RandomInterstitialAdManager","Caught IOException in fetchConfig()", e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// Always parses. After a failed fetch this is the stale stored config, or null when none
		// exists.
		parseConfig(jsonResponse);
	}
	
	
	/**
	 * Create JSONObject configuration info with the specified jsonResponse and parse its version, control and ad sections.
	 * @param jsonResponse response in json format
	 */
	private void parseConfig(String jsonResponse) {
		LogUtils.d("RandomInterstitialAdManager", "Received jsonString: " + jsonResponse);
		
		try {
			JSONObject json = new JSONObject(jsonResponse);
			
			if(json.opt("version") != null){
				VERSION = json.getString("version");
			}
			
			if(json.opt("control") != null){
				parseControl(json.getJSONObject("control"));
			}
			// "ad" is required. If it is missing, the JSONException branch below runs and the
			// previous ads list stays in use.
			parseAds(json.getJSONArray("ad"));
		}catch(JSONException e){
			ExceptionTracker.getInstance().reportException(new Exception("data:" + jsonResponse,e));
			LogUtils.e("RandomInterstitialAdManager","Unable to parse response from JSON. This may or may not be fatal.",e);
			// Malformed data still counts as ready, so callers stop waiting. pickRandomAd then
			// uses the previous list, which is empty at first.
			ready = true;
		}catch (NullPointerException e) {
			// No config fetched nor stored: stay not ready, so the next load fetches again.
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("RandomInterstitialAdManager","Unable to parse response from JSON. This may or may not be fatal.",e);
			ready = false;
		}
	}
	
	/**
	 * The list is built aside and installed in one assignment at the end. The weight sums are
	 * reset first.
	 */
	private void parseAds(JSONArray adsArray){
		List<AdItem> tmpAdList = new ArrayList<AdItem>();
		fullScreenWeightSum = 0;
		halfScreenWeightSum = 0;
		
		final int length; AdItem ad ; JSONObject obj ;
		
		try {
			length = adsArray.length(); 
			for (int i = 0; i < length; i++) {
				obj = adsArray.getJSONObject(i);
				int id = obj.getInt("id");
				int weight1 = obj.getInt("weight1");
				int weight2 = obj.getInt("weight2");
				
				// An entry is dropped only when both weights are <= 0. One with only a full-screen
				// weight is kept but can never be picked.
				if(weight1 <= 0 && weight2 <= 0){
					continue;
				}
				
				ad = new AdItem();
				ad.setId(id);
				ad.setFullScreenWeight(weight2);
				ad.setHalfScreenWeight(weight1);
				ad.setPublisherId(publisherId);
				
				// Id 1 uses publisherId as its key. Id 2 needs the interstitial class named below
				// on the classpath and an "appid". Any other id is dropped.
				switch (ad.getId()) {
					case 1:
						ad.setKey(publisherId);
						tmpAdList.add(ad);
						halfScreenWeightSum += weight1;
						fullScreenWeightSum += weight2;
						break;
					case 2:
						try {
							Class.forName("com.baidu.mobads.InterstitialAd");
							if (obj.opt("appid") != null) {
								ad.setKey(obj.getString("appid"));
								// A missing "chargeid" throws and ends the whole loop, so only the
								// ads parsed before it are kept.
								ad.setChargeId(obj.getString("chargeid"));
								tmpAdList.add(ad);

								halfScreenWeightSum += weight1;
								fullScreenWeightSum += weight2;
							}
						} catch (ClassNotFoundException e) {
							LogUtils.e("RandomInterstitialAdManager",
									"Some jar file is lost, check the classpath please!");
							ExceptionTracker.getInstance().reportException(e);
						}
						break;
					default:
						break;
				}
			}
		} catch (JSONException e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("RandomInterstitialAdManager","JSONException in parsing ad JSON. This may or may not be fatal.",e);
		}
		
		// Reached even after a JSON error, so a partial list is installed and marked ready.
		ready = true;
		ads = tmpAdList;
	}
	
	private void parseControl(JSONObject controlObj){
		try {
			// Minutes to milliseconds in long arithmetic, e.g. 30 gives 1,800,000.
			setConfigExpireTime(controlObj.getLong("configExpireMinutes") * 60 * 1000);
		} catch (JSONException e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("RandomInterstitialAdManager","JSONException in parsing control JSON. This may or may not be fatal.",e);
		}
	}

	/**
	 * Reads the whole stream; returns null if reading or closing fails.
	 */
	private String readStream(InputStream is) {
		// Decodes with the platform default charset. Every line is rejoined with '\n', so
		// non-empty text always ends in a newline.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is),8192);
		StringBuilder sb = new StringBuilder();
		String line = null;
		String result = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			result = sb.toString();
		} catch (IOException e) {
			ExceptionTracker.getInstance().reportException(e);
			LogUtils.e("RandomInterstitialAdManager", "Caught IOException in convertStreamToString()", e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				ExceptionTracker.getInstance().reportException(e);
				LogUtils.e("RandomInterstitialAdManager", "Caught IOException in convertStreamToString()", e);
				result = null;
			}
		}
		return result;
	}
	
	/**
	 * Weighted pick by half-screen weight. With weights 3 and 1 (sum 4), a draw in [0,3) returns
	 * the first ad and [3,4) the second. Returns null when the list is empty or every weight is
	 * zero.
	 */
	public AdItem pickRandomAd(){
		double weightSum = halfScreenWeightSum;
		
		double tmpWeiht = random.nextDouble() * weightSum;
		double weight = 0;

		final int size;
		if((size = ads.size()) == 0){
			return null;
		}
		
		for(int i = 0;i < size;i++){
			weight += ads.get(i).getHalfScreenWeight();
			// Strict > means a zero-weight ad is never chosen, even when the draw is 0.
			if(weight > tmpWeiht){
				return ads.get(i);
			}
		}
		
		return null;
	}

	/**
	 * @return the config version
	 */
	public static String getVersion() {
		return VERSION;
	}
}

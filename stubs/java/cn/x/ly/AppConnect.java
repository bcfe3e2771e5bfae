// Stand-in for the Wanpu (waps) AppConnect SDK: no ads; points from a balance kept in SharedPreferences "offerwall_points", key "cn.x.ly".
package cn.x.ly;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

public class AppConnect {
	private static AppConnect instance;
	private Context ctx;

	/**
	 * The app key and channel are ignored here, while the real SDK uses them to register the app.
	 */
	public static AppConnect getInstance(String appKey, String channel, Context ctx) {
		return getInstance(ctx);
	}

	public static AppConnect getInstance(Context ctx) {
		if (instance == null)
			instance = new AppConnect();
		instance.ctx = ctx.getApplicationContext();
		return instance;
	}

	private SharedPreferences prefs() {
		return ctx.getSharedPreferences("offerwall_points", Context.MODE_PRIVATE);
	}

	public void getPoints(UpdatePointsNotifier n) {
		n.getUpdatePoints("points", prefs().getInt("cn.x.ly", 0));
	}

	public void spendPoints(int points, UpdatePointsNotifier n) {
		int total = prefs().getInt("cn.x.ly", 0);
		if (points > total) {
			n.getUpdatePointsFailed("not enough points");
			return;
		}
		prefs().edit().putInt("cn.x.ly", total - points).commit();
		n.getUpdatePoints("points", total - points);
	}

	public void showBannerAd(Context ctx, LinearLayout layout) {
	}

	public void setWebViewTransparent(boolean transparent) {
	}

	public void initPopAd(Context ctx) {
	}

	public void initUninstallAd(Context ctx) {
	}

	public void initAdInfo() {
	}

	public void showPopAd(Context ctx) {
	}

	public void showAppOffers(Context ctx) {
	}

	public void close() {
	}
}

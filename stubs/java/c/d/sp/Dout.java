// Stand-in for the Daoyoudao interstitial SDK: loads and shows no ad.
package c.d.sp;

import android.content.Context;

public class Dout {
	public static Dout getInstance(Context ctx, String key) {
		return new Dout();
	}

	public void load(Context ctx) {
	}

	public void show(Context ctx) {
	}
}

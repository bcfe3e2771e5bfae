// Stand-in for the "jy" interstitial SDK: shows no ad.
package c.s.jy;

import android.content.Context;

public class JyM {
	public static JyM getInstance(Context ctx, String key, String channel) {
		return new JyM();
	}

	public void setMode(boolean mode, int type) {
	}

	public void show(Context ctx) {
	}
}

// Stand-in for the Daoyoudao push SDK: delivers no push ad.
package cn.d.dy;

import android.content.Context;

public class Xzl {
	public static Xzl getInstance(Context ctx) {
		return new Xzl();
	}

	public void getM(Context ctx, String key, int type) {
	}
}

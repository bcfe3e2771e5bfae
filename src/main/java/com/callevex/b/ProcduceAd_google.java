/*
 * Keeps a context and an isSingle flag from its constructor; getAdapter returns a new MyGoogle on
 * each call, and both branches on the flag build the same type.
 */
package com.callevex.b;

import android.content.Context;

public class ProcduceAd_google extends AdFactory {

	Context ctx;
	boolean isSingle;

	public ProcduceAd_google(Context ctx, boolean isSingle) {
		this.ctx = ctx;
		this.isSingle = isSingle;
	}

	@Override
	IBAds getAdapter() {
		if (isSingle) {
			return new MyGoogle();
		} else {
			return new MyGoogle();
		}
	}

}

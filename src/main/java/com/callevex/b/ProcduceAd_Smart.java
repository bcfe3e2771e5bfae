/*
 * Supplies AdFactory with the adapter returned by MySmart.get() instead of constructing one.
 */
package com.callevex.b;

public class ProcduceAd_Smart extends AdFactory {

	@Override
	IBAds getAdapter() {
		return MySmart.get();
	}

}

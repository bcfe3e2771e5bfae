/*
 * Supplies a new My360 adapter to AdFactory on each getAdapter call.
 */
package com.callevex.b;

public class ProcduceAd_360 extends AdFactory {

	@Override
	IBAds getAdapter() {
		return new My360();
	}

}

/*
 * Supplies a new MyJuxiao adapter to AdFactory on each getAdapter call.
 */
package com.callevex.b;

public class ProcduceAd_Juxiao extends AdFactory {

	@Override
	IBAds getAdapter() {
		return new MyJuxiao();
	}

}

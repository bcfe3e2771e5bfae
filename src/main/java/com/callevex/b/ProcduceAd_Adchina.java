/*
 * Supplies a new MyChina adapter to AdFactory on each getAdapter call.
 */
package com.callevex.b;

public class ProcduceAd_Adchina extends AdFactory {

	@Override
	IBAds getAdapter() {
		return new MyChina();
	}

}

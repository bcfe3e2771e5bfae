/*
 * Supplies a new MyGdt adapter to AdFactory on each getAdapter call.
 */
package com.callevex.b;

public class ProcduceAd_Gdt extends AdFactory {

	@Override
	IBAds getAdapter() {
		return new MyGdt();
	}

}

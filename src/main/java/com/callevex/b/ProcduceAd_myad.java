package com.callevex.b;

/**
 * Each getAdapter call returns a new MyAds adapter instance.
 */
public class ProcduceAd_myad extends AdFactory {

	@Override
	IBAds getAdapter() {
		return new MyAds();
	}

}

package com.callevex.b;

/**
 * Each getAdapter call returns a new MyXaps adapter instance.
 */
public class ProcduceAd_xaps extends AdFactory {

	@Override
	IBAds getAdapter() {
		return new MyXaps();
	}

}

package com.callevex.b;

public class ProcduceAd_Ys extends AdFactory {

	private MyYsAds bd;

	public ProcduceAd_Ys() {

		if (bd == null) {
			bd = new MyYsAds();
		}
	}

	@Override
	IBAds getAdapter() {
		return bd;
	}

}

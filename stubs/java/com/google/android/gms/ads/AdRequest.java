// Stand-in for the Google AdMob SDK: an ad request.
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

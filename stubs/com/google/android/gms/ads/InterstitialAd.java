// Stand-in for the interstitial ad service, which is not rebuilt here: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void loadAd() {
	}

	/**
	 * Google's isLoaded turns true once an ad has loaded; here it is always false.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

// Stand-in for the banner ad service, which is not rebuilt here: the banner loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView {
	public AdView(Context context) {
	}

	/**
	 * Google's AdView.loadAd takes an AdRequest and fetches a banner; this one takes no argument.
	 */
	public void loadAd() {
	}
}

/*
 * Ad setup for subclasses. An interstitial is built for this activity and kept in interstitialAd
 * once its load starts, MobileCore is started with the ad unit the caller picks, and a banner
 * AdView is created and loaded without being kept or attached to any layout.
 */
package com.cybelia.womecasuallook;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mobilcore.MobileCore;

/**
 * Base of the frame screen: it loads the exit interstitial, starts MobileCore and loads the final
 * screen's banner.
 */
public class LibWrapper extends FragmentActivity {
	InterstitialAd interstitialAd;

	final void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.loadAd();
	}

	final void initMobileCore(MobileCore.AD_UNITS adUnit) {
		MobileCore.init(this, adUnit);
	}

	final void loadBannerAd() {
		new AdView(this).loadAd();
	}
}

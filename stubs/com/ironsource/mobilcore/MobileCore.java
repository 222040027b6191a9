// Stand-in for the MobileCore ad service, which is not rebuilt here: it shows no ad, and an exit
// interstitial confirms at once so that the caller's own flow goes on.
package com.ironsource.mobilcore;

import android.app.Activity;

public final class MobileCore {
	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_EXIT
	}

	public static void init(Activity activity, AD_UNITS adUnit) {
	}

	public static void showInterstitial(Activity activity,
			AD_UNIT_SHOW_TRIGGER trigger, CallbackResponse callback) {
		callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_SHOWN);
	}
}

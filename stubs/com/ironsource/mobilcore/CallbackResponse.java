// Stand-in for the MobileCore ad service's callback, which is not rebuilt here.
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE {
		INTERSTITIAL_NOT_SHOWN
	}

	void onConfirmation(TYPE type);
}

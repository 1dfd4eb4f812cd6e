// Stand-in for the mobileCore ad callback: no ad is ever shown, so it is never called.
package com.ironsource.mobilcore;

public interface CallbackResponse {

	enum TYPE {
	}

	void onConfirmation(TYPE type);
}

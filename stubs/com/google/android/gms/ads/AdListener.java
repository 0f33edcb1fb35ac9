// Stand-in for the ads SDK: a() is "the ad loaded", b() is "the ad was closed".
package com.google.android.gms.ads;

public abstract class AdListener {

	public void a() {
	}

	public void b() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}

// Stand-in for the ads SDK's interstitial: there is no ad network here, so every load succeeds with
// an empty ad; showing it has nothing to show and reports it closed. Each answer is posted to the
// main thread, after the call returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignores the id; the real InterstitialAd throws IllegalStateException if loadAd runs before
	 * one is set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		handler.post(new Runnable() {
			public void run() {
				loaded = true;
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		handler.post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onAdClosed();
				}
			}
		});
	}
}

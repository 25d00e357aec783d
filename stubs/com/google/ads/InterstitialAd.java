// Stand-in for the old AdMob SDK's InterstitialAd: no ad service is reached. loadAd answers later on
// the main thread with onReceiveAd to the listener set by then; show() puts up a plain dialog.
package com.google.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Activity activity;
	private AdListener listener;

	/**
	 * adUnitId is ignored here, while the SDK uses it to choose which ad to request.
	 */
	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		new AlertDialog.Builder(activity).setTitle("Ad")
				.setMessage("Stand-in for an interstitial ad").setPositiveButton("Close", null).show();
	}
}

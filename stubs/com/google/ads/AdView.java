/*
 * Stand-in for the ad SDK's banner view, which no registry serves: it holds the
 * banner's place in the layout, asks no ad server and shows no ad. destroy()
 * takes the banner off the screen.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	/**
	 * Ignores adSize and adUnitId, which the SDK's view uses to size the banner and to request
	 * ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
		setVisibility(GONE);
	}
}

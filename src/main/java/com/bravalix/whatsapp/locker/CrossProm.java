/*
 * Holds the layouts and activity a subclass hands over, then builds a smart-size banner AdView,
 * requests an ad for it and adds it to the stored banner layout. setAdLayouts must run before
 * showbanner, because showbanner reads the activity and layout that setAdLayouts stores.
 */
package com.bravalix.whatsapp.locker;

import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of HomeScreen: keeps the cross-promotion and banner layouts that the screen hands over and
 * puts a banner AdView into the banner layout. AdShown stays false while no ad has been shown.
 */
@SuppressWarnings({"deprecation"})
public class CrossProm extends ActionBarActivity {

	public LayoutInflater layoutInflater;
	public boolean IntAd, AdShown = false;
	public long pauseTime;
	private final String BannerID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private LinearLayout CrossPromLayout, BannerLayout;
	private ActionBarActivity ParentActivity;

	public void setAdLayouts(LinearLayout crossPromLayout, LinearLayout bannerLayout, ActionBarActivity activity) {
		CrossPromLayout = crossPromLayout;
		BannerLayout = bannerLayout;
		ParentActivity = activity;
	}

	public void showbanner() {
		// The activity passed to setAdLayouts is the view's context. Calling this before
		// setAdLayouts leaves it null and fails here, as does the addView call below.
		AdView adView = new AdView(ParentActivity);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(BannerID);
		adView.loadAd(new AdRequest.Builder().build());
		BannerLayout.addView(adView);
	}
}

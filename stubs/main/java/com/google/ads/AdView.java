// Stand-in for the AdMob SDK, which is not served here: a plain view that shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public final AdSize size;
	public int requests;
	public boolean loading;
	public boolean destroyed;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.size = size;
	}

	public void loadAd(AdRequest request) {
		requests++;
		loading = true;
	}

	/** Destroys the view. */
	public void destroy() {
		loading = false;
		destroyed = true;
	}

	/** Stops loading. */
	public void stopLoading() {
		loading = false;
	}
}

// Stand-in for the AdMob SDK (see AdView): ad sizes.
package com.google.ads;

public final class AdSize {
	/** The banner. */
	public static final AdSize BANNER = new AdSize(320, 50);
	public final int width;
	public final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

// Stand-in for the ad service's client class of this name: only the banner height, in dp.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int _heightDp;

	private AdSize(int heightDp) {
		_heightDp = heightDp;
	}
}

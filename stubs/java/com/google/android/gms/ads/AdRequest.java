/*
 * Stand-in for the ad service's request, written from its caller (minecraftserverstatus
 * gui/activity/MainActivity). It carries nothing, as the stand-in AdView loads nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

// Stand-in for the ads SDK: a request carries nothing, since there is no ad network here.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

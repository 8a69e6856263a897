// Stand-in for AdMob's legacy SDK (com.google.ads), which can't be had here: an ad request.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}

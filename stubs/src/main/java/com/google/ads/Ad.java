// Stand-in for AdMob's legacy SDK (com.google.ads), which can't be had here: an ad shown by the SDK.
package com.google.ads;

public interface Ad {
}

// Stand-in for Google's ad SDK (not served by any registry here): why an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {
}

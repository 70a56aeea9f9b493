// Stand-in for the Google Mobile Ads SDK (not the real library): only what this app calls.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

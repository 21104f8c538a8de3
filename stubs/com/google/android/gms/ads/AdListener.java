/* Stand-in for the ads library's AdListener: the stand-in AdView never calls it. */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}

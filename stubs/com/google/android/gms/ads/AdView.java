/* Stand-in for the ads library's AdView, which no registry here serves: a plain view that can be
 * added to a layout. It loads no ad, so its listener is never told of a loaded ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View, unlike the library's ViewGroup AdView; loadAd fetches nothing.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /** With no ad loaded it takes no room in its layout. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }
}

// Stand-in for Google Play services' ad banner. Ads come from an ad service that is not rebuilt
// here: the view stays empty and every load fails, as with no ad server in reach.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports onAdFailedToLoad on the main thread to the listener set by then. */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(2, "No ad server"));
        });
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}

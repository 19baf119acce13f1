/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): it only lets the app's code compile
 * and run. No ad ever loads or shows.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view where a banner would go. */
public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** No banner ever loads, so it takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}

// Stand-in for the ads library's banner view (com.google.android.gms.ads.AdView): an empty view
// that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served, so the banner stays empty. */
    public void loadAd(AdRequest request) {
    }
}

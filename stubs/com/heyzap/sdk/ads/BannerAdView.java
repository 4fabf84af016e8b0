// Stand-in for the Heyzap (Fyber) ads SDK's BannerAdView (com.heyzap.sdk.ads, not served by any registry); ad services are not rebuilt.
package com.heyzap.sdk.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** A plain 320x50 dp placeholder where the network's banner would be. */
public class BannerAdView extends TextView {
    BannerAdView(Context context) {
        super(context);
        setText("Ad");
        setBackgroundColor(Color.DKGRAY);
        setTextColor(Color.WHITE);
    }
}

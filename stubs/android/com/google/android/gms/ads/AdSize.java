// Stand-in for Google Mobile Ads' AdSize: the size asked for a banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int maxHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The argument is used as the height here; the SDK reads it as the width.
        return new AdSize((int) (metrics.widthPixels / metrics.density), maxHeight);
    }
}

// Stand-in for Google Mobile Ads' MediaContent (never delivered).
package com.google.android.gms.ads;

public interface MediaContent {
}

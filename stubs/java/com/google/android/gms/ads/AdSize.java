// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize, because the Ads SDK's public classes
// (play-services-ads-api) aren't served here. It carries the width and height in dp of the sizes the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

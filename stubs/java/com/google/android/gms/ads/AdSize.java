/*
 * Stand-in for Google Mobile Ads (play-services-ads, old API), which is not available here.
 * Only the members the app calls; ads are plain placeholders.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int height;

    /**
     * The width is dropped here, while the real class keeps it.
     */
    public AdSize(int width, int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}

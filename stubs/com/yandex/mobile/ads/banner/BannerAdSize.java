// Stand-in for the Yandex Mobile Ads SDK (an ad service, not available here): a sticky banner's size in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public final class BannerAdSize {
    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A full-width sticky banner: 50 dp high, 90 dp from 728 dp wide screens. */
    public static BannerAdSize sticky(Context context, int width) {
        return new BannerAdSize(width, width >= 728 ? 90 : 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

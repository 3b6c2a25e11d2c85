// Stand-in for the Yandex Mobile Ads SDK (an ad service, not available here): why a show failed.
package com.yandex.mobile.ads.common;

public final class AdError {
    private final String description;

    public AdError(String description) {
        this.description = description;
    }
}

// Stand-in for the Yandex Mobile Ads SDK (an ad service, not available here): every load succeeds, reported on the main thread.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.yandex.mobile.ads.common.AdRequest;

public final class InterstitialAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAdLoader(Context context) {
    }

    public void loadAd(AdRequest request, InterstitialAdLoadListener listener) {
        handler.post(() -> listener.onAdLoaded(new InterstitialAd(request.getAdUnitId())));
    }
}

// Stand-in for the Yandex Mobile Ads SDK (an ad service, not available here): shows a plain placeholder dialog; closing it dismisses the ad.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class InterstitialAd {
    private final String adUnitId;
    private InterstitialAdEventListener listener;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a placeholder dialog and never reports a click or a failure to show, unlike the SDK's
     * full-screen ad.
     */
    public void show(Activity activity) {
        TextView label = new TextView(activity);
        label.setText("Ad " + adUnitId);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
        label.setGravity(Gravity.CENTER);
        label.setPadding(48, 48, 48, 48);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(label);
        label.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onAdDismissed();
        });
        dialog.show();
        if (listener != null) {
            listener.onAdShown();
            listener.onAdImpression(() -> "{\"adUnitId\":\"" + adUnitId + "\"}");
        }
    }
}

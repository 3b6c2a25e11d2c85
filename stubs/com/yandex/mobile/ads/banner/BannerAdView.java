// Stand-in for the Yandex Mobile Ads SDK (an ad service, not available here): a plain placeholder banner of the requested size.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends TextView {
    private BannerAdSize size;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
    }

    public void setAdSize(BannerAdSize size) {
        this.size = size;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Here every load succeeds with placeholder text, posted to the view's queue; the real SDK
     * fetches an ad and can report onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        post(() -> {
            setText("Ad " + request.getAdUnitId());
            if (listener != null) {
                listener.onAdLoaded();
                listener.onImpression(() -> "{\"adUnitId\":\"" + request.getAdUnitId() + "\"}");
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (size == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(size.getWidth() * density), widthMeasureSpec),
                Math.round(size.getHeight() * density));
    }

    public void destroy() {
        listener = null;
    }
}

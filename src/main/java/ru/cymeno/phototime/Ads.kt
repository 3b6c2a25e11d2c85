/*
 * Schedules interstitial ads shown after a viewer closes, loading one at a time in the background.
 * init records the session start, creates the loader and starts the SDK, whose callback sets ready
 * and makes the first load. loadInter fills inter, retries failures with growing delays and resets
 * the retry counter on success. onViewerClosed counts closes and shows the cached ad when
 * shouldShow allows; otherwise it asks for a load. After the ad is dismissed or fails to show, the
 * counters reset and the next load starts. All of this shares the mutable fields, which are not
 * synchronized.
 */
package ru.cymeno.phototime

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.YandexAds
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

/**
 * Межстраничная реклама Яндекса после закрытия просмотрщика: не раньше чем через минуту
 * после запуска, не чаще раза в 3 минуты и не раньше чем через 5 закрытий. Если реклама
 * не загрузилась — пропускаем молча. Баннер снизу (AdBanner) — отдельно.
 */
object Ads {
    private const val TAG = "PhotoTimeAds"
    private const val MIN_GAP_MS = 3 * 60_000L
    private const val CLOSES_PER_AD = 5
    private const val FIRST_DELAY_MS = 60_000L
    /**
     * Set once by the first init; stays 0 until then.
     */
    private var sessionStart = 0L
    /**
     * 0 means no ad has been shown yet, which shouldShow treats as no gap needed.
     */
    private var lastShown = 0L
    /**
     * Counts every viewer close, shown or not, and resets only when a shown ad finishes.
     */
    private var closes = 0
    private var showing = false

    /**
     * Volatile so the write from the SDK init callback is seen by later loadInter calls.
     */
    @Volatile
    private var ready = false
    private var loader: InterstitialAdLoader? = null
    private var inter: InterstitialAd? = null
    private var loading = false
    private val handler = Handler(Looper.getMainLooper())

    private fun loadInter() {
        try {
            // Only one load at a time and only one cached ad; returns until the SDK callback has
            // set ready.
            if (!ready || inter != null || loading || loader == null) return
            loading = true
            loader?.loadAd(AdRequest.Builder(BuildConfig.AD_INTER_ID).build(), object : InterstitialAdLoadListener {
                override fun onAdLoaded(ad: InterstitialAd) {
                    loading = false
                    inter = ad
                    fails = 0
                }

                override fun onAdFailedToLoad(error: AdRequestError) {
                    loading = false
                    // Бэкофф 20/40/60/80/100 с, не больше пяти попыток подряд.
                    if (fails++ < 5) handler.postDelayed({ loadInter() }, 20_000L * fails)
                }
            })
        } catch (e: Throwable) {
            loading = false
            Log.w(TAG, "loadInter", e)
        }
    }

    /**
     * Counts load failures in a row. After five, no more retries are posted, but a later
     * onViewerClosed still triggers one more load attempt.
     */
    private var fails = 0

    fun init(a: Activity) {
        if (sessionStart == 0L) sessionStart = SystemClock.elapsedRealtime()
        // Repeat calls only keep the first session start and do nothing else.
        if (loader != null) return
        try {
            // The loader holds the application context, not the activity.
            loader = InterstitialAdLoader(a.applicationContext)
            // Грузим межстраничник только после старта SDK.
            YandexAds.initialize(a.applicationContext) {
                ready = true
                loadInter()
            }
        } catch (e: Throwable) {
            Log.w(TAG, "init", e)
        }
    }

    fun onViewerClosed(activity: Activity?) {
        try {
            closes++
            val ad = inter
            val now = SystemClock.elapsedRealtime()
            // With sessionStart 1000, now 70000, lastShown 0 and closes 5, all checks pass; with
            // closes 4 the else branch only preloads.
            if (activity != null && ad != null && !showing && shouldShow(now, sessionStart, lastShown, closes)) {
                // Taking the ad out of inter keeps it from being shown a second time.
                inter = null
                showing = true
                // A one-element flag shared by the listener, so dismiss and failed-to-show
                // together still reset the state only once.
                val done = BooleanArray(1)
                // Повторно подгружаем следующий, только когда текущий отыграл или упал при показе.
                fun closeAd() {
                    if (done[0]) return
                    done[0] = true
                    showing = false
                    lastShown = SystemClock.elapsedRealtime()
                    closes = 0
                    try { ad.setAdEventListener(null) } catch (_: Throwable) {}
                    loadInter()
                }
                ad.setAdEventListener(object : InterstitialAdEventListener {
                    override fun onAdShown() {}
                    override fun onAdDismissed() = closeAd()
                    override fun onAdFailedToShow(adError: AdError) = closeAd()
                    override fun onAdClicked() {}
                    override fun onAdImpression(impressionData: ImpressionData?) {}
                })
                ad.show(activity)
            } else {
                loadInter()
            }
        } catch (e: Throwable) {
            Log.w(TAG, "show", e)
            // Clears showing so a throw during show does not block every later ad.
            showing = false
        }
    }

    /** Условие показа: прошло ≥60 с от запуска, с прошлого показа ≥3 мин, и ≥5 просмотров. */
    fun shouldShow(now: Long, sessionStart: Long, lastShown: Long, closes: Int): Boolean =
        now - sessionStart >= FIRST_DELAY_MS &&
            (lastShown == 0L || now - lastShown >= MIN_GAP_MS) &&
            closes >= CLOSES_PER_AD
}

/*
 * Embeds a full-width sticky banner in Compose by wrapping the SDK view in an AndroidView. The
 * factory builds the view once, sizes it from the screen width in dp, starts the load and keeps it
 * in remembered state. The update block toggles visibility on recomposition, and the dispose
 * effect destroys the stored view when the composable leaves.
 */
@file:JvmName("AdsKt")

package ru.cymeno.phototime

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdSize
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlin.math.roundToInt

/**
 * Sticky-баннер Яндекса во всю ширину экрана; при visible = false скрыт (INVISIBLE).
 */
@Composable
fun AdBanner(modifier: Modifier = Modifier.fillMaxWidth(), visible: Boolean = true) {
    // In preview or inspection mode nothing is drawn and the SDK is never touched.
    if (LocalInspectionMode.current) return
    // Holds the view made in factory so onDispose can reach it; stays null if creation threw.
    val banner = remember { mutableStateOf<BannerAdView?>(null) }
    // Keyed on Unit, so the effect is set up once and cleans up only when the banner leaves the
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            try { banner.value?.destroy() } catch (_: Throwable) {}
        }
    }
    // INVISIBLE keeps the banner's layout space, so content does not jump when it is hidden.
    AndroidView(
        modifier = modifier,
        update = { it.visibility = if (visible) View.VISIBLE else View.INVISIBLE },
        factory = { ctx ->
            val holder = FrameLayout(ctx)
            try {
                val bannerView = BannerAdView(ctx)
                val dm = ctx.resources.displayMetrics
                val density = dm.density
                // For example, a width of 1080 px at density 2.75 gives 392.7, rounded to 393 dp.
                val dpWidth =
                    (dm.widthPixels / density).roundToInt()
                bannerView.setAdSize(BannerAdSize.sticky(ctx, dpWidth))
                // All callbacks are empty; load failures leave the holder showing nothing.
                bannerView.setBannerAdEventListener(object : BannerAdEventListener {
                    override fun onAdLoaded() {}
                    override fun onAdFailedToLoad(error: AdRequestError) {}
                    override fun onAdClicked() {}
                    override fun onImpression(impressionData: ImpressionData?) {}
                })
                holder.addView(bannerView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ))
                bannerView.loadAd(AdRequest.Builder(BuildConfig.AD_BANNER_ID).build())
                // Stored only after the load has started, so a throw earlier leaves nothing for
                // onDispose to destroy.
                banner.value = bannerView
            } catch (e: Throwable) {
                // Ошибку создания баннера только логируем, пустой контейнер остаётся на месте.
                Log.w("PhotoTimeAds", "banner", e)
            }
            holder
        }
    )
}

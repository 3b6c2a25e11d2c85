// Stand-in for the Yandex Mobile Ads SDK internal yads.AssetViewProvider (what a view binder exposes), from its callers.
package yads

import android.view.View
import com.yandex.mobile.ads.nativeads.MediaView

interface AssetViewProvider {
    val assetViews: Map<String, View>
    val mediaView: MediaView?
    fun getAssetView(assetName: String): View?
}

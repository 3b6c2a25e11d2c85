// Stand-in for the Yandex Mobile Ads SDK's MediaView (the view that shows an ad's media), from its callers.
package com.yandex.mobile.ads.nativeads

import android.content.Context
import android.widget.FrameLayout

open class MediaView(context: Context) : FrameLayout(context)

// Stand-in for the Yandex Mobile Ads SDK internal yads.AdsDivGalleryView (the gallery's RecyclerView), from its callers.
package yads

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

open class AdsDivGalleryView(context: Context) : RecyclerView(context)

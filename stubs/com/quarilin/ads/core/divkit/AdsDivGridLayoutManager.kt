// Stand-in for the ads SDK's com.quarilin.ads.core.divkit.AdsDivGridLayoutManager (a gallery's staggered grid), from its callers.
package com.quarilin.ads.core.divkit

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import yads.AdsDivBindingContext
import yads.AdsDivGalleryData
import yads.AdsDivGalleryView

/** Lays out [galleryView] in galleryData.spanCount spans with the given orientation (0 horizontal, 1 vertical). */
open class AdsDivGridLayoutManager(
    bindingContext: AdsDivBindingContext,
    private val galleryView: AdsDivGalleryView,
    galleryData: AdsDivGalleryData,
    orientation: Int
) : StaggeredGridLayoutManager(galleryData.spanCount, orientation) {
    /** The RecyclerView this manager lays out. */
    val recyclerView: RecyclerView get() = galleryView
}

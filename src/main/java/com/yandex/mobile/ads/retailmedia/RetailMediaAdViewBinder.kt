package com.yandex.mobile.ads.retailmedia

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.yandex.mobile.ads.nativeads.MediaView
import com.yandex.mobile.ads.nativeads.Rating

import yads.AssetViewProvider

/**
 * Binds native ad assets to supplied views.
 */
@RetailMediaApi
class RetailMediaAdViewBinder private constructor(
    val nativeAdView: View,
    override val assetViews: Map<String, View>,
    val customAssets: List<CustomAssetView>
) : AssetViewProvider {
    /**
     * The [MediaView] for content delivery, or `null` if none was set.
     */
    override val mediaView: MediaView?
        get() = assetViews["media"] as? MediaView

    /**
     * Get the view for the specified asset.
     * Returns `null` if no view was set for it.
     */
    override fun getAssetView(assetName: String): View? {
        return assetViews[assetName]
    }

    val ageView: TextView?
        get() = getAssetView("age") as? TextView

    val bodyView: TextView?
        get() = getAssetView("body") as? TextView

    val callToActionView: TextView?
        get() = getAssetView("call_to_action") as? TextView

    val closeButtonView: TextView?
        get() = getAssetView("close_button") as? TextView

    val domainView: TextView?
        get() = getAssetView("domain") as? TextView

    val faviconView: ImageView?
        get() = getAssetView("favicon") as? ImageView

    val feedbackView: ImageView?
        get() = getAssetView("feedback") as? ImageView

    val iconView: ImageView?
        get() = getAssetView("icon") as? ImageView

    val priceView: TextView?
        get() = getAssetView("price") as? TextView

    val ratingView: View?
        get() = getAssetView("rating")

    val reviewCountView: TextView?
        get() = getAssetView("review_count") as? TextView

    val sponsoredView: TextView?
        get() = getAssetView("sponsored") as? TextView

    val titleView: TextView?
        get() = getAssetView("title") as? TextView

    val warningView: TextView?
        get() = getAssetView("warning") as? TextView

    /**
     * The builder for a binder which allows you to set a view for each available ad assets.
     *
     * @param nativeAdView Native ad view root.
     */
    @RetailMediaApi
    class Builder(private val nativeAdView: View) {

        private val assetViews = LinkedHashMap<String, View>()

        private var customAssets: List<CustomAssetView> = emptyList()

        /**
         * Set the view for the age asset.
         */
        fun setAgeView(view: TextView): Builder {
            assetViews["age"] = view
            return this
        }

        /**
         * Set the view for the body asset.
         */
        fun setBodyView(view: TextView): Builder {
            assetViews["body"] = view
            return this
        }

        /**
         * Set the view for the call to action asset.
         */
        fun setCallToActionView(view: TextView): Builder {
            assetViews["call_to_action"] = view
            return this
        }

        fun setCustomAssetViews(customAssets: List<CustomAssetView>): Builder {
            this.customAssets = customAssets
            return this
        }

        /**
         * Set the view for the domain asset.
         */
        fun setDomainView(view: TextView): Builder {
            assetViews["domain"] = view
            return this
        }

        /**
         * Set the view for the favicon asset.
         */
        fun setFaviconView(view: ImageView): Builder {
            assetViews["favicon"] = view
            return this
        }

        /**
         * Set the view for the feedback asset.
         */
        fun setFeedbackView(view: ImageView): Builder {
            assetViews["feedback"] = view
            return this
        }

        /**
         * Set the view for the icon ad asset.
         */
        fun setIconView(view: ImageView): Builder {
            assetViews["icon"] = view
            return this
        }

        /**
         * Set the [MediaView] for content delivery.
         */
        fun setMediaView(view: MediaView): Builder {
            assetViews["media"] = view
            return this
        }

        /**
         * Set the view for the price ad asset.
         */
        fun setPriceView(view: TextView): Builder {
            assetViews["price"] = view
            return this
        }

        /**
         * Set the view for the rating view.
         *
         * @see com.yandex.mobile.ads.nativeads.Rating
         */
        fun <T> setRatingView(view: T): Builder where T : View, T : Rating {
            assetViews["rating"] = view
            return this
        }

        /**
         * Set the view for the review count ad asset.
         */
        fun setReviewCountView(view: TextView): Builder {
            assetViews["review_count"] = view
            return this
        }

        /**
         * Set the view for the sponsored ad asset.
         */
        fun setSponsoredView(view: TextView): Builder {
            assetViews["sponsored"] = view
            return this
        }

        /**
         * Set the view for the title ad asset.
         */
        fun setTitleView(view: TextView): Builder {
            assetViews["title"] = view
            return this
        }

        /**
         * Set the view for the warning ad asset.
         */
        fun setWarningView(view: TextView): Builder {
            assetViews["warning"] = view
            return this
        }

        /**
         * Build the binder.
         *
         * @return The binder.
         */
        fun build(): RetailMediaAdViewBinder {
            return RetailMediaAdViewBinder(nativeAdView, assetViews, customAssets)
        }
    }
}

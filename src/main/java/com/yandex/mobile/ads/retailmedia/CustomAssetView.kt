/*
 * Holds a named custom view together with its click listener; two instances are equal only when
 * the name, view and listener are all equal.
 */
package com.yandex.mobile.ads.retailmedia

import android.view.View

@RetailMediaApi
class CustomAssetView(
    val name: String,
    val customView: View,
    val customClickListener: OnCustomAssetClickListener
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CustomAssetView

        if (name != other.name) return false
        if (customView != other.customView) return false
        if (customClickListener != other.customClickListener) return false

        return true
    }

    /**
     * Combines the three fields with the multiply-by-31 scheme, matching the fields that equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + customView.hashCode()
        result = 31 * result + customClickListener.hashCode()
        return result
    }
}

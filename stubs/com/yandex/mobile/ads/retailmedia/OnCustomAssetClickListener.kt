// Stand-in for the Yandex Mobile Ads SDK's OnCustomAssetClickListener; its callers only keep and compare it.
package com.yandex.mobile.ads.retailmedia

interface OnCustomAssetClickListener

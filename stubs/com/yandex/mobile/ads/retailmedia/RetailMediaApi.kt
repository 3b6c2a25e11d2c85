// Stand-in for the Yandex Mobile Ads SDK's RetailMediaApi marker annotation, from its callers.
package com.yandex.mobile.ads.retailmedia

@Target(AnnotationTarget.CLASS)
annotation class RetailMediaApi

// Stand-in for the Yandex Mobile Ads SDK's Rating (a view that shows an ad's rating), from its callers.
package com.yandex.mobile.ads.nativeads

interface Rating

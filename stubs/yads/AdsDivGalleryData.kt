// Stand-in for the Yandex Mobile Ads SDK internal yads.AdsDivGalleryData (a gallery's settings), from its callers.
package yads

class AdsDivGalleryData(val spanCount: Int)

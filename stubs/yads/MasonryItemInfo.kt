// Stand-in for the Yandex Mobile Ads SDK internal yads.MasonryItemInfo (an attached item's place), from its callers.
package yads

class MasonryItemInfo(val adapterPosition: Int, val spanIndex: Int, val decoratedTop: Int, val decoratedBottom: Int)

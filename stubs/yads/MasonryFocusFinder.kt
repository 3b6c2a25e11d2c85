// Stand-in for the Yandex Mobile Ads SDK internal yads.MasonryFocusFinder (where focus moves in a masonry grid), from its callers.
package yads

object MasonryFocusFinder {
    /**
     * The adapter position to focus from [currentPosition] in [direction], or null when no attached
     * item qualifies. Items with no span (-1) are ignored. UP/DOWN: the nearest item of the same span
     * above/below. LEFT/RIGHT: the neighbouring span (mirrored when [isRtl]), the item that overlaps
     * the current one most vertically (or lies nearest), the higher one on a tie.
     */
    @JvmStatic
    fun findNextPosition(items: List<MasonryItemInfo>, currentPosition: Int, direction: FocusDirection, isRtl: Boolean): Int? {
        val current = items.firstOrNull { it.adapterPosition == currentPosition && it.spanIndex != -1 } ?: return null
        val others = items.filter { it.spanIndex != -1 && it.adapterPosition != currentPosition }
        val found = when (direction) {
            FocusDirection.UP -> others.filter { it.spanIndex == current.spanIndex && it.decoratedTop < current.decoratedTop }
                .maxByOrNull { it.decoratedTop }
            FocusDirection.DOWN -> others.filter { it.spanIndex == current.spanIndex && it.decoratedTop > current.decoratedTop }
                .minByOrNull { it.decoratedTop }
            FocusDirection.LEFT, FocusDirection.RIGHT -> {
                val step = if ((direction == FocusDirection.RIGHT) != isRtl) 1 else -1
                others.filter { it.spanIndex == current.spanIndex + step }.sortedBy { it.decoratedTop }.maxByOrNull {
                    minOf(it.decoratedBottom, current.decoratedBottom) - maxOf(it.decoratedTop, current.decoratedTop)
                }
            }
        }
        return found?.adapterPosition
    }
}

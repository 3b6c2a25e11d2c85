/*
 * Animates the pager to the given page; the call suspends until scrolling ends.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.pager.PagerState

private suspend fun PagerState.scrollPagerToPage(page: Int) {
    animateScrollToPage(
        page
    )
}

/*
 * Draws one lazy-list thumbnail cell for the photo at index i. Its size springs between 48dp and
 * 60dp depending on whether i equals current. The selected cell also gets a white rounded border.
 * Taps go to ViewerThumbStripTap with onPick and i, and a yellow star marks photos rated above
 * zero.
 */
package ru.cymeno.phototime

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal class ThumbStripItem(
    private val items: List<Photo>,
    private val current: Int,
    private val onPick: (Int) -> Unit,
    private val thumbs: ThumbCache,
    private val ratings: Map<Long, Int>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        // items[i] throws if i is outside the list, so i must index the same list the lazy layout
        // was built from.
        val p: Photo = items[i]
        val selected: Boolean = i == current
        // A low damping of 0.5 with a high stiffness of 1500 makes the size change quickly with a
        // visible bounce.
        val ms: Dp by animateDpAsState(
            targetValue = if (selected) 60.dp else 48.dp,
            animationSpec = spring(0.5f, 1500f),
            label = "ts"
        )
        val tsShape: Shape = RoundedCornerShape(12.dp)
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier.size(ms).clip(tsShape).then(if (selected) Modifier.border(3.dp, Color.White, tsShape) else Modifier).pointerInput(
                i, ViewerThumbStripTap(onPick, i)
            )
        ) {
            PhotoImage(p, thumbs, Modifier.fillMaxSize(), ContentScale.Crop, true)
            val r: Int? = ratings.get(p.id)
            // A missing rating and a rating of 0 both leave the star off.
            if (r != null && r > 0) Icon(star, null, Modifier.align(Alignment.TopEnd).padding(3.dp).size(12.dp), Color(0xFFFFC23D))
        }
    }
}

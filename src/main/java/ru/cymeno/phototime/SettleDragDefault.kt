/*
 * Animates dragY from its current value to zero with the default spec, storing every frame's
 * value.
 */
package ru.cymeno.phototime

import androidx.compose.animation.core.animate
import androidx.compose.runtime.MutableFloatState

internal suspend fun settleDragDefault(dragY: MutableFloatState) {
    animate(dragY.floatValue, 0f) { value: Float, velocity: Float ->
        dragY.floatValue = value
    }
}

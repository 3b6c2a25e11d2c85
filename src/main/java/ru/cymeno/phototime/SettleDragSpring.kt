/*
 * Settles dragY back to zero with a spring instead of the default spec; a damping ratio of 0.8
 * lets it overshoot zero slightly before resting.
 */
package ru.cymeno.phototime

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState

private suspend fun settleDragSpring(dragY: MutableFloatState) {
    animate(dragY.floatValue, 0f, animationSpec = spring<Float>(dampingRatio = 0.8f, stiffness = 500.0f)) { value: Float, velocity: Float ->
        dragY.floatValue = value
    }
}

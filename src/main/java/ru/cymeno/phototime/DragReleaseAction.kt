/*
 * Bundles everything a drag release needs into a no-argument function object, so it can be passed
 * wherever a () -> Unit callback is expected. Invoking it hands every captured value to
 * dragRelease unchanged and in constructor order, and dragRelease does the actual work.
 */
package ru.cymeno.phototime

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The class never reads or writes the states, the animatable or the callbacks itself; it only
 * forwards them.
 */
private class DragReleaseAction(
    private val density: Float,
    private val scope: CoroutineScope,
    private val dragY: MutableFloatState,
    private val request: ViewerRequest,
    private val pager: PagerState,
    private val onDismiss: (Int) -> Unit,
    private val stateA: MutableState<Boolean>,
    private val stateB: MutableState<Boolean>,
    private val stateC: MutableState<Boolean>,
    private val stateD: MutableState<Boolean>,
    private val stateE: MutableState<Boolean>,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val onDone: () -> Unit
) : () -> Unit {

    override operator fun invoke() {
        // density is fixed at construction; dragY and the flags are holders, so their current
        // values are read.
        dragRelease(density, scope, dragY, request, pager, onDismiss, stateA, stateB, stateC, stateD, stateE, animatable, onDone)
    }
}

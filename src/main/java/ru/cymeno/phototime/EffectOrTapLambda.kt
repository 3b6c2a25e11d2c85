/*
 * Packs two single-argument callbacks into one function object: a lifecycle effect that receives a
 * DisposableEffectScope, and a tap handler for the zoomable page that receives the tap Offset. The
 * constructor that is called fixes the kind. invoke then casts the untyped fields back to the
 * types that constructor stored.
 */
package ru.cymeno.phototime

import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope

class EffectOrTapLambda : (Any?) -> Any? {
    // 0 sets up the lifecycle effect, anything else handles a tap on the zoomable page
    private val kind: Int
    private val primary: Any
    private val secondary: Any
    /**
     * In the tap kind this holds the MutableFloatState and is cast back to it in invoke.
     */
    private val otherState: MutableState<*>
    private val state: MutableState<*>

    constructor(
        pointerScope: PointerInputScope,
        coroutineScope: CoroutineScope,
        floatState: MutableFloatState,
        state: MutableState<*>
    ) {
        kind = 1
        primary = pointerScope
        secondary = coroutineScope
        otherState = floatState
        this.state = state
    }

    constructor(lifecycle: Lifecycle, context: Context, state: MutableState<*>, otherState: MutableState<*>) {
        kind = 0
        primary = lifecycle
        secondary = context
        this.state = state
        this.otherState = otherState
    }

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val lifecycle = primary as Lifecycle
                val context = secondary as Context
                val scope = p1 as DisposableEffectScope
                // The states are passed on in the order the lifecycle constructor received them,
                // and the effect's result is returned unchanged.
                lifecycleEffect(lifecycle, context, state, otherState, scope)
            }
            else -> onZoomableDoubleTap(
                primary as PointerInputScope,
                secondary as CoroutineScope,
                otherState as MutableFloatState,
                state,
                p1 as Offset
            )
        }
    }
}

/*
 * Serves as a DisposableEffect body for the map. Given the effect scope, it calls
 * observeMapLifecycle when classId is 0 and observeMapFrameLifecycle otherwise, passing both the
 * stored Lifecycle and MapFrame.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle

class MapScreenKtExternalSyntheticLambda78 : Function1<Any?, Any?> {

    constructor(
        lifecycle: Lifecycle,
        frame: MapFrame,
        classId: Int,
    ) : super() {
        this.classId = classId
        // The Lifecycle goes to lifecycle and the MapFrame to frame, and invoke passes them in that
        // order.
        this.lifecycle = lifecycle
        this.frame = frame
    }

    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> observeMapLifecycle(
                lifecycle,
                frame,
                p1 as DisposableEffectScope
            )

            else -> observeMapFrameLifecycle(
                lifecycle,
                frame,
                p1 as DisposableEffectScope
            )
        }
    }

    val frame: MapFrame
    val lifecycle: Lifecycle

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

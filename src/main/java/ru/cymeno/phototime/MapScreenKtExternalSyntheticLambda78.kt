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
        lifecycleOwner: Lifecycle,
        mapView: MapFrame,
        id: Int,
    ) : super() {
        classId = id
        // The Lifecycle is stored in index and the MapFrame in id, and invoke passes them in that
        // order.
        index = lifecycleOwner
        this.id = mapView
    }

    override fun invoke(p1: Any?): Any? {
        val classId = classId
        return when (classId) {
            0 -> observeMapLifecycle(
                index,
                id,
                p1 as DisposableEffectScope
            )

            else -> observeMapFrameLifecycle(
                index,
                id,
                p1 as DisposableEffectScope
            )
        }
    }

    val id: MapFrame
    val index: Lifecycle

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

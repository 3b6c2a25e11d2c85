/*
 * Handles a value change from one of two controls, using the same pair of states. classId 0 passes
 * a Float to onSliderValueChange, and any other value passes a Double to onZoomLevelChange.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

class MapScreenKtExternalSyntheticLambda62 : Function1<Any?, Any?> {

    constructor(
        holdUntil: MutableLongState,
        zoom: MutableState<*>,
        classId: Int,
    ) : super() {
        this.classId = classId
        this.holdUntil = holdUntil
        this.zoom = zoom
    }

    override fun invoke(p1: Any?): Any? {
        // zoom is cast the same way for both branches, before branching, while p1 is cast only
        // inside its own branch.
        val zoom = zoom as MutableState<Any?>
        return when (classId) {
            0 -> onSliderValueChange(
                holdUntil,
                zoom,
                p1 as Float
            )

            else -> onZoomLevelChange(
                holdUntil,
                zoom,
                p1 as Double
            )
        }
    }

    val holdUntil: MutableLongState

    val zoom: MutableState<*>

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

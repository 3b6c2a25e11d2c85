/*
 * Handles a value change from one of two controls, using the same pair of states. classId 0 passes
 * a Float to onSliderValueChange, and any other value passes a Double to onZoomLevelChange.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

class MapScreenKtExternalSyntheticLambda62 : Function1<Any?, Any?> {

    constructor(
        updateDebouncedZoom: MutableLongState,
        timelineFrames: MutableState<*>,
        id: Int,
    ) : super() {
        this.classId = id
        this.id = updateDebouncedZoom
        this.index = timelineFrames
    }

    override fun invoke(p1: Any?): Any? {
        val classId = classId
        // index is cast the same way for both branches, before branching, while p1 is cast only
        // inside its own branch.
        val index = index as MutableState<Any?>
        return when (classId) {
            0 -> onSliderValueChange(
                id,
                index,
                p1 as Float
            )

            else -> onZoomLevelChange(
                id,
                index,
                p1 as Double
            )
        }
    }

    val id: MutableLongState

    val index: MutableState<*>

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

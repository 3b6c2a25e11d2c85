/*
 * Handles one of two input events with captured values. With classId 0 it takes a Photo and calls
 * onPhotoMarkerClick with a MarkerEngine, two floats and a MutableState. With classId 1 it takes
 * an Offset and calls onZoomSliderTap with a Float callback, a float, the pointer scope and a
 * second float.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

class MapScreenKtExternalSyntheticLambda79 : Function1<Any?, Any?> {

    constructor(
        callback: Function1<*, *>,
        value: Float,
        scope: PointerInputScope,
        maxZ: Float,
    ) {
        // Each constructor overload fixes classId, so the argument types at construction decide
        // which branch runs.
        this.classId = 1
        this.first = callback
        this.value = value
        this.second = scope
        this.otherValue = maxZ
    }

    constructor(
        engine: MarkerEngine,
        value: Float,
        y: Float,
        state: MutableState<*>,
    ) {
        this.classId = 0
        this.first = engine
        this.value = value
        this.otherValue = y
        this.second = state
    }

    override fun invoke(p1: Any?): Any? {
        return when (this.classId) {
            0 -> {
                val engine = first as MarkerEngine
                val state = second as MutableState<Any?>
                val photo = p1 as Photo
                onPhotoMarkerClick(engine, value, otherValue, state, photo)
            }

            else -> {
                val callback = first as Function1<Float, Unit>
                val scope = second as PointerInputScope
                val maxZ = otherValue
                val offset = p1 as Offset
                onZoomSliderTap(callback, value, scope, maxZ, offset)
            }
        }
    }

    val first: Any?

    val value: Float

    val otherValue: Float

    /**
     * Holds the PointerInputScope in branch 1 and the MutableState in branch 0.
     */
    val second: Any

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

/*
 * Pairs an action with a MutableState and, on invoke, calls one of five helpers chosen by classId.
 * invokeAndCloseMenu (0) and invokeAndCloseDialog (1) take a MutableState<Int?>. invokeAndHide
 * (2), invokeAndToggle (3) and invokeAndReset (any other value) take a MutableState<Boolean?>.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableState

class MapScreenKtExternalSyntheticLambda73 : Function0<Any?> {

    override fun invoke(): Any? {
        return when (classId) {
            0 -> invokeAndCloseMenu(
                id as Function0<kotlin.Unit>,
                index as MutableState<kotlin.Int?>
            )

            1 -> invokeAndCloseDialog(
                id as Function0<kotlin.Unit>,
                index as MutableState<kotlin.Int?>
            )

            2 -> invokeAndHide(
                id as Function0<kotlin.Unit>,
                index as MutableState<kotlin.Boolean?>
            )

            3 -> invokeAndToggle(
                id as Function0<kotlin.Unit>,
                index as MutableState<kotlin.Boolean?>
            )

            else -> invokeAndReset(
                id as Function0<kotlin.Unit>,
                index as MutableState<kotlin.Boolean?>
            )
        }
    }

    /**
     * state must hold the value type its branch expects, because the casts to the generic argument
     * are unchecked at runtime.
     */
    constructor(action: Function0<*>, state: MutableState<*>, id: Int) {
        this.classId = id
        this.id = action
        this.index = state
    }

    val id: Function0<*>
    val index: MutableState<*>

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

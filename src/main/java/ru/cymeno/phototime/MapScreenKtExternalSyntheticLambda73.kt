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
                action as Function0<kotlin.Unit>,
                state as MutableState<kotlin.Int?>
            )

            1 -> invokeAndCloseDialog(
                action as Function0<kotlin.Unit>,
                state as MutableState<kotlin.Int?>
            )

            2 -> invokeAndHide(
                action as Function0<kotlin.Unit>,
                state as MutableState<kotlin.Boolean?>
            )

            3 -> invokeAndToggle(
                action as Function0<kotlin.Unit>,
                state as MutableState<kotlin.Boolean?>
            )

            else -> invokeAndReset(
                action as Function0<kotlin.Unit>,
                state as MutableState<kotlin.Boolean?>
            )
        }
    }

    /**
     * state must hold the value type its branch expects, because the casts to the generic argument
     * are unchecked at runtime.
     */
    constructor(action: Function0<*>, state: MutableState<*>, classId: Int) {
        this.classId = classId
        this.action = action
        this.state = state
    }

    val action: Function0<*>
    val state: MutableState<*>

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

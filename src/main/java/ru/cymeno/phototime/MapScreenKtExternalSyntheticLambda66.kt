/*
 * Routes a single argument together with the stored MutableIntState. classId 0 treats the argument
 * as an IntSize for onSizeMeasured, and any other value treats it as an Int for onIndexChange.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

class MapScreenKtExternalSyntheticLambda66 : Function1<Any?, Any?> {

    constructor(
        state: MutableIntState,
        classId: Int,
    ) : super() {
        // The classId argument selects the branch, while state is kept for both branches.
        this.classId = classId
        this.state = state
    }

    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> onSizeMeasured(
                state,
                p1 as IntSize
            )

            else -> onIndexChange(
                state,
                p1 as Int
            )
        }
    }

    val state: MutableIntState

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

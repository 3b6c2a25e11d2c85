/*
 * Routes a single argument together with the stored MutableIntState. classId 0 treats the argument
 * as an IntSize for onSizeMeasured, and any other value treats it as an Int for onIndexChange.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.IntSize

class MapScreenKtExternalSyntheticLambda66 : Function1<Any?, Any?> {

    constructor(
        lastClickMs: MutableIntState,
        id: Int,
    ) : super() {
        // The id argument selects the branch, while lastClickMs is kept in the field named id.
        this.classId = id
        this.id = lastClickMs
    }

    override fun invoke(p1: Any?): Any? {
        val classId = classId
        return when (classId) {
            0 -> onSizeMeasured(
                id,
                p1 as IntSize
            )

            else -> onIndexChange(
                id,
                p1 as Int
            )
        }
    }

    val id: MutableIntState

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

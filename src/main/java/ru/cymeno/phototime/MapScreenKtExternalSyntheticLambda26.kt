/*
 * Replays a text or switch composable. With classId 0, captured is treated as a String for
 * labelTextContent; with any other value, captured is treated as a MutableState<Boolean?> for
 * stateSwitchContent.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState

class MapScreenKtExternalSyntheticLambda26 : Function2<Any?, Any?, Any?> {

    constructor(classId: Int, captured: Any?) {
        this.classId = classId
        this.captured = captured
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (if (classId != 0) stateSwitchContent(
            captured as MutableState<Boolean?>,
            p1 as Composer,
            p2 as Int
        ) else labelTextContent(
            captured as String,
            p1 as Composer,
            p2 as Int
        ))
    }

    /**
     * Untyped because the type it holds depends on classId.
     */
    val captured: Any?

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

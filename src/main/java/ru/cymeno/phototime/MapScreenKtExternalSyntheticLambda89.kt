/*
 * Reacts to a toggle. classId 0 hands the callback and the current flag to onToggleClick. Any
 * other value calls the callback directly with the negated flag, so a stored true is sent as
 * false.
 */
package ru.cymeno.phototime

class MapScreenKtExternalSyntheticLambda89 : Function0<Any?> {

    constructor(
        callback: Function1<*, *>,
        classId: Int,
        flag: Boolean,
    ) {
        this.classId = classId
        this.function = callback
        this.flag = flag
    }

    override fun invoke(): Any? {
        return if (classId != 0) {
            val toggled = !flag
            (function as (Boolean) -> Any?).invoke(toggled)
            // The callback's result is discarded.
            Unit
        } else {
            onToggleClick(
                (function as (Boolean) -> Unit),
                flag
            )
        }
    }

    val function: Function1<*, *>

    val flag: Boolean

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

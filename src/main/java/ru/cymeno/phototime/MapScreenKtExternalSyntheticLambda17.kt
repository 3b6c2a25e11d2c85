/*
 * Replays a list composable with the captured items and changed mask: classId 0 calls
 * itemsListRecompose, and any other value calls itemsRowRecompose.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.Composer

class MapScreenKtExternalSyntheticLambda17(
    val items: List<*>,

    val changed: Int,

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Both arguments are cast before branching, so a wrong argument type throws
        // ClassCastException before either body runs.
        val composer = p1 as Composer
        val intValue = p2 as Int
        return when (classId) {
            0 -> itemsListRecompose(
                items,
                changed,
                composer,
                intValue
            )

            else -> itemsRowRecompose(
                items,
                changed,
                composer,
                intValue
            )
        }
    }
}

/*
 * Replays toggleRowRecompose with the captured flag, callback and changed mask, plus the Composer
 * and Int supplied by the caller.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.Composer

class MapScreenKtExternalSyntheticLambda90 : Function2<Any?, Any?, Any?> {

    constructor(
        action: Function1<*, *>,
        changed: Int,
        flag: Boolean,
    ) {
        // This holder has a single body, so the Int argument is stored as changed rather than
        // used to pick a branch.
        this.flag = flag
        this.function = action
        this.changed = changed
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer
        val intValue = p2 as Int
        return toggleRowRecompose(
            flag,
            function as (Boolean) -> Unit,
            changed,
            composer,
            intValue
        )
    }

    val flag: Boolean

    val function: Function1<*, *>

    val changed: Int
}

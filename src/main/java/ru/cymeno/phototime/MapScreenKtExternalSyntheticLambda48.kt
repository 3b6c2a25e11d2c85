/*
 * Supplies the content of a FlowRow. invoke receives the row scope, a Composer and an Int, and
 * passes them to flowRowChipsContent together with the stored index and callback.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composer

class MapScreenKtExternalSyntheticLambda48 : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val scope = p1 as FlowRowScope
        val composer = p2 as Composer
        val intValue = p3 as Int
        return flowRowChipsContent(
            index,
            function as Function1<kotlin.Int, kotlin.Unit>,
            scope,
            composer,
            intValue
        )
    }

    constructor(
        onSelect: Function1<*, *>,
        selected: Int
    ) : super() {
        // The constructor's selected argument is stored as index.
        this.index = selected
        this.function = onSelect
    }

    val index: Int

    val function: Function1<*, *>
}

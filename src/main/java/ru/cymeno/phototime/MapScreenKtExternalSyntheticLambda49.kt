/*
 * Builds one of two composable bodies that take a scope, a Composer and an Int. With classId 0,
 * the five slots hold a Density, a list of Triples, a TextMeasurer, a TextStyle and UiSettings for
 * measuredLabelsContent inside BoxWithConstraints. With any other value, all five slots are
 * callbacks for menuItemsColumn inside a Column.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density

class MapScreenKtExternalSyntheticLambda49 : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Each slot must hold the type its branch casts it to in invoke. A mismatch shows up only when
     * invoke runs, as a ClassCastException.
     */
    constructor(
        density: Any?,
        index: Any?,
        onDismiss: Any?,
        onReset: Any?,
        onConfirm: Any?,
        id: Int,
    ) {
        this.classId = id
        this.density = density
        this.index = index
        this.onDismiss = onDismiss
        this.onReset = onReset
        this.onConfirm = onConfirm
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return (if (classId != 0) menuItemsColumn(
            (density as Function0<Unit>),
            (index as Function0<Unit>),
            (onDismiss as Function0<Unit>),
            (onReset as Function0<Unit>),
            (onConfirm as Function0<Unit>),
            p1 as ColumnScope,
            p2 as Composer,
            p3 as Int
        ) else measuredLabelsContent(
            density as Density,
            index as ArrayList<Triple<Float?, Float?, Color?>?>,
            onDismiss as TextMeasurer,
            onReset as TextStyle,
            onConfirm as UiSettings,
            p1 as BoxWithConstraintsScope,
            p2 as Composer,
            p3 as Int
        ))
    }

    val density: Any?

    val index: Any?

    val onDismiss: Any?

    val onReset: Any?

    val onConfirm: Any?

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

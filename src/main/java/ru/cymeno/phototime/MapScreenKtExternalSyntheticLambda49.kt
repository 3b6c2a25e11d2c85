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
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        classId: Int,
    ) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        return (if (classId != 0) menuItemsColumn(
            (first as Function0<Unit>),
            (second as Function0<Unit>),
            (third as Function0<Unit>),
            (fourth as Function0<Unit>),
            (fifth as Function0<Unit>),
            p1 as ColumnScope,
            p2 as Composer,
            p3 as Int
        ) else measuredLabelsContent(
            first as Density,
            second as ArrayList<Triple<Float?, Float?, Color?>?>,
            third as TextMeasurer,
            fourth as TextStyle,
            fifth as UiSettings,
            p1 as BoxWithConstraintsScope,
            p2 as Composer,
            p3 as Int
        ))
    }

    val first: Any?

    val second: Any?

    val third: Any?

    val fourth: Any?

    val fifth: Any?

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int
}

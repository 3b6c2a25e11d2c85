/*
 * Holds the captured arguments of one of two composable calls and replays that call when invoked
 * with a Composer and an Int. Each constructor fixes classId, and invoke switches on it: 0 calls
 * mapIconButtonRecompose, and any other value calls mainActivityContentRecompose. The fields are
 * shared slots whose type depends on the branch, so each branch casts them back before the call.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector

class MapScreenKtExternalSyntheticLambda1 : Function2<Any?, Any?, Any?> {

    constructor(
        icon: ImageVector,
        description: String,
        action: Function0<*>,
        flag: Boolean,
        changed: Int,
        default: Int,
    ) {
        this.classId = 0
        this.element = icon
        this.component = description
        this.action = action
        this.flag = flag
        this.changed = changed
        this.default = default
    }

    /**
     * Stores onGrant in action, onDemo in element and onOpenSettings in component. The else
     * branch of invoke reads them back in that same order, so mainActivityContentRecompose gets
     * its arguments in this constructor's parameter order.
     */
    constructor(
        onGrant: Function0<*>,
        onDemo: Function0<*>,
        flag: Boolean,
        onOpenSettings: Function0<*>,
        changed: Int,
        default: Int,
    ) {
        this.classId = 1
        this.action = onGrant
        this.element = onDemo
        this.flag = flag
        this.component = onOpenSettings
        this.changed = changed
        this.default = default
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (classId) {
            0 -> mapIconButtonRecompose(
                element as ImageVector,
                component as String,
                (action as Function0<Unit>),
                flag,
                changed,
                default,
                p1 as Composer,
                p2 as Int
            )

            else -> mainActivityContentRecompose(
                (action as Function0<Unit>),
                element as Function0<Unit>,
                flag,
                component as Function0<Unit>,
                changed,
                default,
                p1 as Composer,
                p2 as Int
            )
        }
    }

    // Selects which of the merged lambda bodies this instance runs.
    val classId: Int

    val element: Any?

    val component: Any?

    val action: Function0<*>

    val flag: Boolean

    val changed: Int

    val default: Int
}

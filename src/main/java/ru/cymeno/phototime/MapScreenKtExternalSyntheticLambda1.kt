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
        element: ImageVector,
        component: String,
        action: Function0<*>,
        flag: Boolean,
        id: Int,
        index: Int,
    ) {
        this.classId = 0
        this.element = element
        this.component = component
        this.action = action
        this.flag = flag
        this.id = id
        this.index = index
    }

    /**
     * Stores the first function in action, the second in element and time in component. The else
     * branch of invoke reads them back in that same order, so mainActivityContentRecompose gets
     * its arguments in this constructor's parameter order.
     */
    constructor(
        actions: Function0<*>,
        action: Function0<*>,
        flag: Boolean,
        time: Function0<*>,
        id: Int,
        index: Int,
    ) {
        this.classId = 1
        this.action = actions
        this.element = action
        this.flag = flag
        this.component = time
        this.id = id
        this.index = index
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (classId) {
            0 -> mapIconButtonRecompose(
                element as ImageVector,
                component as String,
                (action as Function0<Unit>),
                flag,
                id,
                index,
                p1 as Composer,
                p2 as Int
            )

            else -> mainActivityContentRecompose(
                (action as Function0<Unit>),
                element as Function0<Unit>,
                flag,
                component as Function0<Unit>,
                id,
                index,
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

    val id: Int

    val index: Int
}

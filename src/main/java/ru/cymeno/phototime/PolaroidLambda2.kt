/*
 * Wraps one of two composable bodies as a two-argument function taking a Composer and an Int. The
 * secondary constructor that is called fixes classId and decides which captured value lands in
 * which slot.
 */
package ru.cymeno.phototime

import androidx.compose.foundation.lazy.layout.LazyLayoutPinnableItem
import androidx.compose.foundation.lazy.layout.LazyLayoutPinnedItemList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

// Captures of two lambdas; classId selects which body runs.
class PolaroidLambda2 private constructor(
    private val classId: Int,
    private val arg0: Any?,
    private val arg1: Any?,
    private val arg2: Int,
    private val arg3: Function<*>,
    private val arg4: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Yields classId 1 and stores the pinned item list in the arg1 slot, so invoke can hand it to
     * LazyLayoutPinnableItem.
     */
    constructor(arg0: Any?, arg2: Int, list: LazyLayoutPinnedItemList, impl: ComposableLambda, arg4: Int) :
        this(1, arg0, list, arg2, impl, arg4)

    constructor(arg0: Photo, arg1: Geo?, arg2: Int, function: Function0<*>, arg4: Int) :
        this(0, arg0, arg1, arg2, function, arg4)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> return photoGeoContent(arg0 as Photo, arg1 as Geo?, arg2, arg3 as Function0<*>, arg4, p1 as Composer, p2 as Int)
            else -> {
                // The low bit of arg4 is set before the value reaches runComposable, so 4 becomes
                // 5, for example. This branch always returns Unit.
                runComposable(p1 as Composer, arg4 or 1) { LazyLayoutPinnableItem(arg0, arg2, arg1 as LazyLayoutPinnedItemList, arg3 as @Composable () -> Unit) }
                return Unit
            }
        }
    }
}

/*
 * Packs the captured values of four composable bodies into seven untyped slots and dispatches a
 * three-argument call to the body selected by classId. Two of the bodies are sheets built from a
 * photo, one is a list box, and one takes a Density and a TextMeasurer. Each secondary constructor
 * sets classId and writes its parameters into the slots in its own order. The matching invoke
 * branch then casts them back in the body's parameter order, so a constructor and its branch must
 * be edited together.
 */
package ru.cymeno.phototime

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope

// Captures of several lambdas; classId selects which body runs.
class PolaroidLambda6 private constructor(
    private val classId: Int,
    private val arg0: Any?,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val arg5: Any?,
    private val arg6: Any?,
) : Function3<Any?, Any?, Any?, Any?> {
    constructor(
        context: Context,
        launcher: ManagedActivityResultLauncher<*, *>,
        scope: CoroutineScope,
        photo: Photo,
        state: MutableState<*>,
        state1: MutableState<*>,
        s: String,
    ) : this(0, context, launcher, scope, photo, state, state1, s)

    /**
     * Yields classId 3, which invoke reaches through the else branch. The string s goes last, into
     * arg6, and style goes into arg2, so measureTitle still receives density, measurer, s, style,
     * s1, impl and impl1 in that order.
     */
    constructor(
        density: Density,
        measurer: TextMeasurer,
        s: String,
        style: TextStyle,
        s1: String,
        impl: ComposableLambda,
        impl1: ComposableLambda,
    ) : this(3, density, measurer, style, s1, impl, impl1, s)

    /**
     * Yields classId 1. function1 lands in arg5 and state1 in arg4, and mapListBox reads arg5
     * before arg4 to restore the order given here.
     */
    constructor(
        list: List<*>,
        scheme: ColorScheme,
        access: Access,
        function: Function0<*>,
        function1: Function0<*>,
        state: MutableIntState,
        state1: MutableState<*>,
    ) : this(1, list, scheme, access, function, state1, function1, state)

    /**
     * Yields classId 2, with context first and state2 in arg1. shareSheet receives photo, context,
     * scope, state, state1, state2 and s, as listed here.
     */
    constructor(
        photo: Photo,
        context: Context,
        scope: CoroutineScope,
        state: MutableState<*>,
        state1: MutableState<*>,
        state2: MutableState<*>,
        s: String,
    ) : this(2, context, state2, scope, photo, state, state1, s)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (classId) {
        0 -> saveSheet(
            arg0 as Context, arg1 as ManagedActivityResultLauncher<*, *>, arg2 as CoroutineScope, arg3 as Photo,
            arg4 as MutableState<*>, arg5 as MutableState<*>, arg6 as String, p1 as Modifier, p2 as Composer, p3 as Int
        )
        1 -> mapListBox(
            arg0 as List<*>, arg1 as ColorScheme, arg2 as Access, arg3 as Function0<*>, arg5 as Function0<*>,
            arg6 as MutableIntState, arg4 as MutableState<*>, p1 as BoxScope, p2 as Composer, p3 as Int
        )
        2 -> shareSheet(
            arg3 as Photo, arg0 as Context, arg2 as CoroutineScope, arg4 as MutableState<*>, arg5 as MutableState<*>,
            arg1 as MutableState<*>, arg6 as String, p1 as Modifier, p2 as Composer, p3 as Int
        )
        else -> measureTitle(
            arg0 as Density, arg1 as TextMeasurer, arg6 as String, arg2 as TextStyle, arg3 as String,
            arg4 as ComposableLambda, arg5 as ComposableLambda, p1 as BoxWithConstraintsScope, p2 as Composer,
            p3 as Int
        )
    }
}

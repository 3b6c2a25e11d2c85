/*
 * Binds a photo, context, coroutine scope and two states into a no-argument function. The
 * constructor that is used decides whether invoking it runs sheetPanel or sheetLauncherClick, and
 * the shared arg5 slot holds either a third state or an activity result launcher.
 */
package ru.cymeno.phototime

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Captures of two lambdas; classId selects which body runs.
class PolaroidLambda3 private constructor(
    private val classId: Int,
    private val arg0: Photo,
    private val arg1: Context,
    private val arg2: CoroutineScope,
    private val arg3: MutableState<*>,
    private val arg4: MutableState<*>,
    private val arg5: Any?,
) : Function0<Any?> {
    /**
     * Yields classId 1 and parks the launcher in arg5. Parameters arrive in sheetLauncherClick's
     * order and are rearranged into slots here.
     */
    constructor(
        arg1: Context,
        launcher: ManagedActivityResultLauncher<*, *>,
        arg2: CoroutineScope,
        arg3: MutableState<*>,
        arg0: Photo,
        arg4: MutableState<*>,
    ) : this(1, arg0, arg1, arg2, arg3, arg4, launcher)

    constructor(
        arg0: Photo,
        arg1: Context,
        arg2: CoroutineScope,
        arg3: MutableState<*>,
        arg4: MutableState<*>,
        arg5: MutableState<*>,
    ) : this(0, arg0, arg1, arg2, arg3, arg4, arg5)

    override fun invoke(): Any? = when (classId) {
        0 -> sheetPanel(arg0, arg1, arg2, arg3, arg4, arg5 as MutableState<*>)
        else -> sheetLauncherClick(arg1, arg5 as ManagedActivityResultLauncher<*, *>, arg2, arg3, arg0, arg4)
    }
}

package ru.cymeno.phototime

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Both resets receive the same six captured values; the full reset also drops the thumbnails.
 * Only kind decides which one runs.
 */
class SettingsActionLambda(
    private val scope: CoroutineScope,
    private val preferences: SharedPreferences,
    private val dao: PhotoDao,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val thumbs: ThumbCache,
    // 0 runs the demo reset, anything else the full reset
    private val kind: Int
) : () -> Any? {
    /**
     * Whatever the chosen reset returns is passed straight back.
     */
    override fun invoke(): Any? {
        return when (kind) {
            0 -> onResetDemo(scope, preferences, dao, firstState, secondState, thirdState)
            else -> onResetAll(scope, preferences, dao, firstState, secondState, thirdState, thumbs)
        }
    }
}

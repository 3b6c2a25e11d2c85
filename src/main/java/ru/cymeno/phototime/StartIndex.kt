/*
 * Runs photo indexing and sends its progress to the screen state, then reloads photos and ratings
 * and switches to the map screen.
 */
package ru.cymeno.phototime

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun startIndex(
    ctx: Context,
    prefs: SharedPreferences,
    thumbs: ThumbCache,
    scope: CoroutineScope,
    screen: MutableState<Screen>,
    dao: PhotoDao,
    photos: MutableState<List<Photo>>,
    ratings: MutableState<Map<Long, Int>>,
) {
    // Any exception from indexing is swallowed, so the cache clear, the reload and the switch to
    // Map still run.
    try {
        Indexer.run(ctx) { progress -> showIndexProgress(scope, screen, progress) }
        // пометить «уже индексировали», только если не упало выше
        prefs.edit().putBoolean("indexed", true).apply()
    } catch (e: Exception) {
        // не отмечаем flag
    }
    thumbs.clear()
    reload(dao, photos, ratings)
    screen.value = Screen.Map
}

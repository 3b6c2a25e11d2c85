/*
 * Resets the whole library: deletes all photos on the IO dispatcher, clears the indexed flag and
 * the cached thumbnails, reloads the photo and rating states, and returns to the permission
 * screen.
 */
package ru.cymeno.phototime

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResetAllPhotos(
    private val prefs: SharedPreferences,
    private val thumbs: ThumbCache,
    private val photoDao: PhotoDao,
    private val photos: MutableState<List<Photo>>,
    private val ratings: MutableState<Map<Long, Int>>,
    private val screen: MutableState<Screen>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // withContext suspends until both deletes return, so the steps below run only after the
        // deletion has finished.
        withContext(Dispatchers.IO, DeleteAllPhotos(photoDao))
        // Marks the library as not indexed and drops cached thumbnails
        prefs.edit().putBoolean("indexed", false).apply()
        thumbs.clear()
        reload(photoDao, photos, ratings)
        screen.value = Screen.Permission
    }
}

/*
 * Deletes the demo photos on the IO dispatcher and then reloads the photo and rating states,
 * leaving preferences, thumbnails and the current screen untouched.
 */
package ru.cymeno.phototime

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ResetDemoPhotos(
    private val photoDao: PhotoDao,
    private val photos: MutableState<List<Photo>>,
    private val ratings: MutableState<Map<Long, Int>>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO, DeleteDemoPhotos(photoDao))
        reload(photoDao, photos, ratings)
    }
}

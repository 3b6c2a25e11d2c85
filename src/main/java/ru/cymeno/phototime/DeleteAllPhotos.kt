/*
 * Deletes demo photos, then real photos, through the DAO; the given coroutine scope goes unused.
 */
package ru.cymeno.phototime

import kotlinx.coroutines.CoroutineScope

internal class DeleteAllPhotos(
    private val photoDao: PhotoDao
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        photoDao.deleteDemo()
        photoDao.deleteReal()
    }
}

/*
 * Deletes only the demo photos through the DAO; the coroutine scope argument is ignored.
 */
package ru.cymeno.phototime

import kotlinx.coroutines.CoroutineScope

internal class DeleteDemoPhotos(
    private val photoDao: PhotoDao
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        photoDao.deleteDemo()
    }
}

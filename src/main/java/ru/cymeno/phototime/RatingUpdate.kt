package ru.cymeno.phototime

import kotlinx.coroutines.CoroutineScope

/**
 * Writes one rating, keyed by the photo id.
 */
internal class RatingUpdate(
    private val stars: Int,
    private val photoDao: PhotoDao,
    private val photo: Photo
) : suspend (CoroutineScope) -> Unit {

    // A rating of zero or less removes the stored rating
    override suspend fun invoke(scope: CoroutineScope) {
        if (stars <= 0) {
            photoDao.clearRating(photo.id)
        } else {
            // Only a stars value of 1 or more is stored.
            photoDao.setRating(RatingEntity(photo.id, stars))
        }
    }
}

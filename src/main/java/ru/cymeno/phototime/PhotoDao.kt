package ru.cymeno.phototime

/**
 * Kotlin suspend signatures: each call needs a coroutine. PhotoDao_Impl is Room's generated code.
 */
interface PhotoDao {
    suspend fun insertAll(list: List<PhotoEntity>)
    suspend fun all(): List<PhotoEntity>
    suspend fun ratings(): List<RatingEntity>
    suspend fun setRating(entity: RatingEntity)
    suspend fun clearRating(photoId: Long)
    suspend fun count(): Int
    suspend fun deleteDemo()
    suspend fun deleteReal()
}

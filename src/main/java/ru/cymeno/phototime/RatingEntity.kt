package ru.cymeno.phototime

/** Оценка фото. */
data class RatingEntity(
    val photoId: Long,
    val stars: Int,
)

package ru.cymeno.phototime

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Оценка фото. */
@Entity(tableName = "ratings")
data class RatingEntity(
    @PrimaryKey val photoId: Long,
    val stars: Int,
)

/*
 * Holds one row of the photos table, and all() returns these rows sorted by takenAt.
 */
package ru.cymeno.phototime

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Inserting a row replaces any row with the same id; deleteDemo removes negative ids and
 * deleteReal removes the rest.
 */
@Entity(tableName = "photos")
public data class PhotoEntity(
    @PrimaryKey val id: Long,
    val uri: String,
    val lat: Double,
    val lon: Double,
    val takenAt: Long,
    val width: Int,
    val height: Int,
)

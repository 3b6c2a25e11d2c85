/*
 * Keeps one process-wide Room database over the photo and rating tables. It is opened lazily on
 * the first get call and upgraded from schema 1 to 2 by adding the ratings table.
 */
package ru.cymeno.phototime

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [PhotoEntity::class, RatingEntity::class], version = 2, exportSchema = false)
abstract class AppDb : RoomDatabase() {
    abstract fun photos(): PhotoDao

    companion object {
        @Volatile private var inst: AppDb? = null

        // Миграция 1→2: добавляет таблицу оценок.
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `ratings` (`photoId` INTEGER NOT NULL, `stars` INTEGER NOT NULL, PRIMARY KEY(`photoId`))")
            }
        }

        /**
         * This is double-checked locking: the volatile field is read without a lock, then checked
         * again inside synchronized, so two first callers cannot both build a database. Using
         * applicationContext keeps no caller's context alive.
         */
        fun get(ctx: Context): AppDb = inst ?: synchronized(this) {
            inst ?: Room.databaseBuilder(ctx.applicationContext, AppDb::class.java, "photos.db")
                .addMigrations(MIGRATION_1_2)
                .build()
                .also { inst = it }
        }
    }
}

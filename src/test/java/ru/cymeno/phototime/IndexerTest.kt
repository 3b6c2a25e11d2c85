/*
 * Runs Indexer over sample photos registered through Samples and checks which provider rows become
 * stored photos, with what size and date. It also checks that stored demo rows survive a scan
 * while stale real rows do not. A second test writes a version-1 database file by hand, then opens
 * it through AppDb to show that the existing rows are kept and the ratings table now exists.
 */
package ru.cymeno.phototime

import android.database.sqlite.SQLiteDatabase
import androidx.exifinterface.media.ExifInterface
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The rules Indexer rests on, over the media provider stand-in, and the database migration. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IndexerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun closeDb() = Samples.closeDb()

    @Test
    fun scanKeepsValidPointsAndReplacesOnlyRealRows() = runBlocking {
        // Indexer needs the media permissions before it can query the provider.
        shadowOf(app).grantPermissions(*Perms.mediaPerms())
        Samples.register()
        Samples.photo("plain", 55.75, 37.62)
        // The zero point, the out-of-range latitude (95), the out-of-range longitude (200) and the
        // missing location must all be dropped, which leaves three of the seven photos.
        Samples.photo("zero", 0.0, 0.0)
        Samples.photo("north", 95.0, 10.0)
        Samples.photo("east", 10.0, 200.0)
        Samples.photo("nowhere", null, null)
        // A 90° EXIF rotation swaps the stored size: 48×64 here, against 64×48 for the upright
        // photo.
        Samples.photo("turned", 48.85, 2.35, orientation = ExifInterface.ORIENTATION_ROTATE_90)
        Samples.photo("undated", 41.9, 12.5, taken = null).setLastModified(1_600_000_000_000)
        val dao = AppDb.get(app).photos()
        val demo = Demo.generate(3)
        // Row 999 has no matching provider entry, so the scan has to remove it while keeping the
        // negative-id demo rows.
        dao.insertAll(demo + PhotoEntity(999, "content://media/external/images/media/999", 1.0, 1.0, 1, 1, 1))

        val seen = mutableListOf<Indexer.Progress>()
        // The progress callback is locked, which allows it to arrive from more than one thread;
        // run returns the count of stored real photos.
        assertEquals(3, Indexer.run(app) { synchronized(seen) { seen += it } })

        // The last report has seven photos seen out of seven and three kept.
        assertEquals(Indexer.Progress(7, 7, 3), seen.last())
        val rows = dao.all()
        assertEquals(demo.toSet(), rows.filter { it.id < 0 }.toSet())
        val real = rows.filter { it.id >= 0 }.associateBy { it.lat }
        assertEquals(setOf(55.75, 48.85, 41.9), real.keys)
        // The string uses the EXIF date layout, parsed in the default time zone.
        val taken = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse("2021:06:15 12:00:00")!!.time
        assertEquals(Triple(64, 48, taken), real.getValue(55.75).run { Triple(width, height, takenAt) })
        assertEquals(Triple(48, 64, taken), real.getValue(48.85).run { Triple(width, height, takenAt) })
        assertEquals(1_600_000_000_000, real.getValue(41.9).takenAt)
        assertTrue(real.values.all { it.uri == "content://media/external/images/media/${it.id}" })
    }

    @Test
    fun version1FileKeepsItsPhotosAndGainsRatings() = runBlocking {
        // The file must exist before AppDb opens it, so Room finds version 1 and upgrades it
        // instead of creating a fresh one.
        val file = app.getDatabasePath("photos.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `photos` (`id` INTEGER NOT NULL, `uri` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `takenAt` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            db.execSQL("CREATE INDEX `index_photos_takenAt` ON `photos` (`takenAt`)")
            db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
            db.execSQL("INSERT INTO room_master_table VALUES (42, 'version 1')")
            db.execSQL("INSERT INTO photos VALUES (?, ?, ?, ?, ?, ?, ?)", arrayOf(7, "content://media/external/images/media/7", 55.7, 37.6, 1000, 4000, 3000))
            // The user version is the number Room reads as the file's schema version.
            db.version = 1
        }
        val dao = AppDb.get(app).photos()
        assertEquals(listOf(PhotoEntity(7, "content://media/external/images/media/7", 55.7, 37.6, 1000, 4000, 3000)), dao.all())
        dao.setRating(RatingEntity(7, 4))
        // Only a migrated schema has the ratings table, so this read proves the upgrade ran.
        assertEquals(listOf(RatingEntity(7, 4)), dao.ratings())
    }
}

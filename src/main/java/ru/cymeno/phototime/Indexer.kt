/*
 * Reads every image row from MediaStore into memory, newest first, then splits the rows among
 * parallel workers that fill in missing coordinates and capture time from each photo's EXIF. Rows
 * that end up with plausible coordinates become PhotoEntity records in a synchronized list, while
 * shared atomic counters feed the progress callback. Only after all workers finish does the code
 * call deleteReal on the photos DAO and insert the collected records. The return value is the
 * number of records inserted.
 */
package ru.cymeno.phototime

import android.content.Context
import android.content.ContentUris
import android.os.Build
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Сканирует MediaStore, вытаскивает GPS каждой фотки (на Android 10+ — через
 * setRequireOriginal) и кладёт в Room. Извлечение EXIF идёт параллельно
 * в 4 корутинах.
 */
object Indexer {

    // SimpleDateFormat не потокобезопасен — общий экземпляр используем под synchronized.
    private val exifFmt = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)

    /** (scannedSoFar, total in MediaStore, withCoords) */
    suspend fun run(context: Context, onProgress: (Progress) -> Unit): Int = withContext(Dispatchers.IO) {
        val resolver = context.contentResolver
        // On Q and later the volume-specific URI is queried; older releases use the legacy
        // external URI.
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val projection = buildList {
            add(MediaStore.Images.Media._ID)
            add(MediaStore.Images.Media.DATE_TAKEN)
            add(MediaStore.Images.Media.DATE_MODIFIED)
            add(MediaStore.Images.Media.WIDTH)
            add(MediaStore.Images.Media.HEIGHT)
            add(MediaStore.Images.Media.ORIENTATION)
            // LATITUDE and LONGITUDE are requested only below Q, so on newer releases every row
            // starts with null coordinates and relies on EXIF.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                add(MediaStore.Images.Media.LATITUDE)
                add(MediaStore.Images.Media.LONGITUDE)
            }
        }.toTypedArray()

        // Шаг 1: вытягиваем все строки MediaStore в память.
        data class Row(
            val id: Long, val taken: Long, val mod: Long,
            val w: Int, val h: Int, val orient: Int,
            val lat: Double?, val lon: Double?,
        )
        // Holding all rows lets the workers index them by position and gives an exact total before
        // any progress is reported.
        val rows = ArrayList<Row>()
        resolver.query(collection, projection, null, null,
            "${MediaStore.Images.Media.DATE_TAKEN} DESC")?.use { c ->
            val iId = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val iTaken = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
            val iMod = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
            val iW = c.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
            val iH = c.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
            val iOr = c.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION)
            // getColumnIndex returns -1 for a column absent from the projection, which the checks
            // below turn into null coordinates.
            val iLat = c.getColumnIndex(MediaStore.Images.Media.LATITUDE)
            val iLon = c.getColumnIndex(MediaStore.Images.Media.LONGITUDE)
            while (c.moveToNext()) {
                // DATE_MODIFIED is in seconds and is multiplied by 1000 to match the millisecond
                // DATE_TAKEN, so 1700000000 becomes 1700000000000.
                rows.add(Row(
                    id = c.getLong(iId),
                    taken = c.getLong(iTaken),
                    mod = c.getLong(iMod) * 1000L,
                    w = c.getInt(iW), h = c.getInt(iH),
                    orient = c.getInt(iOr),
                    lat = if (iLat >= 0 && !c.isNull(iLat)) c.getDouble(iLat) else null,
                    lon = if (iLon >= 0 && !c.isNull(iLon)) c.getDouble(iLon) else null,
                ))
            }
        }
        val total = rows.size
        val done = AtomicInteger(0)
        val withCoords = AtomicInteger(0)
        // The Perms.hasLocation result is read once before the workers start; when it is false no
        // photo stream is opened and rows keep their MediaStore values.
        val canReadLocation = Perms.hasLocation(context)
        // The first report has zero done, so the caller can show the total before any photo is
        // processed.
        onProgress(Progress(0, total, 0))

        // Шаг 2: параллельно открываем поток для фоток, у которых нет
        // GPS в MediaStore, и читаем EXIF (если есть доступ к геолокации).
        val found = Collections.synchronizedList(ArrayList<PhotoEntity>())
        val parallel = 4
        coroutineScope {
            // Each worker takes a stride of the list: with parallel 4, the worker at offset 1
            // handles indexes 1, 5, 9 and so on, so every row is visited exactly once without a
            // shared index.
            val jobs = (0 until parallel).map { offset ->
                async {
                    var idx = offset
                    while (idx < total) {
                        val r = rows[idx]; idx += parallel
                        // The item URI is built on the legacy external URI even on Q and later,
                        // and this string is what gets stored.
                        val base = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, r.id)
                        var lat = r.lat; var lon = r.lon; var taken = r.taken
                        // EXIF is read when the latitude is missing or exactly zero and location
                        // access was granted.
                        if ((lat == null || lat == 0.0) && canReadLocation) {
                            try {
                                val src = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                    // On Q and later setRequireOriginal requests the unredacted
                                    // file, so its location tags stay readable.
                                    MediaStore.setRequireOriginal(base) else base
                                resolver.openInputStream(src)?.use { ins ->
                                    val ex = ExifInterface(ins)
                                    ex.latLong?.let { lat = it[0]; lon = it[1] }
                                    // The EXIF date is used only when MediaStore gave no positive
                                    // capture time; a parse failure leaves taken unchanged.
                                    if (taken <= 0L) {
                                        ex.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                                            ?.let { s ->
                                                kotlin.runCatching {
                                                    // The shared formatter is locked because several
                                                    // workers may parse at the same time.
                                                    synchronized(exifFmt) {
                                                        exifFmt.parse(s)?.time
                                                    }
                                                }.getOrNull()?.let { taken = it }
                                            }
                                    }
                                }
                            } catch (_: Exception) { /* ошибки чтения пропускаем — остаются данные MediaStore */ }
                        }
                        // Copying into vals lets the smart casts to non-null hold inside the
                        // check.
                        val la = lat; val lo = lon
                        // Both coordinates must be present, not both zero, and inside the latitude
                        // and longitude ranges; for example 91.0 and 10.0 is dropped.
                        if (la != null && lo != null
                            && !(la == 0.0 && lo == 0.0)
                            && la in -90.0..90.0 && lo in -180.0..180.0
                        ) {
                            // For orientation 90 or 270 width and height swap, so a 4000 by 3000
                            // row with orientation 90 is saved as 3000 by 4000.
                            val swapWH = (r.orient == 90 || r.orient == 270)
                            // Falls back to the modification time in milliseconds when no positive
                            // capture time was found.
                            val taken0 = if (taken > 0L) taken else r.mod
                            val (realW, realH) = if (swapWH) r.h to r.w else r.w to r.h
                            found.add(
                                PhotoEntity(
                                    id = r.id,
                                    uri = base.toString(),
                                    lat = la,
                                    lon = lo,
                                    takenAt = taken0,
                                    width = realW,
                                    height = realH,
                                )
                            )
                            withCoords.incrementAndGet()
                        }
                        // done counts every processed row, matched or not, so across all workers
                        // it reaches total exactly once.
                        val n = done.incrementAndGet()
                        // Эмитим прогресс раз в 25 фото и на последней.
                        if (n % 25 == 0 || n == total) {
                            // The callback runs on a worker thread of the IO dispatcher, and calls
                            // from several workers may overlap.
                            onProgress(Progress(n, total, withCoords.get()))
                        }
                    }
                }
            }
            // If any worker throws, coroutineScope cancels the others and rethrows, so the
            // database step below is not reached.
            jobs.awaitAll()
        }

        // Шаг 3: заменяем записи в Room, вставляя пачками по 500.
        val dao = AppDb.get(context).photos()
        // Deletion runs before the chunked inserts; a list of 1200 records is inserted as 500, 500
        // and 200.
        dao.deleteReal()
        found.chunked(500).forEach { dao.insertAll(it) }
        // The final report sets done to total and found to the list size, and is sent only after
        // the database write.
        onProgress(Progress(total, total, found.size))
        found.size
    }

    /**
     * done counts processed rows, total is the number of MediaStore rows, and found counts rows
     * with usable coordinates so far.
     */
    data class Progress(val done: Int, val total: Int, val found: Int)
}

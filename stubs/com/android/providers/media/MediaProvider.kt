// Stand-in for the device's media provider (MediaStore, authority "media"): the image files under shared storage are its rows.
package com.android.providers.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Images.Media
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileNotFoundException

/**
 * Serves `content://media/<external volume>/images/media[/<id>]`: every image file under
 * [Environment.getExternalStorageDirectory] is a row, found again on each query, its columns read
 * from the file as the media scanner does. Inserts create the file under RELATIVE_PATH; a row stays
 * hidden while IS_PENDING is 1.
 */
class MediaProvider : ContentProvider() {
    private val root get() = Environment.getExternalStorageDirectory()
    private val files = LinkedHashMap<Long, File>()
    private val pending = HashSet<Long>()
    private var nextId = 1L

    override fun onCreate() = true

    @Synchronized
    override fun getType(uri: Uri): String? = when (val id = itemId(uri)) {
        null -> "vnd.android.cursor.dir/image"
        else -> files[id]?.let { MIME[it.extension.lowercase()] }
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        // A file seen for the first time gets the next id; one that is gone has no row.
        root.walkTopDown().filter { it.isFile && it.extension.lowercase() in MIME && it !in files.values }
            .sortedBy { it.path }.forEach { files[nextId++] = it }
        val id = itemId(uri)
        val rows = files.filter { (k, f) -> f.exists() && k !in pending && (id == null || k == id) }.map { (k, f) -> row(k, f) }
        val order = sortOrder?.split(' ')
        val sorted = if (order == null) rows else rows.sortedWith(compareBy { it[order[0]] as Comparable<*>? })
            .let { if (order.getOrNull(1).equals("DESC", ignoreCase = true)) it.reversed() else it }
        val cols = projection ?: COLUMNS
        return MatrixCursor(cols).apply {
            sorted.forEach { r -> addRow(cols.map { c -> require(c in r) { "Invalid column $c" }; r[c] }) }
        }
    }

    /** The columns the scanner reads from a file: the EXIF date, pixel size and rotation, the file time. */
    private fun row(id: Long, f: File): Map<String, Any?> {
        val exif = runCatching { ExifInterface(f) }.getOrNull()
        return mapOf(
            Media._ID to id,
            Media.DATE_TAKEN to exif?.dateTimeOriginal,
            Media.DATE_MODIFIED to f.lastModified() / 1000,
            Media.WIDTH to exif?.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0),
            Media.HEIGHT to exif?.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0),
            Media.ORIENTATION to (exif?.rotationDegrees ?: 0),
        )
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val dir = File(root, values?.getAsString(Media.RELATIVE_PATH) ?: Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        val f = File(dir, values?.getAsString(Media.DISPLAY_NAME) ?: "${System.currentTimeMillis()}.jpg")
        if (!f.createNewFile()) throw IllegalStateException("$f exists")
        val id = nextId++
        files[id] = f
        if (values?.getAsInteger(Media.IS_PENDING) == 1) pending += id
        return ContentUris.withAppendedId(uri, id)
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val id = itemId(uri)?.takeIf { it in files } ?: return 0
        when (values?.getAsInteger(Media.IS_PENDING)) {
            1 -> pending += id
            0 -> pending -= id
        }
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int =
        throw UnsupportedOperationException("delete: the app never calls it")

    @Synchronized
    private fun file(uri: Uri): File =
        itemId(uri)?.let { files[it] }?.takeIf { it.exists() } ?: throw FileNotFoundException("$uri")

    /** The id of `.../images/media/<id>`, or null for the collection itself. */
    private fun itemId(uri: Uri): Long? {
        val s = uri.pathSegments
        require(s.size in 3..4 && s[0].startsWith("external") && s[1] == "images" && s[2] == "media") { "Unknown URI $uri" }
        return s.getOrNull(3)?.toLong()
    }

    private companion object {
        val MIME = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "webp" to "image/webp")
        val COLUMNS = arrayOf(Media._ID, Media.DATE_TAKEN, Media.DATE_MODIFIED, Media.WIDTH, Media.HEIGHT, Media.ORIENTATION)
    }
}

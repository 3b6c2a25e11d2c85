package ru.cymeno.phototime

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PhotoDao_Impl(
  __db: RoomDatabase,
) : PhotoDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPhotoEntity: EntityInsertAdapter<PhotoEntity>

  private val __insertAdapterOfRatingEntity: EntityInsertAdapter<RatingEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPhotoEntity = object : EntityInsertAdapter<PhotoEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `photos` (`id`,`uri`,`lat`,`lon`,`takenAt`,`width`,`height`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PhotoEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uri)
        statement.bindDouble(3, entity.lat)
        statement.bindDouble(4, entity.lon)
        statement.bindLong(5, entity.takenAt)
        statement.bindLong(6, entity.width.toLong())
        statement.bindLong(7, entity.height.toLong())
      }
    }
    this.__insertAdapterOfRatingEntity = object : EntityInsertAdapter<RatingEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ratings` (`photoId`,`stars`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RatingEntity) {
        statement.bindLong(1, entity.photoId)
        statement.bindLong(2, entity.stars.toLong())
      }
    }
  }

  public override suspend fun insertAll(list: List<PhotoEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    insertPhotos(this, list, _connection)
  }

  public override suspend fun deleteDemo(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM photos WHERE id < 0"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun deleteReal(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM photos WHERE id >= 0"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun count(): Int = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM photos"
    _connection.prepare(_sql).use { _stmt ->
      if (_stmt.step()) {
        val _result: Int
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
        _result
      } else  {
        0
      }
    }
  }

  public override suspend fun all(): List<PhotoEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM photos ORDER BY takenAt"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUri: Int = getColumnIndexOrThrow(_stmt, "uri")
      val _columnIndexOfLat: Int = getColumnIndexOrThrow(_stmt, "lat")
      val _columnIndexOfLon: Int = getColumnIndexOrThrow(_stmt, "lon")
      val _columnIndexOfTakenAt: Int = getColumnIndexOrThrow(_stmt, "takenAt")
      val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
      val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
      val _result: MutableList<PhotoEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: PhotoEntity
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpUri: String
        _tmpUri = _stmt.getText(_columnIndexOfUri)
        val _tmpLat: Double
        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
        val _tmpLon: Double
        _tmpLon = _stmt.getDouble(_columnIndexOfLon)
        val _tmpTakenAt: Long
        _tmpTakenAt = _stmt.getLong(_columnIndexOfTakenAt)
        val _tmpWidth: Int
        _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
        val _tmpHeight: Int
        _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
        _item = PhotoEntity(_tmpId,_tmpUri,_tmpLat,_tmpLon,_tmpTakenAt,_tmpWidth,_tmpHeight)
        _result.add(_item)
      }
      _result
    }
  }

  public override suspend fun setRating(entity: RatingEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    insertRating(this, entity, _connection)
  }

  public override suspend fun ratings(): List<RatingEntity> = performSuspending(__db, true, false)
      { _connection ->
    val _sql: String = "SELECT * FROM ratings"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfPhotoId: Int = getColumnIndexOrThrow(_stmt, "photoId")
      val _columnIndexOfStars: Int = getColumnIndexOrThrow(_stmt, "stars")
      val _result: MutableList<RatingEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: RatingEntity
        val _tmpPhotoId: Long
        _tmpPhotoId = _stmt.getLong(_columnIndexOfPhotoId)
        val _tmpStars: Int
        _tmpStars = _stmt.getLong(_columnIndexOfStars).toInt()
        _item = RatingEntity(_tmpPhotoId,_tmpStars)
        _result.add(_item)
      }
      _result
    }
  }

  public override suspend fun clearRating(photoId: Long): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM ratings WHERE photoId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, photoId)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** The insertAll block: writes the rows, replacing rows with the same id. */
    public fun insertPhotos(dao: PhotoDao_Impl, list: List<*>, connection: SQLiteConnection) {
      dao.__insertAdapterOfPhotoEntity.insert(connection, list as List<PhotoEntity>)
    }

    /** The setRating block: writes one rating, replacing the photo's previous one. */
    public fun insertRating(dao: PhotoDao_Impl, entity: RatingEntity, connection: SQLiteConnection) {
      dao.__insertAdapterOfRatingEntity.insert(connection, entity)
    }
  }
}

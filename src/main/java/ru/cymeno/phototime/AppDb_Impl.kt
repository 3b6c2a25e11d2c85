/*
 * Implements AppDb for Room at schema version 2. It supplies the open delegate, which creates,
 * drops, migrates and validates the photos and ratings tables, an invalidation tracker over both
 * tables, and a lazily built PhotoDao. When a database is opened, the delegate's hooks run. Schema
 * validation compares each table's expected columns and indices with what TableInfo reads from the
 * live file, and it stops at the first table that differs. The identity hash written into
 * room_master_table is the first hash passed to the delegate.
 */
package ru.cymeno.phototime

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
public class AppDb_Impl : AppDb() {
  /**
   * Built on the first call to photos() and reused afterwards. Kotlin's default lazy mode is
   * synchronized, so concurrent first callers share one instance.
   */
  private val _photoDao: Lazy<PhotoDao_Impl> = lazy {
    createPhotoDao(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version 2 here must agree with the @Database version in AppDb. The first string is the
    // same hash that createAllTables stores in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "ea9fd2695e4a5b843e47072d1c7ddaca", "13d98931d7cbed75a8a4d2c2c63f21ed") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `photos` (`id` INTEGER NOT NULL, `uri` TEXT NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `takenAt` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // The same takenAt index is listed in onValidateSchema. Changing it in only one of the two
        // places would make freshly created databases fail validation.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_photos_takenAt` ON `photos` (`takenAt`)")
        // Same DDL as AppDb.MIGRATION_1_2, so a fresh install and an upgraded version-1 database
        // end up with identical ratings tables.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ratings` (`photoId` INTEGER NOT NULL, `stars` INTEGER NOT NULL, PRIMARY KEY(`photoId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Row 42 holds the identity hash that later opens compare against the delegate's hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ea9fd2695e4a5b843e47072d1c7ddaca')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the two entity tables are dropped; room_master_table stays.
        connection.execSQL("DROP TABLE IF EXISTS `photos`")
        connection.execSQL("DROP TABLE IF EXISTS `ratings`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // drop FTS content sync triggers before migrating
        val _triggers: List<String> = buildList {
          connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { _stmt: SQLiteStatement ->
            while (_stmt.step()) {
              add(_stmt.getText(0))
            }
          }
        }
        for (_trigger in _triggers) {
          // Only triggers carrying this prefix are removed; any other trigger survives migration.
          if (_trigger.startsWith("room_fts_content_sync_")) {
            connection.execSQL("DROP TRIGGER IF EXISTS " + _trigger)
          }
        }
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPhotos: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, type, NOT NULL flag, primary-key position and default. The position
        // is 1 for id and 0 for every non-key column, matching the CREATE TABLE in
        // createAllTables.
        _columnsPhotos.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("uri", TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("lat", TableInfo.Column("lat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("lon", TableInfo.Column("lon", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("takenAt", TableInfo.Column("takenAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("width", TableInfo.Column("width", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhotos.put("height", TableInfo.Column("height", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhotos: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPhotos: MutableSet<TableInfo.Index> = mutableSetOf()
        // A non-unique ascending index on takenAt, mirroring the CREATE INDEX above.
        _indicesPhotos.add(TableInfo.Index("index_photos_takenAt", false, listOf("takenAt"),
            listOf("ASC")))
        val _infoPhotos: TableInfo = TableInfo("photos", _columnsPhotos, _foreignKeysPhotos,
            _indicesPhotos)
        val _existingPhotos: TableInfo = read(connection, "photos")
        // Any difference in columns, foreign keys or indices fails the open with an
        // expected-versus-found message. In that case ratings is never checked.
        if (!_infoPhotos.equals(_existingPhotos)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |photos(ru.cymeno.phototime.PhotoEntity).
              | Expected:
              |""".trimMargin() + _infoPhotos + """
              | Found:
              |""".trimMargin() + _existingPhotos)
        }
        val _columnsRatings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRatings.put("photoId", TableInfo.Column("photoId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsRatings.put("stars", TableInfo.Column("stars", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRatings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRatings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRatings: TableInfo = TableInfo("ratings", _columnsRatings, _foreignKeysRatings,
            _indicesRatings)
        val _existingRatings: TableInfo = read(connection, "ratings")
        // Same check for ratings, which expects no foreign keys and no indices.
        if (!_infoRatings.equals(_existingRatings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ratings(ru.cymeno.phototime.RatingEntity).
              | Expected:
              |""".trimMargin() + _infoRatings + """
              | Found:
              |""".trimMargin() + _existingRatings)
        }
        // Reached only when both tables match.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow or view tables. Both table names are tracked, so writes to photos or ratings
    // notify observers of either.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "photos", "ratings")
  }

  public override fun clearAllTables() {
    // False means no foreign keys are declared on either table, so clearing needs no constraint
    // handling.
    super.performClear(false, "photos", "ratings")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Only PhotoDao is registered, and PhotoDao_Impl supplies its converter list.
    _typeConvertersMap.put(PhotoDao::class, PhotoDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // Both auto-migration hooks return empty collections, so upgrades rely only on MIGRATION_1_2,
    // which AppDb.get adds.
    return _autoMigrations
  }

  public override fun photos(): PhotoDao = _photoDao.value

  public companion object {
    /** The initializer of the lazy photo DAO. */
    public fun createPhotoDao(db: AppDb_Impl): PhotoDao_Impl = PhotoDao_Impl(db)
  }
}

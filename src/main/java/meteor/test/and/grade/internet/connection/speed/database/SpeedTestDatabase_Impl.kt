/*
 * Supplies the concrete database. It creates the SQLite open helper from the configuration, tracks
 * changes to the speed_test and app_choice tables, declares no auto migrations and lazily creates
 * one DAO of each kind. Each DAO getter reads a volatile field and, only when it is null, locks on
 * the instance and checks again. The first caller therefore creates the DAO, and later callers
 * return it without locking.
 */
package meteor.test.and.grade.internet.connection.speed.database

import androidx.fragment.app.PlatformUtils
import androidx.room.DatabaseConfiguration
import app.persistence.OpenHelper
import androidx.room.InvalidationTracker
import app.receivers.SpeedTestOpenDelegate
import app.speedtest.data.AppChoiceDao
import app.speedtest.data.SpeedTestDao
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Collections

public class SpeedTestDatabase_Impl : SpeedTestDatabase() {
  @Volatile
  @JvmField
  public var _speedTestDao: SpeedTestDao? = null

  @Volatile
  @JvmField
  public var _appChoiceDao: AppChoiceDao? = null

  override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The open delegate receives this database, and the helper built from it is what the
    // configured factory opens.
    val _openCallback: OpenHelper = OpenHelper(config, SpeedTestOpenDelegate(this))
    val context = config.context
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration(context, config.name, _openCallback)
    // The configured factory is cast to PlatformUtils, and that type's createOpenHelper produces
    // the helper.
    return (config.sqliteOpenHelperFactory as PlatformUtils).createOpenHelper(_sqliteConfig)
  }

  public override fun createTableTracker(): InvalidationTracker {
    // Both maps are empty, so only the two named tables are tracked, with no shadow tables and no
    // views.
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "speed_test", "app_choice")
  }

  public override fun getAutoMigrations(config: LinkedHashMap<*, *>): List<Any> {
    val _autoMigrations: MutableList<Any> = mutableListOf()
    return _autoMigrations
  }

  public override fun getAutoMigrationSpecs(): MutableSet<Class<*>> = HashSet()

  public override fun getTypeConverters(): MutableMap<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    // Both DAOs are registered with an empty list of type converters.
    _typeConvertersMap.put(SpeedTestDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(AppChoiceDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  public override fun speedTestDao(): SpeedTestDao {
    if (_speedTestDao != null) {
      return _speedTestDao!!
    }
    // The second null check inside the lock stops two threads that both saw null from creating two
    // DAOs.
    synchronized(this) {
      if (_speedTestDao == null) {
        _speedTestDao = SpeedTestDao(this)
      }
      return _speedTestDao!!
    }
  }

  public override fun appChoiceDao(): AppChoiceDao {
    if (_appChoiceDao != null) {
      return _appChoiceDao!!
    }
    synchronized(this) {
      if (_appChoiceDao == null) {
        _appChoiceDao = AppChoiceDao(this)
      }
      return _appChoiceDao!!
    }
  }
}

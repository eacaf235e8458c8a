/*
 * Shares one compiled SQL statement among callers, or caches menu item wrappers, depending on the
 * constructor used. Both roles reuse the same fields, and each method casts them, so an instance
 * must stay within its own role. acquire hands out the lazily built shared statement while an
 * atomic flag is clear and compiles a fresh statement otherwise; release clears the flag.
 * Subclasses supply the SQL and the map-like storage that toArray reads.
 */
package app.database.statement

import android.content.Context
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuItemWrapperICS as MenuItemWrapper
import androidx.collection.ArrayMap
import androidx.collection.SimpleArrayMap as BaseArrayMap
import function.LazyStatementFactory
import androidx.core.internal.view.SupportMenuItem
import java.util.concurrent.atomic.AtomicBoolean
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import app.persistence.RoomDatabaseWrapper
import androidx.sqlite.db.SupportSQLiteStatement as SqlStatement

abstract class SharedSqlStatement {
    // Holds the database, or the context used to wrap menu items.
    @JvmField
    var database: Any? = null

    /**
     * Holds a Kotlin Lazy whose value, the shared statement, is built on first access; null for
     * the other constructors.
     */
    @JvmField
    var statement: Any? = null

    // Holds the in-use flag of the shared statement, or the cache of wrapped menu items.
    @JvmField
    var statementInUse: Any? = null

    abstract fun getMap(): BaseArrayMap<Any?, Any?>

    /**
     * Leaves statement and statementInUse null; the menu item cache is created on the first
     * wrapMenuItem call.
     */
    constructor(
        context: Context?,
    ) {
        database = context
    }

    constructor(database: SpeedTestDatabase) {
        this.database = database
        this.statementInUse = AtomicBoolean(false)
        this.statement = lazy(LazyStatementFactory(this, 3))
    }

    constructor()

    abstract fun getSql(): String

    abstract fun getCell(index: Int, offset: Int): Any?

    abstract fun getSize(): Int

    abstract fun lastIndexOf(value: Any?): Int

    abstract fun indexOf(value: Any?): Int

    abstract fun put(key: Any?, value: Any?)

    abstract fun removeAt(index: Int)

    abstract fun invalidateCache()

    abstract fun setAt(index: Int, value: Any?): Any?


    fun acquire(): SqlStatement {
        (this.database as RoomDatabaseWrapper).assertNotMainThread()
        // The caller that flips the flag from false to true gets the shared statement; until
        // release clears it, every other caller gets its own newly compiled statement.
        return if ((this.statementInUse as AtomicBoolean).compareAndSet(
                false,
                true
            )
        ) (this.statement as Lazy<*>).value as SqlStatement else this.compileStatement()
    }

    /**
     * Compiles a new statement from getSql on every call.
     */
    fun compileStatement(): SqlStatement {
        val sql = this.getSql()
        val database = this.database as RoomDatabaseWrapper
        database.assertNotMainThread()
        database.assertNotSuspendingTransaction()
        return database.openHelper.writableDatabase.compileStatement(sql)
    }

    fun wrapMenuItem(menuItem: MenuItem?): MenuItem? {
        // Items that are not SupportMenuItem, including null, are returned unchanged and never
        // cached.
        return if (menuItem !is SupportMenuItem) menuItem else {
            if (this.statementInUse == null) {
                this.statementInUse = ArrayMap<Any?, Any?>()
            }
            val cache = this.statementInUse as ArrayMap<Any?, Any?>
            val cached = cache.getOrDefault(menuItem, null) as MenuItem?
            if (cached != null) {
                return cached
            }
            val menuItemWrapper = MenuItemWrapper(
                this.database as Context,
                menuItem
            )
            cache.put(menuItem, menuItemWrapper)
            menuItemWrapper
        }
    }

    fun release(sqlStatement: SqlStatement) {
        // Compared by identity, so releasing a statement from compileStatement leaves the flag
        // set.
        if (sqlStatement === (this.statement as Lazy<*>).value) (this.statementInUse as AtomicBoolean).set(false)
    }

    fun toArray(offset: Int, array: Array<Any?>): Array<Any?> {
        var array = array
        val size = this.getSize()
        // For example, with size 3 a five-slot array gets slots 0 to 2 filled, slot 3 set to null
        // and slot 4 left alone, while a two-slot array is replaced by a new three-slot one.
        if (array.size < size) {
            array = java.lang.reflect.Array.newInstance(
                array.javaClass.componentType,
                size
            ) as Array<Any?>
        }
        for (index in 0 until size) {
            array[index] = getCell(index, offset)
        }
        if (array.size > size) {
            array[size] = null
        }
        return array
    }

    companion object {
        @JvmStatic
        fun setEquals(
            set: Set<Any?>?,
            obj: Any?
        ): Boolean {
            if (set === obj) {
                return true
            }
            if (obj is Set<*>) {
                val otherSet = (obj as Set<Any?>)
                // Equal when sizes match and one set contains all of the other; a null first set
                // or unsupported elements end in false instead of an exception.
                return try {
                    set!!.size == otherSet.size && set.containsAll(otherSet)
                } catch (e: NullPointerException) {
                    false
                } catch (e: ClassCastException) {
                    false
                }
            }
            return false
        }

        @JvmStatic
        fun retainKeys(
            map: MutableMap<*, *>,
            collection: Collection<Any?>
        ): Boolean {
            // Removes each key missing from collection through the key iterator, which drops its
            // entry too, and reports a change by comparing sizes.
            val size = map.size
            val iterator = map.keys.iterator()
            while (iterator.hasNext()) {
                if (!collection.contains(iterator.next())) {
                    iterator.remove()
                }
            }
            return size != map.size
        }

    }
}

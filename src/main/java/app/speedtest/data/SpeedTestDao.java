/*
 * Reads and writes rows of the speed_test table as SpeedTestResult objects. When a Sentry span is
 * active, each call is recorded as a child span of it. Every method first calls
 * assertNotSuspendingTransaction on the shared database wrapper. Writes run between
 * beginTransaction, setTransactionSuccessful and endTransaction, while reads acquire a pooled
 * SqlQuery, run it through AndroidUtils.query and map the cursor by column name. Cursors, spans
 * and queries are closed, finished and released in finally blocks, so a failure while mapping
 * still returns the query to its pool. getNewerThan, getById and getLatest share the same
 * row-to-object mapping, written out inline in each of them.
 */
package app.speedtest.data;

import android.database.Cursor;

import io.sentry.ISpan;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import app.persistence.RoomDatabaseWrapper;
import persistence.SqlQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.result.SpeedTestResult;

import app.database.statement.SharedSqlStatement;

import util.AndroidUtils;

/**
 * Holds one database wrapper and two write helpers built from it; no other state is kept, so
 * results depend only on the arguments and the table contents.
 */
public final class SpeedTestDao {
    /**
     * Every method runs its transaction check and its query or transaction on this wrapper, so
     * reads and writes go through the same database.
     */
    public final RoomDatabaseWrapper database;
    /**
     * Writes a SpeedTestResult and returns the new row id; only insert uses it, and always inside
     * the transaction that insert opens.
     */
    public final InsertAdapter insertAdapter;
    /**
     * Shared statement used by updateName, which binds the name at position 1 and the id at
     * position 2 and releases it after every acquire.
     */
    public final SharedSqlStatement renameStatement;

    /**
     * Both helpers are built on the same database object that is stored in the field, so their
     * statements run inside the transactions this class opens on it.
     */
    public SpeedTestDao(SpeedTestDatabase speedTestDatabase) {
        this.database = speedTestDatabase;
        this.insertAdapter = new InsertAdapter(this, speedTestDatabase, 1);
        this.renameStatement = new StatementAdapter(this, speedTestDatabase, 1);
    }

    /**
     * Saves a result as a new row and returns the id the table assigned; the result's own id is
     * not read.
     */
    public final long insert(SpeedTestResult result) {
        // With no active span on the current scope no child span is created, and every span call
        // below is skipped through the null checks.
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = parentSpan != null ? parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao") : null;
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // If this throws, setTransactionSuccessful is skipped, so the finally block ends the
            // transaction without committing and the span finishes with no OK status set.
            long id = this.insertAdapter.insertAndReturnId(result);
            db.setTransactionSuccessful();
            if (span != null) {
                span.setStatus(SpanStatus.OK);
            }
            return id;
        } finally {
            // Runs on every path; the insert is committed only when setTransactionSuccessful was
            // reached above, otherwise it is rolled back.
            db.endTransaction();
            if (span != null) {
                span.finish();
            }
        }
    }

    /**
     * Returns every row whose time is strictly greater than since, highest id first; with rows at
     * times 100, 200 and 300 and since equal to 200, only the row at 300 comes back. No match
     * gives an empty list, not null.
     */
    public final ArrayList getNewerThan(long since) {
        ArrayList arrayList;
        ISpan span;
        ISpan parentSpan = Sentry.getSpan();
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        } else {
            span = null;
        }
        // Acquires a query with one bind slot; the finally block releases it after the cursor is
        // closed, so it must not be used after this method returns.
        SqlQuery query = SqlQuery.acquire(
                1, "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC"
        );
        query.bindLong(1, since);
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = AndroidUtils.query(db, query);
        try {
            // Columns are looked up by name, so the mapping below does not depend on the order of
            // columns in the table.
            int indexId = AndroidUtils.getColumnIndexOrThrow(cursor, "id");
            int indexName = AndroidUtils.getColumnIndexOrThrow(cursor, "name");
            int indexTime = AndroidUtils.getColumnIndexOrThrow(cursor, "time");
            int indexLatitude = AndroidUtils.getColumnIndexOrThrow(cursor, "latitude");
            int indexLongitude = AndroidUtils.getColumnIndexOrThrow(cursor, "longitude");
            int indexConnectionType = AndroidUtils.getColumnIndexOrThrow(cursor, "connection_type");
            int indexNetworkNameSim = AndroidUtils.getColumnIndexOrThrow(cursor, "network_name_sim");
            int indexNetworkName = AndroidUtils.getColumnIndexOrThrow(cursor, "network_name");
            int indexLatency = AndroidUtils.getColumnIndexOrThrow(cursor, "latency");
            int indexDownloadSpeed = AndroidUtils.getColumnIndexOrThrow(cursor, "download_speed");
            int indexUploadSpeed = AndroidUtils.getColumnIndexOrThrow(cursor, "upload_speed");
            int indexPublicIp = AndroidUtils.getColumnIndexOrThrow(cursor, "public_ip");
            int indexInternalIp = AndroidUtils.getColumnIndexOrThrow(cursor, "internal_ip");
            int indexSsid = AndroidUtils.getColumnIndexOrThrow(cursor, "ssid");
            int indexAppPerformance = AndroidUtils.getColumnIndexOrThrow(cursor, "app_performance");
            int indexNetworkType = AndroidUtils.getColumnIndexOrThrow(cursor, "network_type");
            int indexDownloadSize = AndroidUtils.getColumnIndexOrThrow(cursor, "download_size");
            int indexUploadSize = AndroidUtils.getColumnIndexOrThrow(cursor, "upload_size");
            // Sized to the cursor's row count so the list does not have to grow while rows are
            // added.
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                SpeedTestResult speedTestResult = new SpeedTestResult();
                speedTestResult.id = cursor.getLong(indexId);
                // Nullable text columns are tested with isNull so that a SQL NULL becomes a Java
                // null; numeric columns are read directly.
                if (cursor.isNull(indexName)) {
                    speedTestResult.name = null;
                } else {
                    speedTestResult.name = cursor.getString(indexName);
                }
                speedTestResult.timeMillis = cursor.getLong(indexTime);
                speedTestResult.latitude = cursor.getDouble(indexLatitude);
                speedTestResult.longitude = cursor.getDouble(indexLongitude);
                speedTestResult.networkConnectionType = cursor.getInt(indexConnectionType);
                if (cursor.isNull(indexNetworkNameSim)) {
                    speedTestResult.networkNameSim = null;
                } else {
                    speedTestResult.networkNameSim = cursor.getString(indexNetworkNameSim);
                }
                if (cursor.isNull(indexNetworkName)) {
                    speedTestResult.networkOperator = null;
                } else {
                    // The network_name column fills networkOperator, not a field named after the
                    // column.
                    speedTestResult.networkOperator = cursor.getString(indexNetworkName);
                }
                // For rows copied from the legacy table by the migration, latency holds the
                // smallest of five median latencies.
                speedTestResult.minMedianLatency = cursor.getLong(indexLatency);
                speedTestResult.downloadSpeedTrimmed = cursor.getLong(indexDownloadSpeed);
                speedTestResult.uploadSpeedTrimmed = cursor.getLong(indexUploadSpeed);
                if (cursor.isNull(indexPublicIp)) {
                    speedTestResult.publicIp = null;
                } else {
                    speedTestResult.publicIp = cursor.getString(indexPublicIp);
                }
                if (cursor.isNull(indexInternalIp)) {
                    speedTestResult.internalIp = null;
                } else {
                    speedTestResult.internalIp = cursor.getString(indexInternalIp);
                }
                if (cursor.isNull(indexSsid)) {
                    speedTestResult.ssid = null;
                } else {
                    speedTestResult.ssid = cursor.getString(indexSsid);
                }
                if (cursor.isNull(indexAppPerformance)) {
                    speedTestResult.appsPerformanceJson = null;
                } else {
                    speedTestResult.appsPerformanceJson = cursor.getString(indexAppPerformance);
                }
                // Rows that existed before network_type was added hold -1 here, the default the
                // migration gave them.
                speedTestResult.networkType = cursor.getInt(indexNetworkType);
                // For rows that predate the size columns, the migration filled these from
                // download_speed and upload_speed.
                speedTestResult.downloadSize = cursor.getLong(indexDownloadSize);
                speedTestResult.uploadSize = cursor.getLong(indexUploadSize);
                arrayList.add(speedTestResult);
            }
        } finally {
            // The cursor is closed first, then the span finishes, then the query goes back to its
            // pool; this also happens when mapping throws part way through.
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
        return arrayList;
    }

    /**
     * Returns the row with this id, or null when none exists; IN with a single bound value matches
     * the same rows as id = ?.
     */
    public final SpeedTestResult getById(long id) {
        ISpan span;
        ISpan parentSpan = Sentry.getSpan();
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        } else {
            span = null;
        }
        SqlQuery query = SqlQuery.acquire(
                1, "SELECT * FROM speed_test WHERE id IN (?)"
        );
        query.bindLong(1, id);
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = AndroidUtils.query(db, query);
        try {
            int indexId = AndroidUtils.getColumnIndexOrThrow(cursor, "id");
            int indexName = AndroidUtils.getColumnIndexOrThrow(cursor, "name");
            int indexTime = AndroidUtils.getColumnIndexOrThrow(cursor, "time");
            int indexLatitude = AndroidUtils.getColumnIndexOrThrow(cursor, "latitude");
            int indexLongitude = AndroidUtils.getColumnIndexOrThrow(cursor, "longitude");
            int indexConnectionType = AndroidUtils.getColumnIndexOrThrow(cursor, "connection_type");
            int indexNetworkNameSim = AndroidUtils.getColumnIndexOrThrow(cursor, "network_name_sim");
            int indexNetworkName = AndroidUtils.getColumnIndexOrThrow(cursor, "network_name");
            int indexLatency = AndroidUtils.getColumnIndexOrThrow(cursor, "latency");
            int indexDownloadSpeed = AndroidUtils.getColumnIndexOrThrow(cursor, "download_speed");
            int indexUploadSpeed = AndroidUtils.getColumnIndexOrThrow(cursor, "upload_speed");
            int indexPublicIp = AndroidUtils.getColumnIndexOrThrow(cursor, "public_ip");
            int indexInternalIp = AndroidUtils.getColumnIndexOrThrow(cursor, "internal_ip");
            int indexSsid = AndroidUtils.getColumnIndexOrThrow(cursor, "ssid");
            int indexAppPerformance = AndroidUtils.getColumnIndexOrThrow(cursor, "app_performance");
            int indexNetworkType = AndroidUtils.getColumnIndexOrThrow(cursor, "network_type");
            int indexDownloadSize = AndroidUtils.getColumnIndexOrThrow(cursor, "download_size");
            int indexUploadSize = AndroidUtils.getColumnIndexOrThrow(cursor, "upload_size");
            SpeedTestResult speedTestResult = null;
            // Only the first row is mapped; id is the table's primary key, so at most one row can
            // match.
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                // Same column-to-field mapping as in getNewerThan, including the null checks on
                // the text columns.
                row.id = cursor.getLong(indexId);
                if (cursor.isNull(indexName)) {
                    row.name = null;
                } else {
                    row.name = cursor.getString(indexName);
                }
                row.timeMillis = cursor.getLong(indexTime);
                row.latitude = cursor.getDouble(indexLatitude);
                row.longitude = cursor.getDouble(indexLongitude);
                row.networkConnectionType = cursor.getInt(indexConnectionType);
                if (cursor.isNull(indexNetworkNameSim)) {
                    row.networkNameSim = null;
                } else {
                    row.networkNameSim = cursor.getString(indexNetworkNameSim);
                }
                if (cursor.isNull(indexNetworkName)) {
                    row.networkOperator = null;
                } else {
                    row.networkOperator = cursor.getString(indexNetworkName);
                }
                row.minMedianLatency = cursor.getLong(indexLatency);
                row.downloadSpeedTrimmed = cursor.getLong(indexDownloadSpeed);
                row.uploadSpeedTrimmed = cursor.getLong(indexUploadSpeed);
                if (cursor.isNull(indexPublicIp)) {
                    row.publicIp = null;
                } else {
                    row.publicIp = cursor.getString(indexPublicIp);
                }
                if (cursor.isNull(indexInternalIp)) {
                    row.internalIp = null;
                } else {
                    row.internalIp = cursor.getString(indexInternalIp);
                }
                if (cursor.isNull(indexSsid)) {
                    row.ssid = null;
                } else {
                    row.ssid = cursor.getString(indexSsid);
                }
                if (cursor.isNull(indexAppPerformance)) {
                    row.appsPerformanceJson = null;
                } else {
                    row.appsPerformanceJson = cursor.getString(indexAppPerformance);
                }
                row.networkType = cursor.getInt(indexNetworkType);
                row.downloadSize = cursor.getLong(indexDownloadSize);
                row.uploadSize = cursor.getLong(indexUploadSize);
                speedTestResult = row;
            }
            return speedTestResult;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    /**
     * Returns the total number of rows in speed_test, with no filter.
     */
    public final long count() {
        ISpan span;
        ISpan parentSpan = Sentry.getSpan();
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        } else {
            span = null;
        }
        SqlQuery query = SqlQuery.acquire(0, "SELECT count(*) FROM speed_test");
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = AndroidUtils.query(db, query);
        try {
            long count = 0;
            // count(*) returns one row even for an empty table, where it is 0; the zero default
            // only applies if the cursor has no row at all.
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    /**
     * Returns the row with the highest id, or null when the table is empty: max(id) is then NULL,
     * and id = NULL matches no row.
     */
    public final SpeedTestResult getLatest() {
        ISpan span;
        ISpan parentSpan = Sentry.getSpan();
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        } else {
            span = null;
        }
        SqlQuery query = SqlQuery.acquire(
                0, "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)"
        );
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = AndroidUtils.query(db, query);
        try {
            int indexId = AndroidUtils.getColumnIndexOrThrow(cursor, "id");
            int indexName = AndroidUtils.getColumnIndexOrThrow(cursor, "name");
            int indexTime = AndroidUtils.getColumnIndexOrThrow(cursor, "time");
            int indexLatitude = AndroidUtils.getColumnIndexOrThrow(cursor, "latitude");
            int indexLongitude = AndroidUtils.getColumnIndexOrThrow(cursor, "longitude");
            int indexConnectionType = AndroidUtils.getColumnIndexOrThrow(cursor, "connection_type");
            int indexNetworkNameSim = AndroidUtils.getColumnIndexOrThrow(cursor, "network_name_sim");
            int indexNetworkName = AndroidUtils.getColumnIndexOrThrow(cursor, "network_name");
            int indexLatency = AndroidUtils.getColumnIndexOrThrow(cursor, "latency");
            int indexDownloadSpeed = AndroidUtils.getColumnIndexOrThrow(cursor, "download_speed");
            int indexUploadSpeed = AndroidUtils.getColumnIndexOrThrow(cursor, "upload_speed");
            int indexPublicIp = AndroidUtils.getColumnIndexOrThrow(cursor, "public_ip");
            int indexInternalIp = AndroidUtils.getColumnIndexOrThrow(cursor, "internal_ip");
            int indexSsid = AndroidUtils.getColumnIndexOrThrow(cursor, "ssid");
            int indexAppPerformance = AndroidUtils.getColumnIndexOrThrow(cursor, "app_performance");
            int indexNetworkType = AndroidUtils.getColumnIndexOrThrow(cursor, "network_type");
            int indexDownloadSize = AndroidUtils.getColumnIndexOrThrow(cursor, "download_size");
            int indexUploadSize = AndroidUtils.getColumnIndexOrThrow(cursor, "upload_size");
            SpeedTestResult speedTestResult = null;
            // At most one row can have the maximum id, so only the first row is read.
            if (cursor.moveToFirst()) {
                SpeedTestResult row = new SpeedTestResult();
                row.id = cursor.getLong(indexId);
                if (cursor.isNull(indexName)) {
                    row.name = null;
                } else {
                    row.name = cursor.getString(indexName);
                }
                row.timeMillis = cursor.getLong(indexTime);
                row.latitude = cursor.getDouble(indexLatitude);
                row.longitude = cursor.getDouble(indexLongitude);
                row.networkConnectionType = cursor.getInt(indexConnectionType);
                if (cursor.isNull(indexNetworkNameSim)) {
                    row.networkNameSim = null;
                } else {
                    row.networkNameSim = cursor.getString(indexNetworkNameSim);
                }
                if (cursor.isNull(indexNetworkName)) {
                    row.networkOperator = null;
                } else {
                    row.networkOperator = cursor.getString(indexNetworkName);
                }
                row.minMedianLatency = cursor.getLong(indexLatency);
                row.downloadSpeedTrimmed = cursor.getLong(indexDownloadSpeed);
                row.uploadSpeedTrimmed = cursor.getLong(indexUploadSpeed);
                if (cursor.isNull(indexPublicIp)) {
                    row.publicIp = null;
                } else {
                    row.publicIp = cursor.getString(indexPublicIp);
                }
                if (cursor.isNull(indexInternalIp)) {
                    row.internalIp = null;
                } else {
                    row.internalIp = cursor.getString(indexInternalIp);
                }
                if (cursor.isNull(indexSsid)) {
                    row.ssid = null;
                } else {
                    row.ssid = cursor.getString(indexSsid);
                }
                if (cursor.isNull(indexAppPerformance)) {
                    row.appsPerformanceJson = null;
                } else {
                    row.appsPerformanceJson = cursor.getString(indexAppPerformance);
                }
                row.networkType = cursor.getInt(indexNetworkType);
                row.downloadSize = cursor.getLong(indexDownloadSize);
                row.uploadSize = cursor.getLong(indexUploadSize);
                speedTestResult = row;
            }
            return speedTestResult;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    // Counts distinct locations on a grid of 1/50 degree cells.
    public final long countDistinctLocations() {
        ISpan span;
        ISpan parentSpan = Sentry.getSpan();
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        } else {
            span = null;
        }
        // Each coordinate is multiplied by 50 and cast to integer, which truncates toward zero.
        // Latitude 52.517 gives 2625.85 and 52.519 gives 2625.95, and both become 2625, so they
        // share a cell. Grouping by both cell numbers and counting the groups gives the result.
        // Any value between -0.02 and 0.02 maps to cell 0.
        SqlQuery query = SqlQuery.acquire(0,
                "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)"
        );
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = AndroidUtils.query(db, query);
        try {
            long count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    /**
     * Counts rows whose connection_type is 0, the value the migration labels 'Mobile' when a row
     * has no chosen name.
     */
    public final long countMobile() {
        ISpan span;
        ISpan parentSpan = Sentry.getSpan();
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        } else {
            span = null;
        }
        SqlQuery query = SqlQuery.acquire(
                0, "SELECT count(*) FROM speed_test WHERE connection_type=0"
        );
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = AndroidUtils.query(db, query);
        try {
            long count = 0;
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            return count;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }

    /**
     * Binds name to the shared statement's first parameter and id to its second, then executes it
     * in its own transaction; a null name is bound as SQL NULL and not as text.
     */
    public final void updateName(long id, String name) {
        ISpan span;
        ISpan parentSpan = Sentry.getSpan();
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.SpeedTestDao");
        } else {
            span = null;
        }
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        SharedSqlStatement statement = this.renameStatement;
        // Binding happens before the transaction opens; the outer finally releases the statement
        // even if beginTransaction or the update throws.
        SupportSQLiteStatement acquire = statement.acquire();
        if (name == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, name);
        }
        acquire.bindLong(2, id);
        try {
            db.beginTransaction();
            try {
                // The affected-row count is not read, so an id that matches no row finishes
                // without error.
                acquire.executeUpdateDelete();
                db.setTransactionSuccessful();
                if (span != null) {
                    span.setStatus(SpanStatus.OK);
                }
            } finally {
                // Rolls back unless setTransactionSuccessful ran, then finishes the span, before
                // the outer finally releases the statement.
                db.endTransaction();
                if (span != null) {
                    span.finish();
                }
            }
        } finally {
            statement.release(acquire);
        }
    }
}

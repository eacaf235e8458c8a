/*
 * Supplies Room's insertion adapter with the SQL and the value binding for one of two tables,
 * chosen by kind at construction. createQuery and bind must agree on column order, which is
 * positional and starts at 1.
 */
package app.speedtest.data;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.result.AppChoice;
import app.result.SpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Inserts rows of one kind: 0 an AppChoice into app_choice, replacing a row of the same name;
 * 1 a SpeedTestResult into speed_test, which assigns the id.
 */
public final class InsertAdapter extends EntityInsertionAdapter<Object> {
    public final int kind;

    public InsertAdapter(Object dao, SpeedTestDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        // Any kind other than 0 falls through to the speed_test insert.
        if (this.kind == 0) {
            return "INSERT OR REPLACE INTO app_choice (name, position) VALUES (?, ?)";
        }
        // The id column is left out, so SQLite assigns it; the seventeen placeholders match bind's
        // indexes 1 to 17.
        return "INSERT INTO speed_test (name, time, latitude, longitude, connection_type, network_name, network_name_sim, latency, download_speed, upload_speed, public_ip, internal_ip, ssid, app_performance, network_type, download_size, upload_size) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    @Override
    public void bind(SupportSQLiteStatement statement, Object entity) {
        if (this.kind == 0) {
            // Kind 0 expects an AppChoice; any other entity type fails this cast with
            // ClassCastException.
            AppChoice appChoice = (AppChoice) entity;
            bindText(statement, 1, appChoice.name);
            statement.bindLong(2, appChoice.position);
            return;
        }
        // The binding order mirrors the column list above: time is epoch milliseconds, and latency
        // and the trimmed speeds go in as integers.
        SpeedTestResult result = (SpeedTestResult) entity;
        bindText(statement, 1, result.name);
        statement.bindLong(2, result.timeMillis);
        statement.bindDouble(3, result.latitude);
        statement.bindDouble(4, result.longitude);
        statement.bindLong(5, result.networkConnectionType);
        bindText(statement, 6, result.networkOperator);
        bindText(statement, 7, result.networkNameSim);
        statement.bindLong(8, result.minMedianLatency);
        statement.bindLong(9, result.downloadSpeedTrimmed);
        statement.bindLong(10, result.uploadSpeedTrimmed);
        bindText(statement, 11, result.publicIp);
        bindText(statement, 12, result.internalIp);
        bindText(statement, 13, result.ssid);
        bindText(statement, 14, result.appsPerformanceJson);
        statement.bindLong(15, result.networkType);
        statement.bindLong(16, result.downloadSize);
        statement.bindLong(17, result.uploadSize);
    }

    // A null text is stored as SQL NULL.
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        // bindString does not accept null, so a null text goes through bindNull instead.
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}

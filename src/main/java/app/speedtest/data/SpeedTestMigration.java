/*
 * Applies one of three schema steps to the speed_test table, chosen by the variant passed at
 * construction and not by the start and end versions given to Room. Variant 0 adds network_type,
 * and variant 1 adds the two size columns and fills them in. Any other value builds speed_test
 * from the legacy speed table.
 */
package app.speedtest.data;

import java.util.Objects;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import androidx.room.migration.Migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class SpeedTestMigration extends Migration {
    public final int variant;

    public SpeedTestMigration(int startVersion, int endVersion, int variant) {
        super(startVersion, endVersion);
        this.variant = variant;
    }

    @Override
    public final void migrate(SupportSQLiteDatabase connection) {
        switch (this.variant) {
            case 0:
                // Existing rows get -1 in network_type.
                connection.execSQL("ALTER TABLE speed_test ADD COLUMN 'network_type' INTEGER NOT NULL DEFAULT -1");
                return;
            case 1:
                connection.execSQL("ALTER TABLE speed_test ADD COLUMN 'download_size' INTEGER NOT NULL DEFAULT 0");
                connection.execSQL("ALTER TABLE speed_test ADD COLUMN 'upload_size' INTEGER NOT NULL DEFAULT 0");
                // Only rows still at the default 0 are filled. download_speed 8 gives 8 * 10 / 8.0
                // * 1000 = 10000. Because 8.0 makes the division real, speed 3 gives 3750 and not
                // the 3000 that integer division would give.
                connection.execSQL("UPDATE speed_test SET download_size = download_speed * 10 / 8.0 * 1000 WHERE download_size = 0");
                connection.execSQL("UPDATE speed_test SET upload_size = upload_speed * 10 / 8.0 * 1000 WHERE upload_size = 0");
                return;
            default:
                // Copies rows from the legacy speed table into speed_test, then drops it.
                SpeedTestDatabase speedTestDatabase = SpeedTestDatabase.instance;
                Objects.toString(connection);
                // The table is created without network_type or the size columns, which variants 0
                // and 1 add.
                connection.execSQL("CREATE TABLE IF NOT EXISTS speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT)");
                // A blank chosen name falls back to 'Mobile' for connection type 0, or else to the
                // SSID. Latency is the smallest of five medians. WF_IP is written low byte first,
                // so 16885952 becomes 192.168.1.1.
                connection.execSQL("INSERT INTO speed_test (name, time, latitude, longitude, connection_type, network_name, network_name_sim, latency, download_speed, upload_speed, public_ip, internal_ip, ssid, app_performance) SELECT CASE WHEN ifnull(KEY_USER_CHOSEN_NAME, '') <> '' THEN KEY_USER_CHOSEN_NAME ELSE (CASE NETWORK_CONNECTION_TYPE WHEN 0 THEN 'Mobile' ELSE ifnull(WF_SSID,'') END) END, TIME, LATITUDE, LONGITUDE, NETWORK_CONNECTION_TYPE, NETWORK_NAME, NETWORK_NAME_SIM, MIN(SP_HTTP_LAT_0_MEDIAN, SP_HTTP_LAT_1_MEDIAN, SP_HTTP_LAT_2_MEDIAN, SP_HTTP_LAT_3_MEDIAN, SP_HTTP_LAT_4_MEDIAN), SP_DL_SPEED_TRIMMED , CASE SP_UL_MONITOR_TYPE WHEN 1 THEN SP_UL_SPEED_TRIMMED ELSE SP_UL_SPEED_TRIMMED_BUFF END, PUBLIC_IP, (WF_IP & 255) || '.' || ((WF_IP >> 8) & 255) ||'.' || ((WF_IP >> 16) & 255) || '.' || (WF_IP >> 24 & 255), WF_SSID, KEY_APP_PERFORMANCE FROM speed");
                connection.execSQL("DROP TABLE IF EXISTS speed");
                return;
        }
    }
}

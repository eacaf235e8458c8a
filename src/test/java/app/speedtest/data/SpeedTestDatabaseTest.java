/*
 * Checks the speed test database under Robolectric: saving, reading, counting and renaming
 * results, app choices stored by app id, and the upgrade of database files left at older schema
 * versions. closeDatabase runs before and after every test, so each test gets a fresh process-wide
 * instance. Each migration test first writes a raw SQLite file with the old schema, rows and
 * version number. It then opens that file through getInstance, so the upgrade runs on exactly what
 * was written.
 */
package app.speedtest.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.rating.ResultRatings;
import app.result.AppChoice;
import app.result.AppChoiceLoader;
import app.result.SpeedTestResult;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedTestDatabaseTest {
    /**
     * Schema of speed_test at version 3037000; later migration tests add their own statements to
     * it.
     */
    private static final String SPEED_TEST_3037000 = "CREATE TABLE speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT)";
    /**
     * Inserts a row with time 1000 and upload 400. The two placeholders are the name and the
     * download speed, bound from the values that follow the SQL in each row array.
     */
    private static final String ROW = "INSERT INTO speed_test (name, time, latitude, longitude, connection_type, latency, download_speed, upload_speed) VALUES (?, 1000, 52.37, 4.89, 1, 20, ?, 400)";
    private final Context context = RuntimeEnvironment.getApplication();

    // Before too: other tests (the main screen's) leave the process-wide instance open on their own files.
    @Before
    @After
    public void closeDatabase() {
        // Clearing the static instance makes the next getInstance open the file again, which is
        // what lets openAfter's prepared file go through the upgrade.
        if (SpeedTestDatabase.instance != null) SpeedTestDatabase.instance.close();
        SpeedTestDatabase.instance = null;
    }

    /**
     * Builds a minimal result at time 5000; the fields the count tests don't read keep their
     * defaults.
     */
    private static SpeedTestResult result(int connectionType, double latitude, double longitude) {
        SpeedTestResult result = new SpeedTestResult();
        result.timeMillis = 5000;
        result.networkConnectionType = connectionType;
        result.latitude = latitude;
        result.longitude = longitude;
        return result;
    }

    // The file as an older version of the app left it: the statements run, then the version is set.
    private SpeedTestDatabase openAfter(int version, String sql, Object[]... rows) {
        // Written under the name the tests expect getInstance to open, so the upgrade runs on this
        // file.
        File file = context.getDatabasePath("speed_frontend");
        // A fresh context may lack the databases directory, and openOrCreateDatabase cannot create
        // the file without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // execSQL runs a single statement, so joined statements are split on ';' first; none of
        // them may contain a ';' of its own.
        for (String statement : sql.split(";")) db.execSQL(statement);
        // Each row array holds the SQL first and its bind values after it. For example, {ROW,
        // "Home", 800} runs ROW with name Home and download 800.
        for (Object[] row : rows) db.execSQL((String) row[0], Arrays.copyOfRange(row, 1, row.length));
        // The version is set last, after the rows, so opening the file runs the upgrade from that
        // version on the old data.
        db.setVersion(version);
        db.close();
        return SpeedTestDatabase.getInstance(context);
    }

    @Test
    public void resultIsSavedListedCountedAndRenamed() {
        SpeedTestDao dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        SpeedTestResult saved = result(1, 52.37, 4.89);
        saved.name = "Home";
        saved.minMedianLatency = 12;
        saved.downloadSpeedTrimmed = 800;
        saved.uploadSpeedTrimmed = 400;
        saved.networkType = 13;
        saved.downloadSize = 1000000;
        long id = dao.insert(saved);

        SpeedTestResult read = dao.getById(id);
        assertEquals("Home", read.name);
        assertEquals(5000, read.timeMillis);
        assertEquals(52.37, read.latitude, 0);
        // getLatency, getDownload and getUpload must give back the minMedianLatency and trimmed
        // speeds set before the insert.
        assertEquals(12, read.getLatency());
        assertEquals(800, read.getDownload());
        assertEquals(400, read.getUpload());
        assertEquals(13, read.networkType);
        assertEquals(1000000, read.downloadSize);
        // ssid was never set, so it must come back null.
        assertNull(read.ssid);
        assertEquals(id, dao.getLatest().id);
        // getNewerThan is strict: 4999 includes the row at time 5000, and 5000 excludes it.
        assertEquals(1, dao.getNewerThan(4999).size());
        assertEquals(0, dao.getNewerThan(5000).size());
        assertEquals(1, dao.count());
        dao.updateName(id, "Office");
        assertEquals("Office", dao.getById(id).name);
    }

    @Test
    public void countsLocationCellsOfAFiftiethOfADegreeAndMobileTests() {
        SpeedTestDao dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        dao.insert(result(0, 52.37, 4.89));
        dao.insert(result(0, 52.375, 4.895));
        dao.insert(result(1, 52.39, 4.89));
        // Multiplied by 50, latitudes 52.37 and 52.375 give 2618.5 and 2618.75, and longitudes
        // 4.89 and 4.895 give 244.5 and 244.75, so the first two rows share a cell. 52.39 gives
        // 2619.5 and falls in another cell, making 2.
        assertEquals(2, dao.countDistinctLocations());
        // Only the two rows with connection type 0 count as mobile here.
        assertEquals(2, dao.countMobile());
        assertEquals(3, dao.count());
    }

    @Test
    public void appChoiceIsReadBackUnderTheKeyItWasSavedUnder() {
        AppChoiceDao dao = SpeedTestDatabase.getInstance(context).appChoiceDao();
        ResultRatings app = new ResultRatings();
        app.id = "com.example.video";
        app.name = "Video";
        // As AppChooserActivity saves a slot: under the app's id, at the slot index.
        SupportSQLiteStatement insert = dao.insertAdapter.acquire();
        dao.insertAdapter.bind(insert, new AppChoice(app.id, 3));
        insert.executeInsert();
        dao.insertAdapter.release(insert);

        // The loader looks the choice up by app.id; changing the id afterwards shows that another
        // key finds nothing.
        AppChoiceLoader loaded = new AppChoiceLoader(app, dao);
        assertTrue(loaded.found);
        assertEquals(3, loaded.choicePosition);
        app.id = "com.example.other";
        assertFalse(new AppChoiceLoader(app, dao).found);

        // clearStatement empties the table, which getAll then confirms.
        SupportSQLiteStatement clear = dao.clearStatement.acquire();
        clear.executeUpdateDelete();
        dao.clearStatement.release(clear);
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void legacySpeedTableIsCopiedFrom3030000() {
        // The legacy table has no id column. The placeholders are name, connection type, upload
        // monitor type and SSID, in that order.
        String insert = "INSERT INTO speed VALUES (?, 1000, 52.37, 4.89, ?, 'Op', 'Sim', 30, 20, 40, 50, 60, 800, ?, 400, 300, '1.2.3.4', 16820416, ?, NULL)";
        SpeedTestDatabase db = openAfter(3030000, "CREATE TABLE speed (KEY_USER_CHOSEN_NAME TEXT, TIME INTEGER, LATITUDE REAL, LONGITUDE REAL, NETWORK_CONNECTION_TYPE INTEGER, NETWORK_NAME TEXT, NETWORK_NAME_SIM TEXT, SP_HTTP_LAT_0_MEDIAN INTEGER, SP_HTTP_LAT_1_MEDIAN INTEGER, SP_HTTP_LAT_2_MEDIAN INTEGER, SP_HTTP_LAT_3_MEDIAN INTEGER, SP_HTTP_LAT_4_MEDIAN INTEGER, SP_DL_SPEED_TRIMMED INTEGER, SP_UL_MONITOR_TYPE INTEGER, SP_UL_SPEED_TRIMMED INTEGER, SP_UL_SPEED_TRIMMED_BUFF INTEGER, PUBLIC_IP TEXT, WF_IP INTEGER, WF_SSID TEXT, KEY_APP_PERFORMANCE TEXT)",
                new Object[] {insert, "", 0, 1, null}, new Object[] {insert, null, 1, 0, "HomeNet"});
        List<SpeedTestResult> rows = db.speedTestDao().getNewerThan(0);
        // getNewerThan lists the second-inserted row first, so index 1 is the row with empty name
        // and connection type 0.
        SpeedTestResult mobile = rows.get(1);
        // The empty name on a type-0 row is expected to become "Mobile", while the null name on
        // the other row takes its SSID, HomeNet.
        assertEquals("Mobile", mobile.name);
        // The smallest of the five latency medians is kept: 20 of 30, 20, 40, 50 and 60.
        assertEquals(20, mobile.minMedianLatency);
        // With monitor type 1 the upload comes from SP_UL_SPEED_TRIMMED (400); with type 0, as in
        // the other row, it comes from the buffered column (300).
        assertEquals(400, mobile.uploadSpeedTrimmed);
        // The integer WF_IP column is expected back as this dotted address.
        assertEquals("192.168.0.1", mobile.internalIp);
        // Columns the legacy table lacked get their defaults: network type -1 and sizes of 1000000
        // and 500000 bytes.
        assertEquals(-1, mobile.networkType);
        assertEquals(1000000, mobile.downloadSize);
        assertEquals(500000, mobile.uploadSize);
        assertEquals("HomeNet", rows.get(0).name);
        assertEquals(300, rows.get(0).uploadSpeedTrimmed);
        // The upgrade must leave an empty app_choice table and drop the legacy speed table.
        assertTrue(db.appChoiceDao().getAll().isEmpty());
        try (Cursor legacy = db.query("SELECT name FROM sqlite_master WHERE name = ?", new Object[] {"speed"})) {
            assertEquals(0, legacy.getCount());
        }
    }

    @Test
    public void appChoiceTableIsAddedFrom3037000() {
        // At 3037000 app_choice doesn't exist yet; opening must create it and keep the existing
        // row.
        SpeedTestDatabase db = openAfter(3037000, SPEED_TEST_3037000, new Object[] {ROW, "Home", 800});
        assertEquals("Home", db.speedTestDao().getLatest().name);
        assertTrue(db.appChoiceDao().getAll().isEmpty());
    }

    @Test
    public void networkTypeAndSizesAreAddedFrom3038000() {
        // At 3038000 app_choice already holds a row, and its position 2 must survive while
        // network_type and the sizes are added.
        SpeedTestDatabase db = openAfter(3038000, SPEED_TEST_3037000 + ";" + DataMigration.CREATE_APP_CHOICE + ";INSERT INTO app_choice VALUES ('com.example.video', 2)",
                new Object[] {ROW, "Home", 800});
        SpeedTestResult row = db.speedTestDao().getLatest();
        assertEquals(-1, row.networkType);
        assertEquals(1000000, row.downloadSize);
        assertEquals(500000, row.uploadSize);
        assertEquals(2, db.appChoiceDao().getAll().get(0).position);
    }

    @Test
    public void sizesAreBackfilledFrom3039000() {
        // Here network_type exists but the sizes don't. The backfill gives the row with download
        // 800 sizes of 1000000 and 500000, and the row with download 0 a download size of 0.
        SpeedTestDatabase db = openAfter(3039000, SPEED_TEST_3037000 + ";ALTER TABLE speed_test ADD COLUMN 'network_type' INTEGER NOT NULL DEFAULT -1;" + DataMigration.CREATE_APP_CHOICE,
                new Object[] {ROW, "Home", 800}, new Object[] {ROW, "Cafe", 0});
        List<SpeedTestResult> rows = db.speedTestDao().getNewerThan(0);
        assertEquals(0, rows.get(0).downloadSize);
        assertEquals(1000000, rows.get(1).downloadSize);
        assertEquals(500000, rows.get(1).uploadSize);
    }
}

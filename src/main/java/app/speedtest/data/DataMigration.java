package app.speedtest.data;

import android.content.Context;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.prefs.Preferences;

/**
 * The step from 3037000 to 3038000, which brings in the app_choice table. The context and the
 * preferences are taken as the database builder passes them; the step reads neither.
 */
public final class DataMigration extends Migration {
    public static final String CREATE_APP_CHOICE = "CREATE TABLE IF NOT EXISTS app_choice ('name' TEXT NOT NULL PRIMARY KEY, 'position' INTEGER NOT NULL)";

    public DataMigration(Context context, Preferences preferences) {
        super(3037000, 3038000);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(CREATE_APP_CHOICE);
    }
}

package app.speedtest.data;

import android.database.Cursor;

import io.sentry.ISpan;
import io.sentry.Sentry;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import app.database.statement.SharedSqlStatement;
import app.persistence.RoomDatabaseWrapper;
import app.result.AppChoice;

import persistence.SqlQuery;

import util.AndroidUtils;

/**
 * Data access for the app_choice table: the statements that empty it and insert into it, and the
 * list of stored choices. AppChoiceLoader reads a single choice through database.
 */
public final class AppChoiceDao {
    public final RoomDatabaseWrapper database;
    public final InsertAdapter insertAdapter;
    public final SharedSqlStatement clearStatement;

    public AppChoiceDao(SpeedTestDatabase speedTestDatabase) {
        this.database = speedTestDatabase;
        this.insertAdapter = new InsertAdapter(this, speedTestDatabase, 0);
        this.clearStatement = new StatementAdapter(this, speedTestDatabase, 0);
    }

    /**
     * Returns every stored choice, lowest position first; an empty table gives an empty list.
     */
    public final ArrayList<AppChoice> getAll() {
        ISpan parentSpan = Sentry.getSpan();
        ISpan span = parentSpan != null ? parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.AppChoiceDao") : null;
        SqlQuery query = SqlQuery.acquire(0, "SELECT * FROM app_choice ORDER BY position");
        RoomDatabaseWrapper db = this.database;
        db.assertNotSuspendingTransaction();
        Cursor cursor = AndroidUtils.query(db, query);
        try {
            int indexName = AndroidUtils.getColumnIndexOrThrow(cursor, "name");
            int indexPosition = AndroidUtils.getColumnIndexOrThrow(cursor, "position");
            ArrayList<AppChoice> choices = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                choices.add(new AppChoice(cursor.isNull(indexName) ? null : cursor.getString(indexName), cursor.getInt(indexPosition)));
            }
            return choices;
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
    }
}

/*
 * Runs a one-row query on app_choice during construction, binding the key's id as the name. It
 * reports the outcome through found and choicePosition. The cursor, trace span and pooled query
 * are released in a finally block, even when reading fails.
 */
package app.result;

import android.database.Cursor;

import app.rating.ResultRatings;
import app.speedtest.data.AppChoiceDao;

import util.AndroidUtils;

import io.sentry.ISpan;
import io.sentry.Sentry;

import persistence.SqlQuery;

/**
 * Reads the stored app choice for the key's id, the name it is saved under, once, during
 * construction.
 */
public final class AppChoiceLoader {

    public final ResultRatings key;
    /**
     * Stays -1 when no row matched, so read it only when found is true.
     */
    public int choicePosition = -1;

    public AppChoiceLoader(ResultRatings key, AppChoiceDao database) {
        this.key = key;
        String name = key.id;
        AppChoice choice = null;
        // The lookup of the stored choice is traced as a child of the current Sentry span, if any.
        ISpan parentSpan = Sentry.getSpan();
        ISpan span;
        if (parentSpan != null) {
            span = parentSpan.startChild("db.sql.room", "meteor.test.and.grade.internet.connection.speed.database.AppChoiceDao");
        } else {
            span = null;
        }
        SqlQuery query = SqlQuery.acquire(1, "SELECT * FROM app_choice WHERE name= ? limit 1");
        // A null id is bound as SQL NULL, which never equals anything under name = ?, so found
        // stays false.
        if (name == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        database.database.assertNotSuspendingTransaction();
        Cursor cursor = AndroidUtils.query(database.database, query);
        try {
            // The columns are looked up before the cursor moves, so a missing column throws even
            // when the result is empty.
            int nameIndex = AndroidUtils.getColumnIndexOrThrow(cursor, "name");
            int positionIndex = AndroidUtils.getColumnIndexOrThrow(cursor, "position");
            if (cursor.moveToFirst()) {
                String choiceName = !cursor.isNull(nameIndex) ? cursor.getString(nameIndex) : null;
                int position = cursor.getInt(positionIndex);
                choice = new AppChoice(choiceName, position);
            }
        } finally {
            cursor.close();
            if (span != null) {
                span.finish();
            }
            query.release();
        }
        if (choice != null) {
            this.found = true;
            this.choicePosition = choice.position;
        }
    }

    /**
     * Its initializer runs before the constructor body, so the true set above is kept.
     */
    public boolean found = false;
}

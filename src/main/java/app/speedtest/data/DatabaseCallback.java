package app.speedtest.data;

import androidx.room.RoomDatabase;

/**
 * The callback registered when the results database is built. The schema delegate does all the
 * work on create and open, so nothing is added here.
 */
public final class DatabaseCallback extends RoomDatabase.Callback {
}

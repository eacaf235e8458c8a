package app.prefs

import android.content.Context

/**
 * The app's preferences, handed to DataMigration when the results database is built.
 */
class Preferences(context: Context)

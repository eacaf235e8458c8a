package services

import android.content.Context
import android.content.Intent

/** Reads a broadcast for the service registry: its action and extras. */
object IntentParser {
    class ParsedIntent(val action: String?, val extras: android.os.Bundle?)

    @JvmStatic
    fun parse(context: Context?, intent: Intent?): ParsedIntent =
        ParsedIntent(intent?.action, intent?.extras)
}

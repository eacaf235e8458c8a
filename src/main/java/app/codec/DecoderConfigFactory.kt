package app.codec

import android.content.Context
import app.speedtest.util.ModuleLoader

/** Module version policy: compares a module's local version with its remote flag. */
interface DecoderConfigFactory {
    fun createDecoderConfig(context: Context, moduleName: String, loader: ModuleLoader): DecoderConfig
}

/*
 * Builds a map from root name to directory for a content provider authority by reading the
 * provider's XML meta-data through the package manager. of() resolves the provider, walks the
 * parser's events and, for each known root tag, stores a canonical directory under the matching
 * app directory.
 */
package sharing

import android.content.Context
import android.content.pm.PackageManager
import org.xmlpull.v1.XmlPullParser
import java.io.File

/**
 * The roots a FileProvider with [authority] shares (its "android.support.FILE_PROVIDER_PATHS"
 * meta-data: cache-path, files-path, external-cache-path), by name.
 */
class PathStrategy(val authority: String, val roots: Map<String, File>) {
    companion object {
        @JvmStatic
        fun of(context: Context, authority: String): PathStrategy {
            // A missing provider and missing meta-data both end in IllegalArgumentException before
            // any root is read.
            val info = context.packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                ?: throw IllegalArgumentException("Couldn't find meta-data for provider with authority $authority")
            val parser = info.loadXmlMetaData(context.packageManager, "android.support.FILE_PROVIDER_PATHS")
                ?: throw IllegalArgumentException("Missing android.support.FILE_PROVIDER_PATHS meta-data")
            val roots = HashMap<String, File>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                // Unknown tags fall through to continue, and so does external-cache-path when the
                // context has no external cache dir.
                val base = when (parser.name) {
                    "cache-path" -> context.cacheDir
                    "files-path" -> context.filesDir
                    "external-cache-path" -> context.externalCacheDir
                    else -> null
                } ?: continue
                val name = parser.getAttributeValue(null, "name")
                // With no path attribute the root is the base directory itself; a repeated name
                // replaces the earlier root. For example, files-path with path "img" gives
                // filesDir/img, canonicalised.
                val path = parser.getAttributeValue(null, "path") ?: ""
                roots[name] = File(base, path).canonicalFile
            }
            return PathStrategy(authority, roots)
        }
    }
}

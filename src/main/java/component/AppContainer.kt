package component

import android.content.Context
import android.content.pm.ApplicationInfo
import app.rating.PerformanceClassifier
import app.rating.ResultRatings
import app.result.AppChoice
import app.result.AppChoiceLoader
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase

/**
 * The speed-test component: the installed apps offered for the app-performance test (by name)
 * and those chosen for it, in their saved slot order.
 */
class AppContainer(private val context: Context) {
    private val apps = ArrayList<AppChoiceLoader>()

    @JvmField
    var chosenApps = ArrayList<AppChoiceLoader>()

    /** Rates the figures of results; made by [initialize]. */
    @JvmField
    var performanceClassifier: PerformanceClassifier? = null

    /** Makes the parts the result screens need. */
    @Synchronized
    fun initialize() {
        if (performanceClassifier == null) performanceClassifier = PerformanceClassifier()
    }

    // What the lists were built from: the installed packages and the saved choices.
    private var loadedFrom: Pair<List<String>, List<Pair<String?, Int>>>? = null

    /** The apps offered; filled in place by [load]. */
    fun getApps(): ArrayList<AppChoiceLoader> = apps

    /** True while the lists match the installed apps and the saved choices. */
    fun isLoaded(): Boolean = loadedFrom == source()

    /** Builds both lists again; each app reads its saved slot (AppChoiceLoader). */
    fun load() {
        val dao = SpeedTestDatabase.getInstance(context).appChoiceDao()
        val installed = installedApps()
        val source = source(installed)
        val packageManager = context.packageManager
        apps.clear()
        for (info in installed) {
            val key = ResultRatings()
            key.id = info.packageName
            key.name = packageManager.getApplicationLabel(info).toString()
            apps.add(AppChoiceLoader(key, dao))
        }
        apps.sortBy { it.key.name.lowercase() }
        chosenApps = ArrayList(apps.filter { it.found }.sortedBy { it.choicePosition })
        loadedFrom = source
    }

    /** Apps of other packages that are launchable or not part of the system. */
    private fun installedApps(): List<ApplicationInfo> {
        val packageManager = context.packageManager
        return packageManager.getInstalledApplications(0).filter {
            it.packageName != context.packageName &&
                (it.flags and ApplicationInfo.FLAG_SYSTEM == 0 || packageManager.getLaunchIntentForPackage(it.packageName) != null)
        }
    }

    private fun source(installed: List<ApplicationInfo> = installedApps()): Pair<List<String>, List<Pair<String?, Int>>> {
        val choices: List<AppChoice> = SpeedTestDatabase.getInstance(context).appChoiceDao().getAll()
        return Pair(installed.map { it.packageName }.sorted(), choices.map { Pair(it.name, it.position) })
    }
}

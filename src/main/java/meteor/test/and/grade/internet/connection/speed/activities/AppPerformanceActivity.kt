package meteor.test.and.grade.internet.connection.speed.activities

import android.os.Handler
import android.os.Looper
import screens.ToolbarActivity

/** The app-performance screen; so far only what JsonTreeBuilder reads of it (its help is posted to mainHandler). */
open class AppPerformanceActivity : ToolbarActivity() {
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    var monsterDialogRunnable: Runnable = Runnable {}
}

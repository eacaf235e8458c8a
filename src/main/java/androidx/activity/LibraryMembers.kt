package androidx.activity

import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import java.lang.reflect.Field

// TargetRunnable reaches members these libraries keep private; these reach them by reflection
// (lifecycle-process 2.6, Material 1.9).

private fun field(type: Class<*>, name: String): Field = type.getDeclaredField(name).apply { isAccessible = true }

private val resumedCounter = field(ProcessLifecycleOwner::class.java, "resumedCounter")
private val startedCounter = field(ProcessLifecycleOwner::class.java, "startedCounter")
private val pauseSent = field(ProcessLifecycleOwner::class.java, "pauseSent")
private val stopSent = field(ProcessLifecycleOwner::class.java, "stopSent")

/** Resumed activities. */
internal val ProcessLifecycleOwner.resumedCount: Int get() = resumedCounter.getInt(this)

/** Started activities. */
internal val ProcessLifecycleOwner.startedCount: Int get() = startedCounter.getInt(this)

/** ON_PAUSE was sent. */
internal var ProcessLifecycleOwner.isPauseSent: Boolean
    get() = pauseSent.getBoolean(this)
    set(value) = pauseSent.setBoolean(this, value)

/** ON_STOP was sent. */
internal var ProcessLifecycleOwner.isStopSent: Boolean
    get() = stopSent.getBoolean(this)
    set(value) = stopSent.setBoolean(this, value)

/** The process lifecycle's registry. */
internal val ProcessLifecycleOwner.lifecycleRegistry: LifecycleRegistry get() = lifecycle as LifecycleRegistry

/** Drops the carousel's keylines and lays it out again, so they are worked out anew. */
internal fun CarouselLayoutManager.refreshKeylines() {
    field(CarouselLayoutManager::class.java, "keylineStateList").set(this, null)
    requestLayout()
}

/** The side sheet's drag helper. */
internal val SideSheetBehavior<*>.dragHelper: ViewDragHelper?
    get() = field(SideSheetBehavior::class.java, "viewDragHelper").get(this) as ViewDragHelper?

/** Sets the side sheet's state without starting a settle (setStateInternal). */
internal fun SideSheetBehavior<*>.setStateWithoutSettling(state: Int) {
    SideSheetBehavior::class.java.getDeclaredMethod("setStateInternal", Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(this, state)
}

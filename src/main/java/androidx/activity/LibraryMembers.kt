package androidx.activity

import androidx.customview.widget.ViewDragHelper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import java.lang.reflect.Field

// d_2 reaches members these libraries keep private, under the short names it uses; these reach
// them by reflection (lifecycle-process 2.6, Material 1.9).

private fun field(type: Class<*>, name: String): Field = type.getDeclaredField(name).apply { isAccessible = true }

private val resumedCounter = field(ProcessLifecycleOwner::class.java, "resumedCounter")
private val startedCounter = field(ProcessLifecycleOwner::class.java, "startedCounter")
private val pauseSent = field(ProcessLifecycleOwner::class.java, "pauseSent")
private val stopSent = field(ProcessLifecycleOwner::class.java, "stopSent")

/** Resumed activities. */
internal val ProcessLifecycleOwner.q: Int get() = resumedCounter.getInt(this)

/** Started activities. */
internal val ProcessLifecycleOwner.c: Int get() = startedCounter.getInt(this)

/** ON_PAUSE was sent. */
internal var ProcessLifecycleOwner.r: Boolean
    get() = pauseSent.getBoolean(this)
    set(value) = pauseSent.setBoolean(this, value)

/** ON_STOP was sent. */
internal var ProcessLifecycleOwner.s: Boolean
    get() = stopSent.getBoolean(this)
    set(value) = stopSent.setBoolean(this, value)

/** The process lifecycle's registry. */
internal val ProcessLifecycleOwner.u: LifecycleRegistry get() = lifecycle as LifecycleRegistry

internal fun LifecycleRegistry.e(event: Lifecycle.Event) = handleLifecycleEvent(event)

/** Drops the carousel's keylines and lays it out again, so they are worked out anew. */
internal fun CarouselLayoutManager.l0() {
    field(CarouselLayoutManager::class.java, "keylineStateList").set(this, null)
    requestLayout()
}

/** The side sheet's drag helper. */
internal val SideSheetBehavior<*>.x: ViewDragHelper?
    get() = field(SideSheetBehavior::class.java, "viewDragHelper").get(this) as ViewDragHelper?

/** Sets the side sheet's state without starting a settle (setStateInternal). */
internal fun SideSheetBehavior<*>.x(state: Int) {
    SideSheetBehavior::class.java.getDeclaredMethod("setStateInternal", Int::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(this, state)
}

/*
 * Runs one of many small deferred actions, chosen by the integer code given at construction. Each
 * branch casts the target to the type that branch needs, so a target and code that don't match
 * fail with ClassCastException when the runnable runs. The runnable keeps no state beyond its two
 * fields. Any state that is shared lives in the targets, and some branches take the target's own
 * lock. Codes 0 to 27 each have their own branch. Any other code treats the target as a
 * ShareImageTask: it renders that view to a JPEG and offers it through a share chooser.
 */
package androidx.activity

import analytics.EventTask
import analytics.PlaybackEventCollector
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.ViewVisibility
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import callbacks.PendingResult
import cards.CardBinding
import checks.ValueChecks
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.raltatia.sdk.data.task.KeepAliveJobService
import common.Contexts
import common.CountdownTask
import drawables.DrawableHolder
import drm.ManagedDrmSession
import drm.SessionReservation
import endicons.ClearTextIconDelegate
import endicons.DropdownIconDelegate
import executors.SerialTaskExecutor
import io.sentry.DiContainer
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import jobs.JobHandle
import keepalive.KeepAliveScheduler
import locator.ServiceLocator
import meteor.test.and.grade.internet.connection.speed.R
import panels.SlidingPanel
import pooling.SharedResource
import recreate.RecreateCallbacks
import recreate.RecreateReflection
import refresh.RefreshTask
import results.ResultCardFragment
import runnables.DispatchTask
import sharing.PathStrategy
import sharing.ShareImageTask
import sheets.SettleTracker
import streams.OutputStreams
import tasks.PairedTask

/**
 * Both fields are fixed at construction, so a given instance always runs the same branch on the
 * same object each time it is run.
 */
class TargetRunnable(@JvmField val target: Any, @JvmField val code: Int) : Runnable {
    override fun run() {
        when (code) {
            0 -> {
                target as Activity
                target.invalidateOptionsMenu()
            }

            1 -> {
                // Runs the stored task at most once per pending value and then clears it, so
                // running this branch again does nothing until a new task is stored.
                target as PendingTaskHolder
                target.task?.run()
                target.task = null
            }

            2 -> {
                target as BackFallbackDialog
                BackFallbackDialog.onBackFallback(target)
            }

            3 -> {
                target as FullyDrawnState
                // The flag is cleared and the report is made under the lock that also guards the counts, so
                // the idle check and the callback cannot interleave with other holders of the lock.
                synchronized(target.lock) {
                    // Resets reportPosted whether or not a report follows, before the idle check
                    // inside the same lock.
                    target.reportPosted = false
                    // Reports only when no reporters are counted and no report has been made yet;
                    // markReported runs after the callback, so reportedFullyDrawn then blocks any
                    // further report.
                    if (target.reporterCount == 0 && !target.reportedFullyDrawn) {
                        target.reportFullyDrawn.invoke()
                        target.markReported()
                    }
                }
            }

            4 -> {
                target as Activity
                // A finishing activity is left alone. From API 28 up, recreate() is used directly;
                // lower levels go through the reflective path below.
                if (!target.isFinishing) {
                    val sdkInt = Build.VERSION.SDK_INT
                    if (sdkInt >= 28) {
                        target.recreate()
                    } else {
                        // API 26 and 27 relaunch through the activity thread instead of recreate()
                        val needsRelaunch = sdkInt == 26 || sdkInt == 27
                        val relaunchMethod = RecreateReflection.relaunchMethod
                        var recreated = false
                        if ((!needsRelaunch || relaunchMethod != null) &&
                            (RecreateReflection.performStopMethod != null || RecreateReflection.performStopLegacyMethod != null)
                        ) {
                            try {
                                val token = RecreateReflection.tokenField.get(target)
                                // The activity thread is read only when a token was found, and
                                // both values must be non-null before anything is registered.
                                val activityThread = if (token != null) RecreateReflection.mainThreadField.get(target) else null
                                if (token != null && activityThread != null) {
                                    val application = target.application
                                    val callbacks = RecreateCallbacks(target)
                                    // The callbacks are registered before the recreate or relaunch
                                    // call, so they are already in place when that call runs.
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val handler = RecreateReflection.mainHandler
                                    // Queues a PairedTask with the callbacks and token before
                                    // recreating. The finally block queues a second PairedTask
                                    // with the application and callbacks, so that second post is
                                    // made even if the recreate call throws.
                                    handler.post(PairedTask(callbacks, token, 1))
                                    try {
                                        if (!needsRelaunch) {
                                            target.recreate()
                                        } else {
                                            // On API 26 and 27 the relaunch is invoked
                                            // reflectively with the token and the fixed positional
                                            // arguments shown, in place of recreate().
                                            relaunchMethod.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                                        }
                                    } finally {
                                        handler.post(PairedTask(application, callbacks, 2))
                                    }
                                    recreated = true
                                }
                            } catch (e: Throwable) {
                                // falls back to a plain recreate below
                            }
                        }
                        if (!recreated) {
                            target.recreate()
                        }
                    }
                }
            }

            5 -> {
                target as View
                val imm = target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Asks the input method service to show the keyboard for this view, with flags 0.
                imm.showSoftInput(target, 0)
            }

            6 -> {
                target as ArrayList<*>
                ViewVisibility.setVisibility(4, target)
            }

            7 -> {
                target as Fragment
                target.startPostponedEnterTransition()
            }

            8 -> {
                target as ProcessLifecycleOwner
                // ON_PAUSE is sent only when no resumed count remains. For example, with
                // resumedCount 0 and startedCount 1, only ON_PAUSE goes out and the stop waits for
                // a later run.
                if (target.resumedCount == 0) {
                    target.isPauseSent = true
                    target.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP is sent only once isPauseSent has been set by the pause step, so a stop never goes
                // out before its pause.
                if (target.startedCount == 0 && target.isPauseSent) {
                    target.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    target.isStopSent = true
                }
            }

            9 -> {
                target as SharedResource
                // Under the resource's lock, marks the resource inactive, clears its users and
                // closes the handle if one exists, so holders of the lock never see a
                // half-torn-down state.
                synchronized(target.lock) {
                    target.active = false
                    target.users.clear()
                    target.handle?.close()
                }
            }

            10 -> {
                target as JobHandle
                // Wraps the job in a DispatchTask with code 6 and submits it. The job's executor
                // must be a SerialTaskExecutor, or the cast fails.
                val task = DispatchTask(target, 6)
                (target.executor as SerialTaskExecutor).submit(task)
            }

            11 -> {
                ValueChecks.verify(target)
                throw NullPointerException()
            }

            12 -> {
                target as PlaybackEventCollector
                // One event time is read and used both for the event and for the EventTask, with
                // event id 1028 and task code 3. The listeners are released only after the event
                // has been sent.
                val eventTime = target.currentEventTime()
                target.sendEvent(eventTime, 1028, EventTask(eventTime, 3))
                target.listeners.release()
            }

            13 -> {
                target as SessionReservation
                // The released flag makes this branch run once. The session is released only if it
                // is present, but the reservation is removed from the manager's set either way.
                if (!target.released) {
                    target.session?.release(target.eventDispatcher)
                    target.manager.reservations.remove(target)
                    target.released = true
                }
            }

            14 -> {
                target as ManagedDrmSession
                target.release(null)
            }

            15 -> {
                target as CountdownTask
                synchronized(target.lock) {
                    // Each run takes one count under the lock. For example, remaining 1 becomes 0
                    // and completes; remaining 0 becomes -1 and fails with IllegalStateException;
                    // once finished, later runs change nothing.
                    if (!target.finished) {
                        val remaining = target.remaining - 1L
                        target.remaining = remaining
                        if (remaining <= 0L) {
                            if (remaining < 0L) {
                                target.fail(IllegalStateException())
                            } else {
                                target.complete()
                            }
                        }
                    }
                }
            }

            16 -> {
                target as CarouselLayoutManager
                target.refreshKeylines()
            }

            17 -> {
                target as DrawableHolder
                target.stateDrawable.jumpToCurrentState()
            }

            18 -> {
                target as PendingResult
                target.receiver?.deliver(target.first, target.second, true)
            }

            19 -> {
                target as SettleTracker
                // Clears posted first. If the drag helper is still settling, settleTo is called
                // again. Otherwise the state is set directly, but only when the behavior's state
                // equals 2.
                target.posted = false
                val dragHelper = (target.behavior as SideSheetBehavior<*>).dragHelper
                if (dragHelper != null && dragHelper.continueSettling(true)) {
                    target.settleTo(target.targetState)
                } else {
                    val behavior = target.behavior as SideSheetBehavior<*>
                    if (behavior.state == 2) {
                        behavior.setStateWithoutSettling(target.targetState)
                    }
                }
            }

            20 -> {
                target as ClearTextIconDelegate
                target.animateIcon(true)
            }

            21 -> {
                target as DropdownIconDelegate
                // The popup state is read once and used for both the icon's checked state and
                // popupDirty, so the two always agree.
                val popupShowing = target.textView.isPopupShowing
                target.setIconChecked(popupShowing)
                target.popupDirty = popupShowing
            }

            22 -> {
                target as TextInputLayout
                // Requests a new layout pass of the edit text; the !! throws NullPointerException
                // if the layout has no edit text.
                target.editText!!.requestLayout()
            }

            23 -> {
                target as RefreshTask
                target.finish(false)
            }

            24 -> {
                target as Function0<*>
                // Invokes any zero-argument function and discards its result.
                target.invoke()
            }

            25 -> {
                target as KeepAliveJobService
                val environment = ServiceLocator.instance
                // Scheduling happens only when a cached network exists, and it uses the
                // application context derived from the service rather than the service itself.
                val cachedUserNetwork = environment.networkStore().cachedNetwork()
                if (cachedUserNetwork != null) {
                    val context: Context = Contexts.appContext(target)
                    KeepAliveScheduler.schedule(context, cachedUserNetwork)
                }
            }

            26 -> {
                target as ResultCardFragment
                // rounds the card into a pill shape once it has been measured
                val cardHeight = ((target.binding?.cardBinding as CardBinding?)?.card as CardView?)?.height ?: 0
                if (cardHeight > 0) {
                    val card = (target.binding?.cardBinding as CardBinding?)?.card as CardView?
                    card?.radius = cardHeight / 2.0f
                }
            }

            27 -> {
                target as SlidingPanel
                val viewsWidth = target.containerWidth
                val panelWidth = target.panel.width
                val listViewWidth = target.listView.width

                // Worked example: containerWidth 1000, panel 400 and list 300 give a difference of
                // 100, a gap of 200 and a panel x of 1000 - 200 - 200 = 600. The list x is then 50
                // + 600 = 650, which centres the list within the panel. Both views animate at the
                // same time over 500 ms.
                val widthDifference = (panelWidth - listViewWidth).toFloat()
                val gap = viewsWidth / 5f
                val panelWidthToSet = viewsWidth - gap - (panelWidth / 2f)

                target.panel.animate().x(panelWidthToSet).setDuration(500L).start()
                target.listView.animate().x((widthDifference / 2f) + panelWidthToSet).setDuration(500L).start()
            }

            else -> {
                // Reached for every code outside 0 to 27.
                target as ShareImageTask

                val currentView = target.view
                val currentViewWidth = target.width
                val currentViewHeight = target.height
                val context = target.context
                var shareFile: File? = null
                // A zero width or height skips the capture, leaves shareFile null and so skips
                // sharing, but the views are still removed at the end.
                if (currentViewWidth != 0 && currentViewHeight != 0) {
                    val bitmap = Bitmap.createBitmap(currentViewWidth, currentViewHeight, Bitmap.Config.ARGB_8888)
                    val currentTheme = Canvas(bitmap)
                    // Fills the bitmap with white before drawing the view, since JPEG has no alpha
                    // channel and transparent areas would otherwise not come out white.
                    currentTheme.drawColor(Color.WHITE)
                    currentView.draw(currentTheme)
                    // A fixed name in the cache directory, so each share replaces the previous
                    // file's contents.
                    shareFile = File(context.cacheDir, "RaltaTia_SpeedTest.jpg")
                    try {
                        // use closes the wrapped stream even if compressing fails. The image is
                        // written as JPEG at quality 70.
                        OutputStreams.wrap(FileOutputStream(shareFile), shareFile).use {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, it)
                            it.flush()
                        }
                    } catch (ffe: FileNotFoundException) {
                        DiContainer.reportError(ffe, "NewShareImage")
                    } catch (io: IOException) {
                        DiContainer.reportError(io, "NewShareImage")
                    }
                }

                if (shareFile != null && shareFile.exists()) {
                    val pathStrategy = PathStrategy.of(context, "meteor.test.and.grade.internet.connection.speed")
                    // If the canonical path can't be resolved, an IllegalArgumentException leaves
                    // run() before the views are removed.
                    val canonicalPath = try {
                        shareFile.canonicalPath
                    } catch (e: IOException) {
                        throw IllegalArgumentException("Failed to resolve canonical path for $shareFile")
                    }
                    // picks the longest configured root that contains the file
                    var root: Map.Entry<*, *>? = null
                    // For example, with roots a = /r/c and b = /r/c/i, the file /r/c/i/x.jpg
                    // matches both roots and b wins because its path is longer.
                    for (entry in (pathStrategy.roots as Map<*, *>).entries) {
                        val path = (entry.value as File).path
                        if (canonicalPath.startsWith(path) &&
                            (root == null || path.length > (root.value as File).path.length)
                        ) {
                            root = entry
                        }
                    }
                    if (root == null) {
                        // No matching root also throws out of run(), skipping the share and the
                        // view removal.
                        throw IllegalArgumentException(Strings.concat("Failed to find configured root that contains ", canonicalPath))
                    }
                    val rootPath = (root.value as File).path
                    // Strips the root and, when the root lacks a trailing slash, the separator
                    // too. For example, root /r/c and path /r/c/i/x.jpg give i/x.jpg.
                    val relativePath = if (rootPath.endsWith("/")) {
                        canonicalPath.substring(rootPath.length)
                    } else {
                        canonicalPath.substring(rootPath.length + 1)
                    }
                    // The root key is fully encoded; the relative path keeps its slashes as path
                    // separators.
                    val encodedPath = Uri.encode(root.key as String) + "/" + Uri.encode(relativePath, "/")
                    val uri = Uri.Builder().scheme("content").authority(pathStrategy.authority).encodedPath(encodedPath).build()

                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.text_share))
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.subject_share))
                    // Assigning flags replaces any earlier flags and grants read access to the
                    // content URI.
                    shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    shareIntent.setDataAndType(uri, "image/*")
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    // The chooser starts only if some activity can handle the send; otherwise
                    // nothing is shown.
                    if (shareIntent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_chooser_title)))
                    }
                }

                // Clears the captured view group whether or not a share took place. A failed cast
                // or removal is reported rather than thrown.
                try {
                    (currentView as ViewGroup).removeAllViews()
                } catch (e: Exception) {
                    DiContainer.reportError(e, "NewShareImage")
                }
            }
        }
    }
}

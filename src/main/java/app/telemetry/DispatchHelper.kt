/*
 * Routes many unrelated callbacks and helpers through one object. Each constructor stores a target
 * and a numeric kind, and each method casts the target to the type it needs. The protobuf write
 * methods work against a ProtoOutput that points back at this helper, so nested group and message
 * schemas write through the same helper. The consent methods keep an EnumMap whose string form
 * from toString is read back by fromConsentString. Other instances release a one-shot latch from
 * task callbacks, forward UDP client events and results, adjust navigation insets, and finish
 * swipe dismissal; the companion holds zip, dependency and filter helpers.
 */
package app.telemetry

import errors.SharedHelpers

import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.PlatformUtils

import throughput.ThroughputController

import com.google.android.gms.internal.measurement.ProtoOutput
import com.google.android.gms.internal.measurement.ProtoInternal
import com.google.android.gms.internal.measurement.ProtoMessage
import com.google.android.gms.internal.measurement.SizedProtoMessage
import com.google.android.gms.internal.measurement.MeasurementLogLevel
import com.google.android.gms.internal.measurement.ProtoBytes
import com.google.android.gms.internal.measurement.ProtoSchema
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.button.MaterialButtonToggleGroup

import navigation.InsetsContainer
import navigation.NavigationView

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringWriter
import java.io.Writer
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Collections
import java.util.EnumMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Locale
import java.util.Objects
import java.util.WeakHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeoutException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

import kotlin.text.Charsets

import measurement.ConsentLogger
import measurement.ResultListener
import measurement.EventLogger
import measurement.ConsentType
import measurement.AnalyticsService
import measurement.ConsentStatus

import views.WindowInsetsWrapper
import views.InsetsRequester
import views.LayoutDirectionHelper
import views.InsetsListener
import views.ViewHelper

import graphics.InsetValues

import accessibility.ViewCommand

import settings.UncaughtContext

import crashes.TaskUtils
import crashes.CrashController
import crashes.CrashHandlingCallable

import crash.CrashListener

import tasks.TaskCallback
import tasks.FailureCallback
import tasks.CancelCallback

import events.CallbackListener

import connector.EventConnectorImpl

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import app.logging.AppLogger
import app.util.AndroidUtils
import tracing.Tracer
import transientbar.TransientBar
import udp.UdpClient
import udp.UdpPacket
import udp.UdpListener
import mappers.JobResultDataMapper
import database.DatabaseTable
import app.jobs.JobIdFactory
import app.config3.JsonTreeBuilder
import tasks.Task
import app.job.Job
import encoding.EncoderConfig
import encoding.JsonObjectWriter
import config.ConfigSnapshot
import config.ParameterHandler
import rollouts.RolloutEntry
import rollouts.RolloutEntryBuilder
import rollouts.RolloutsSnapshot
import configerrors.ConfigClientException
import io.sentry.instrumentation.file.SentryFileOutputStream
import filters.FilterRule
import dependencies.PlayerType

/**
 * Holds one target and a numeric kind set by the constructor, and every method casts target to the
 * type it needs, so calling a method meant for another target throws ClassCastException. For
 * example, the write*Field methods need the ProtoOutput constructor.
 */
class DispatchHelper : DelegateCreatedListener, ResultListener, TaskCallback, FailureCallback, CancelCallback,
    ViewCommand, CallbackListener, InsetsListener, CrashListener, UdpListener {

    /**
     * Tags kind 22; zipLogFile needs this constructor because it reads filesDir from the
     * Application.
     */
    constructor(context: Application) {
        this.kind = 22
        this.target = context
    }

    constructor(exoPlayerVersionChecker: PlatformUtils) {
        this.kind = 21
        this.target = exoPlayerVersionChecker
    }

    constructor(jobResultDataMapper: JobResultDataMapper) {
        this.kind = 25
        this.target = jobResultDataMapper
    }

    constructor(databaseTable: DatabaseTable) {
        this.kind = 26
        this.target = databaseTable
    }

    /**
     * General form used when no typed constructor fits; the caller picks the kind, and nothing
     * checks that target matches the methods that kind is expected to call.
     */
    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(locale: Locale) {
        this.kind = 27
        this.target = locale
    }

    constructor(dependencyFactory: JobIdFactory) {
        this.kind = 28
        this.target = dependencyFactory
    }

    constructor(binderRegistry: JsonTreeBuilder) {
        this.kind = 29
        this.target = binderRegistry
    }

    /**
     * Set once by each constructor; only toString and getCachedSize read it, and every other
     * method relies on the target's type alone.
     */
    var kind: Int

    /**
     * Never reassigned, so an instance serves one target for its whole life.
     */
    @JvmField val target: Any

    /**
     * The argument is ignored; the latch starts at a count of one, so the first of onSuccess,
     * onFailure or onCanceled releases any waiter and later calls have no further effect.
     */
    constructor(ignored: Int) {
        this.kind = 6
        target = CountDownLatch(1)
    }

    /**
     * Tags kind 1 and fails fast on a null output. It also stores this helper in output.fieldWriter, so
     * output and helper refer to each other and writer calls can be routed back here.
     */
    constructor(output: ProtoOutput?) {
        this.kind = 1
        val charset: Charset = ProtoInternal.UTF_8
        if (output == null)
            throw NullPointerException("output")
        target = output
        // Set last, after the null check, so a rejected output is never left pointing at an
        // unfinished helper.
        output.fieldWriter = this
    }

    /**
     * Starts with no entries; toString then reports every consent type as UNSET.
     */
    constructor() {
        this.kind = 3
        target = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
    }

    constructor(map: EnumMap<ConsentType, ConsentStatus>) {
        this.kind = 3
        // The given map is copied into a fresh EnumMap, so later changes to the caller's map do
        // not reach this helper, and the reverse holds too.
        target = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)
        (target as EnumMap<ConsentType, ConsentStatus>).putAll(map)
    }

    /**
     * Delegates to the general constructor with kind 8; perform expects a SwipeDismissBehavior
     * target, which this constructor does not supply.
     */
    constructor(group: MaterialButtonToggleGroup) : this(group, 8)

    /**
     * Returns false as soon as one job needs a class that cannot be loaded. A task with no jobs
     * returns true. Each job must be a Job, or the cast throws.
     */
    fun allJobsAvailable(task: Task): Boolean {
        for (job in task.jobs) {
            val type = (job as Job).jobName
            // Only the name VIDEO carries a requirement, the EXOPLAYER player type; any other name
            // adds nothing to check.
            val deps = when (type) {
                "VIDEO" -> listOf(PlayerType.EXOPLAYER)
                else -> emptyList()
            }
            for (dep in deps) {
                if (!isDependencyAvailable(dep)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * For any kind but 1 the target must be ProtoBytes, whose size is returned.
     */
    fun getCachedSize(): Int {
        return when (kind) {
            1 -> { 1 }
            else -> (target as ProtoBytes).size()
        }
    }

    /**
     * Returns the locale's country only when it is two single-byte characters that are letters.
     * For example, a country of "US" is 2 UTF-8 bytes and passes; a three-digit region code fails
     * the letter test and gives null.
     */
    fun getCountryCode(): String? {
        val name = (target as Locale).country
        // The byte length, not the character count, is tested, so two multi-byte characters, which
        // make 4 or more bytes, are rejected before the regex runs.
        if (name.toByteArray(Charsets.UTF_8).size == 2 && isAlphaUpperCase(name))
            return name
        return null
    }

    /**
     * Blocks the crashing thread until the crash task finishes or times out, so the report is
     * handled before the thread goes on to die.
     */
    override fun handleUncaughtException(settings: UncaughtContext, thread: Thread, error: Throwable) {
        val controller = target as CrashController
        // Locking on the controller keeps two threads that crash together from handling their
        // reports at the same time.
        synchronized(controller) {
            error.toString()
            thread.getName()
            Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
            val currentTimeMillis = System.currentTimeMillis()
            // The timestamp is taken before submitting, so the report carries the time of the
            // crash rather than the time the worker ran.
            val pendingTask = controller.backgroundWorker.submitTask(
                CrashHandlingCallable(controller, currentTimeMillis, error, thread, settings)
            )
            // Every failure is logged, never rethrown, so a second exception is not raised from
            // inside the uncaught handler.
            try {
                TaskUtils.await(pendingTask)
            } catch (timeout: TimeoutException) {
                AppLogger.error("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                AppLogger.error("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    @Throws(IOException::class)
    fun zipLogFile(mlvisFile: File): File {
        // Both archives live in the logs folder under the app's filesDir; the path ends with a
        // slash, so the file names are appended directly.
        val logsDir = (target as Application).filesDir.absolutePath + "/logs/"
        val file = File(SharedHelpers.concat(logsDir, "mlvis.zip"))
        // First call: the archive holds only the given file, as one entry named after it.
        if (!file.exists()) {
            // Both streams are closed however the copy ends.
            AndroidUtils.openFileStream(FileInputStream(mlvisFile), mlvisFile).use { inputStream ->
                ZipOutputStream(SentryFileOutputStream.Factory.create(FileOutputStream(file), file)).use { zipOutputStream ->
                    copyToZip(zipOutputStream, mlvisFile, inputStream)
                }
            }
        } else {
            // Rebuild the archive without the old copy of the file, then append the new one
            val temp = File(SharedHelpers.concat(logsDir, "temp-mlvis.zip"))
            // Clearing a leftover temp file from an earlier run lets the rename below succeed.
            if (temp.exists()) {
                temp.delete()
            }
            // After this rename the archive path is free, so the output stream below creates a new
            // archive in its place.
            file.renameTo(temp)
            // A 1024-byte buffer, 2 to the power 10, reused for every entry that is copied.
            val byteArray = ByteArray(Math.pow(2.0, 10.0).toInt())
            // The streams are closed, and the temp copy deleted, however the rebuild ends.
            try {
                ZipInputStream(AndroidUtils.openFileStream(FileInputStream(temp), temp)).use { zipInputStream ->
                    ZipOutputStream(SentryFileOutputStream.Factory.create(FileOutputStream(file), file)).use { zipOutputStream ->
                        var zipEntry: ZipEntry? = zipInputStream.nextEntry
                        while (zipEntry != null) {
                            val entryName = zipEntry.getName()
                            // Entries with the same name as the new file are dropped here; the
                            // fresh copy is appended after the loop, so each name appears once.
                            val entryNotDeleted = mlvisFile.name != entryName
                            // Entries reporting a compressed size of exactly 0 are skipped; other
                            // sizes are copied.
                            if (zipEntry.compressedSize != 0L && entryNotDeleted) {
                                zipOutputStream.putNextEntry(ZipEntry(entryName))
                                // ZipInputStream reads stop at the end of the current entry, so
                                // this loop copies one entry at a time.
                                while (true) {
                                    val read = zipInputStream.read(byteArray)
                                    if (read <= 0) {
                                        break
                                    } else {
                                        zipOutputStream.write(byteArray, 0, read)
                                    }
                                }
                                zipOutputStream.closeEntry()
                            }
                            // A failure to read the next header ends the loop as if the archive
                            // were finished, and the entries copied so far are kept.
                            zipEntry = try {
                                zipInputStream.nextEntry
                            } catch (e: Exception) {
                                null
                            }
                        }
                        // The new file is written last, after all the old entries that are kept.
                        AndroidUtils.openFileStream(FileInputStream(mlvisFile), mlvisFile).use { mlvisInput ->
                            copyToZip(zipOutputStream, mlvisFile, mlvisInput)
                        }
                    }
                }
            } finally {
                temp.delete()
            }
        }
        return file
    }

    /**
     * An IOException from writing is swallowed, and whatever text was written before it is
     * returned.
     */
    fun serialize(value: Any?): String {
        val writer = StringWriter()
        try {
            writeObject(value, writer)
        } catch (e: IOException) {
        }
        return writer.toString()
    }

    @Throws(IOException::class)
    fun writeObject(value: Any?, writer: Writer) {
        // The target must be an EncoderConfig, whose encoders and null setting are all passed to
        // the writer.
        val config = target as EncoderConfig
        val encoder = JsonObjectWriter(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls)
        // finish must follow add so the writer completes the JSON it has started; the flush then
        // pushes any buffered text into the Writer.
        encoder.add(value)
        encoder.finish()
        encoder.output.flush()
    }

    @Throws(ConfigClientException::class)
    fun buildRolloutsState(snapshot: ConfigSnapshot): RolloutsSnapshot {
        // Each element of rolloutMetadata becomes one entry, and every entry shares the snapshot's
        // templateVersion.
        val rolloutMetadata = snapshot.rolloutMetadata
        val templateVersion = snapshot.templateVersion
        val entries = HashSet<Any?>()
        var index = 0
        // The index only advances after an entry is built; any JSONException leaves the loop by
        // throwing, so a single bad element fails the whole call.
        while (index < rolloutMetadata.length()) {
            try {
                val rolloutJson = rolloutMetadata.getJSONObject(index)
                val rolloutId = rolloutJson.getString("rolloutId")
                val affectedKeys = rolloutJson.getJSONArray("affectedParameterKeys")
                // Extra keys are only logged; the warning text states that only the first key is
                // used.
                if (affectedKeys.length() > 1) {
                    AppLogger.warn(
                        "FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys.Only the first key will be included in RolloutsState. rolloutId: %s, affectedParameterKeys: %s",
                            rolloutId, affectedKeys
                        )
                    )
                }
                // Reads the first key, or a blank key when affectedParameterKeys has no items.
                val parameterKey = affectedKeys.optString(0, "")
                val handler = target as ParameterHandler
                val activeCache = handler.activeCache
                // Active value first, then the default, else empty
                var parameterValue = ParameterHandler.readString(activeCache, parameterKey)
                // Listeners are told about the key only when the value comes from the active
                // cache, not when it comes from defaults.
                if (parameterValue != null) {
                    handler.notifyListeners(ParameterHandler.readConfig(activeCache), parameterKey)
                } else {
                    parameterValue = ParameterHandler.readString(handler.defaultsCache, parameterKey)
                    // With no active or default value, the missing key is logged as a String
                    // lookup and a blank value is used, so the entry is still built.
                    if (parameterValue == null) {
                        ParameterHandler.logMissingValue(parameterKey, "String")
                        parameterValue = ""
                    }
                }
                val typeId = RolloutEntry.typeId
                val builder = RolloutEntryBuilder()
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                builder.rolloutId = rolloutId
                val variantId = rolloutJson.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                builder.variantId = variantId
                if (parameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                builder.parameterKey = parameterKey
                builder.parameterValue = parameterValue
                builder.templateVersion = templateVersion
                // Sets bit 1 in setFlags, alongside the values filled in above.
                builder.setFlags = builder.setFlags or 1
                entries.add(builder.build())
                index++
            } catch (e: JSONException) {
                throw ConfigClientException("Exception parsing rollouts metadata to create RolloutsState.", e)
            }
        }
        // Entries are kept in a HashSet, so their order does not follow rolloutMetadata.
        return RolloutsSnapshot(entries)
    }

    override fun toString(): String {
        // Only kind 3 has a custom form; every other kind uses the default object string.
        when (kind) {
            3 -> {
                // Format: a leading '1', then one status code for each ConsentType in declaration
                // order. fromConsentString reads back this exact layout, so the two must change
                // together.
                val sb = StringBuilder("1")
                for (type in ConsentType.values()) {
                    var status = (target as EnumMap<ConsentType, ConsentStatus>).get(type)
                    // Types with no stored status are written as UNSET, so the string always has
                    // one code for each type.
                    if (status == null)
                        status = ConsentStatus.UNSET
                    sb.append(ConsentStatus.toCode(status))
                }
                return sb.toString()
            }
            else -> return super.toString()
        }
    }

    // Maps the numeric consent source to the stored status
    fun setStatusFromSource(type: ConsentType, source: Int) {
        // Unlisted sources store UNSET. Both -20 and 0 map to API, so the source cannot be told
        // apart once stored.
        val status = when (source) {
            -30 -> ConsentStatus.TCF
            -20 -> ConsentStatus.API
            -10 -> ConsentStatus.MANIFEST
            0 -> ConsentStatus.API
            30 -> ConsentStatus.INITIALIZATION
            else -> ConsentStatus.UNSET
        }
        (target as EnumMap<ConsentType, ConsentStatus>).put(type, status)
    }

    /**
     * Overwrites any earlier status for the type; the target must be the consent EnumMap of kind
     * 3.
     */
    fun setStatus(type: ConsentType, status: ConsentStatus) {
        (target as EnumMap<ConsentType, ConsentStatus>).put(type, status)
    }

    /**
     * The level chooses the logger; for ERROR and WARN the service flag wins over primary, and
     * only a non-primary, non-service call uses the secondary logger.
     */
    fun logAtLevel(level: MeasurementLogLevel, message: String, args: List<*>, service: Boolean, primary: Boolean) {
        // Levels other than DEBUG, ERROR, WARN and VERBOSE fall through to the info logger.
        val logger: ConsentLogger = when (level) {
            MeasurementLogLevel.DEBUG -> (target as AnalyticsService).logger().debug
            MeasurementLogLevel.ERROR -> {
                if (service) {
                    (target as AnalyticsService).logger().serviceError
                } else if (!primary) {
                    (target as AnalyticsService).logger().secondaryError
                } else {
                    (target as AnalyticsService).logger().error
                }
            }
            MeasurementLogLevel.WARN -> {
                if (service) {
                    (target as AnalyticsService).logger().serviceWarning
                } else if (!primary) {
                    (target as AnalyticsService).logger().secondaryWarning
                } else {
                    (target as AnalyticsService).logger().warning
                }
            }
            MeasurementLogLevel.VERBOSE -> (target as AnalyticsService).logger().verbose
            else -> (target as AnalyticsService).logger().info
        }
        // Only one to three args are passed on; an empty list or more than three logs the message
        // alone, and the args are dropped.
        when (args.size) {
            1 -> logger.logWithArg(args[0], message)
            2 -> logger.logWithArgs(args[0], args[1], message)
            // The three-argument call takes the message first, unlike the one- and two-argument
            // calls, which take it last.
            3 -> logger.logWithThreeArgs(message, args[0], args[1], args[2])
            else -> logger.logMessage(message)
        }
    }

    /**
     * The delegate must be stored before the queued operations run, because they work against it.
     */
    override fun onDelegateCreated(delegate: LifecycleDelegate) {
        LifecycleHelper.setDelegate(target as LifecycleHelper, delegate)
        // Operations run in the order they were queued, then the list is cleared; the cast throws
        // if the list is not a LinkedList.
        for (operation in LifecycleHelper.pendingOperations(target as LifecycleHelper) as LinkedList<PendingOperation>) {
            LifecycleHelper.delegate(target as LifecycleHelper)
            operation.run()
        }
        LifecycleHelper.pendingOperations(target as LifecycleHelper).clear()
        // Saved state is dropped once the pending work has run against the new delegate.
        LifecycleHelper.setSavedState(target as LifecycleHelper, null)
    }

    /**
     * A view that is already detached is left as it is, but the dismiss event with argument 0 is
     * still sent.
     */
    fun hideView(view: View) {
        if (view.parent != null) {
            view.visibility = View.GONE
        }
        (target as TransientBar).dispatchDismiss(0)
    }

    /**
     * onSuccess, onFailure and onCanceled all count down the same latch, so a waiter resumes
     * however the task ends.
     */
    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    /**
     * The event is sent only when a channel exists and is still open; otherwise the close is
     * ignored.
     */
    override fun onSocketClosed() {
        val udp = target as UdpClient
        if (udp.channel != null && (target as UdpClient).channel.isOpen()) {
            (target as UdpClient).events.send("SOCKET_CLOSED", null)
        }
    }

    /**
     * Errors are passed to the events sink through sendError rather than as a named event.
     */
    override fun onError(e: Exception) {
        e.toString()
        (target as UdpClient).events.sendError(e)
    }

    override fun onTimeout() {
        (target as UdpClient).events.send("TIMEOUT_REACHED", null)
    }

    override fun startReceiving() {
        (target as UdpClient).events.send("START_RECEIVING_THREAD", null)
    }

    /**
     * Progress is recorded only for a non-null packet while the controller is running, and
     * reported only when a reporter is set.
     */
    override fun onPingProgress(packet: UdpPacket?) {
        StringBuilder("onPingProgress() with payload: ").append(packet)
        val manager = (target as UdpClient).throughputManager
        if (packet != null) {
            val controller = manager.controller
            if (controller.running) {
                val record = ThroughputController.createRecord(controller, false, packet)
                val reporter = controller.reporter
                if (reporter != null) {
                    reporter.reportProgress(controller.jobConfig, record)
                }
            }
        }
    }

    /**
     * Writes each packet's value into the flat results array, then counts down the client's latch
     * so a waiter reads only after every write.
     */
    override fun storeResults(list: ArrayList<UdpPacket>) {
        list.size
        list.toString()
        Tracer.trace()
        // Reverses the caller's list in place. When two packets share a cell, the one that came
        // first in the original list is written last and wins.
        Collections.reverse(list)
        for (packet in list) {
            val column = packet.column
            val udpClient = target as UdpClient
            // Row-major index: with rowLength 4, a packet at row 2, column 1 lands at 4 * 2 + 1 =
            // 9.
            val index = udpClient.config.rowLength * packet.row + column
            udpClient.results[index] = packet.value
        }
        (target as UdpClient).latch.countDown()
    }

    /**
     * Passes every argument straight to the EventLogger, in the same order.
     */
    override fun logEvent(url: String, code: Int, error: Throwable?, response: ByteArray?, headers: Map<*, *>?) {
        (target as EventLogger).handleResponse(url, code, error, response, headers)
    }

    /**
     * Logs the bundle under origin "clx" with event name "_ae".
     */
    override fun logAnalyticsEvent(bundle: Bundle) {
        (target as EventConnectorImpl).logEvent("clx", "_ae", bundle)
    }

    /**
     * The target must be both an InsetsContainer and a NavigationView; the casts throw otherwise.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsWrapper): WindowInsetsWrapper {
        val insetsContainer = target as InsetsContainer
        // The rect is created on first use and then reused, and it is refilled with the new insets
        // each time.
        if (insetsContainer.insetRect == null) {
            insetsContainer.insetRect = Rect()
        }
        (target as InsetsContainer).insetRect.set(insets.left(), insets.top(), insets.right(), insets.bottom())
        val presenter = (target as NavigationView).presenter
        val top = insets.top()
        // The menu's top padding is recomputed only when the top inset has changed.
        if (presenter.topInset != top) {
            presenter.topInset = top
            // A header with children, or a menu not behind the status bar, gets 0 top padding;
            // otherwise it gets the inset. For example, with no header children, behind the status
            // bar and a top inset of 24, the padding is 24.
            val newTop = if (presenter.headerLayout.childCount > 0 || !presenter.behindStatusBar) 0 else presenter.topInset
            val menuView = presenter.menuView
            menuView.setPadding(0, newTop, 0, menuView.paddingBottom)
        }
        val menuView = presenter.menuView
        // The bottom inset always becomes the menu's bottom padding, whether or not the top inset
        // changed.
        menuView.setPadding(0, menuView.paddingTop, 0, insets.bottom())
        // The header gets the insets before they are consumed below.
        ViewHelper.dispatchApplyWindowInsets(presenter.headerLayout, insets)
        val impl = insets.impl
        (target as InsetsContainer).setWillNotDraw(impl.systemInsets().equals(InsetValues.EMPTY) || (target as InsetsContainer).insetDrawable == null)
        // Drawing is skipped when there are no system insets or no inset drawable; applying insets
        // again is then requested.
        InsetsRequester.requestApplyInsets(target as InsetsContainer)
        // System insets are consumed, so views further along the dispatch do not apply them again.
        return impl.consumeSystemInsets()
    }

    /**
     * Writes the tag and then the value, in that order, as every write method here does.
     */
    fun writeBoolField(fieldNumber: Int, value: Boolean) {
        val output = target as ProtoOutput
        // The second argument of writeTag is the wire type: 0 varint, 1 64-bit, 2 length-delimited, 3 and
        // 4 group start and end, 5 32-bit. This matches the protobuf encoding.
        output.writeTag(fieldNumber, 0)
        // A single byte of 0 or 1 is a complete one-byte varint.
        output.writeByte((if (value) 1 else 0).toByte())
    }

    /**
     * Wire type 2; writeBytes is expected to supply the length before the data.
     */
    fun writeBytesField(fieldNumber: Int, value: ProtoBytes) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 2)
        output.writeBytes(value)
    }

    fun writeDouble(fieldNumber: Int, value: Double) {
        val output = target as ProtoOutput
        // Raw bits keep NaN payloads and the sign of -0.0 as they are, in 8 fixed bytes.
        val doubleToRawLongBits = java.lang.Double.doubleToRawLongBits(value)
        output.writeTag(fieldNumber, 1)
        output.writeFixed64(doubleToRawLongBits)
    }

    fun writeFixed64Field(fieldNumber: Int, value: Long) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 1)
        output.writeFixed64(value)
    }

    fun writeFloat(value: Float, fieldNumber: Int) {
        val output = target as ProtoOutput
        // Raw float bits are written as 4 fixed bytes under wire type 5.
        val floatToRawIntBits = java.lang.Float.floatToRawIntBits(value)
        output.writeTag(fieldNumber, 5)
        output.writeFixed32(floatToRawIntBits)
    }

    /**
     * The group body has no length prefix; start tag 3 and end tag 4 with the same field number
     * bracket it.
     */
    fun writeGroupField(fieldNumber: Int, schema: ProtoSchema, message: Any?) {
        val output = target as ProtoOutput
        val groupMessage = message as ProtoMessage
        output.writeTag(fieldNumber, 3)
        // Nested fields are written through output.fieldWriter, which the ProtoOutput constructor
        // set, so they go to the same output.
        schema.writeTo(groupMessage, output.fieldWriter)
        output.writeTag(fieldNumber, 4)
    }

    fun writeFixed32Field(fieldNumber: Int, value: Int) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 5)
        output.writeFixed32(value)
    }

    /**
     * The value is handed to writeInt32 after a varint tag.
     */
    fun writeInt32Field(fieldNumber: Int, value: Int) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 0)
        output.writeInt32(value)
    }

    /**
     * The value is handed to writeUInt32 after a varint tag.
     */
    fun writeInt32Raw(fieldNumber: Int, value: Int) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 0)
        output.writeUInt32(value)
    }

    /**
     * The value is handed to writeUInt64 after a varint tag.
     */
    fun writeInt64Field(fieldNumber: Int, value: Long) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 0)
        output.writeUInt64(value)
    }

    fun writeInt64Raw(fieldNumber: Int, value: Long) {
        val output = target as ProtoOutput
        // Uses wire type 1 and writeFixed64, the same as writeFixed64Field, so the value takes 8 bytes.
        output.writeTag(fieldNumber, 1)
        output.writeFixed64(value)
    }

    /**
     * The cast throws unless message is a ProtoMessage that is also a SizedProtoMessage.
     */
    fun writeMessageField(fieldNumber: Int, schema: ProtoSchema, message: Any?) {
        val output = target as ProtoOutput
        val fieldMessage = message as ProtoMessage
        output.writeTag(fieldNumber, 2)
        // The length prefix is computed from the schema and written before the body. It must match
        // the bytes writeTo then writes.
        output.writeUInt32((fieldMessage as SizedProtoMessage).serializedSize(schema))
        // The body goes through the same fieldWriter as the group case, right after its length.
        schema.writeTo(fieldMessage, output.fieldWriter)
    }

    fun writeSFixed32Field(fieldNumber: Int, value: Int) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 5)
        output.writeFixed32(value)
    }

    /**
     * Zigzag encoding keeps small negative numbers short: 0 gives 0, -1 gives (-1) xor (-2) = 1, 1
     * gives 2, and -2 gives (-1) xor (-4) = 3.
     */
    fun writeSInt32Field(fieldNumber: Int, value: Int) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 0)
        // The arithmetic shift by 31 fills the value with its sign bit, so the xor flips all bits
        // only for negative values.
        output.writeUInt32(value shr 31 xor (value shl 1))
    }

    /**
     * The same zigzag as the 32-bit form, with a shift of 63; -3 encodes to 5.
     */
    fun writeSInt64Field(fieldNumber: Int, value: Long) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 0)
        // The encoded value is written as an unsigned varint.
        output.writeUInt64(value shr 63 xor (value shl 1))
    }

    /**
     * The value is handed to writeInt32 after a varint tag.
     */
    fun writeUInt32Field(fieldNumber: Int, value: Int) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 0)
        output.writeInt32(value)
    }

    /**
     * The value is handed to writeUInt64 after a varint tag.
     */
    fun writeUInt64Field(fieldNumber: Int, value: Long) {
        val output = target as ProtoOutput
        output.writeTag(fieldNumber, 0)
        output.writeUInt64(value)
    }

    /**
     * Returns false, and leaves the view alone, when the behavior says it cannot be
     * swipe-dismissed.
     */
    override fun perform(view: View): Boolean {
        var rtl = false
        if ((target as SwipeDismissBehavior<*>).canSwipeDismissView(view)) {
            val viewMap: WeakHashMap<*, *> = ViewHelper.viewMap
            rtl = LayoutDirectionHelper.layoutDirection(view) == View.LAYOUT_DIRECTION_RTL
            // Reads the private swipeDirection field by reflection, because the behavior gives no
            // getter for it.
            val swipeDirection = SwipeDismissBehavior::class.java.getDeclaredField("swipeDirection").apply { isAccessible = true }.getInt(target)
            // Moves the view a full width to one side: for example, with swipeDirection 1,
            // left-to-right layout and a width of 300, the offset is -300; with swipeDirection 0
            // it is -300 only in a right-to-left layout.
            ViewHelper.offsetLeftAndRight(view,
                if ((swipeDirection == 0 && rtl) || (swipeDirection == 1 && !rtl)) -view.width else view.width
            )
            view.alpha = 0.0f
            // The behavior's listener is used only if it is a DispatchHelper; a null listener
            // skips the hide step, and the view is only moved and faded.
            val overlayView = (target as SwipeDismissBehavior<*>).listener as DispatchHelper?
            overlayView?.hideView(view)
            // true means the command was handled.
            return true
        }
        return false
    }

    companion object {

        /**
         * Adds one entry named after the file and copies the stream into it, 1024 bytes at a time;
         * the caller closes both streams.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun copyToZip(zipOutputStream: ZipOutputStream, file: File, inputStream: FileInputStream) {
            val byteArray = ByteArray(Math.pow(2.0, 10.0).toInt())
            zipOutputStream.apply {
                putNextEntry(ZipEntry(file.name))
                while (true) {
                    val read = inputStream.read(byteArray)
                    // A read of 0 or -1 ends the copy, and the entry is closed before returning.
                    if (read > 0) {
                        write(byteArray, 0, read)
                    } else {
                        closeEntry()
                        break
                    }
                }
            }
        }

        /**
         * Parses the toString format; any string that does not fit gives a helper with no stored
         * statuses.
         */
        @JvmStatic
        fun fromConsentString(consentCode: String): DispatchHelper {
            val consents = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)

            // The string must start with '1' and have at least one more character than there are
            // types; any extra characters are ignored.
            if (consentCode.length > ConsentType.values().size && consentCode[0] == '1') {
                var i = 1
                for (type in ConsentType.values()) {
                    // Characters are read in ConsentType declaration order, starting just after
                    // the leading '1'.
                    consents[type] = ConsentStatus.fromCode(consentCode[i])
                    i++
                }
                return DispatchHelper(consents)
            }
            return DispatchHelper()
        }

        /**
         * Both a missing class and a class that fails to link count as unavailable; other errors
         * are not caught.
         */
        @JvmStatic
        fun isDependencyAvailable(dep: PlayerType): Boolean {
            return try {
                // Class.forName also runs the class's static initializer the first time it is
                // loaded.
                Class.forName(dep.className)
                true
            } catch (e: ClassNotFoundException) {
                dep.className
                false
            } catch (e: NoClassDefFoundError) {
                dep.className
                false
            }
        }

        /**
         * Uppercases before matching, so case is not checked, and any run of ASCII letters passes.
         */
        @JvmStatic
        fun isAlphaUpperCase(string: String): Boolean {
            return "[A-Z]*".toRegex().matches(string.uppercase(Locale.getDefault()))
        }

        /**
         * A null object never matches, and unknown operators return false.
         */
        @JvmStatic
        fun matchesFilter(rule: FilterRule, obj: Any?): Boolean {
            if (obj == null) return false
            val filterValue = rule.value
            // Both sides are compared through toString, so a null rule value compares as the text
            // "null".
            when (rule.operator) {
                "in", "contained" -> {
                    // A substring test: "abcdef" with value "cd" matches.
                    return obj.toString().contains(filterValue.toString())
                }

                "=" -> return obj.toString() == filterValue.toString()

                "!=" -> return obj.toString() != filterValue.toString()

                ">", "<" -> {
                    // Compare as integers when both sides parse as Int, otherwise as floats
                    val intValue: Int?
                    val floatValue: Float?
                    // An integer is kept as a float too, for a decimal on the other side.
                    if (obj.toString().toIntOrNull() != null) {
                        // Numbers are kept in both forms, so a mixed comparison such as 10 against
                        // 9.5 can fall back to floats.
                        intValue = obj.toString().toIntOrNull()
                        floatValue = obj.toString().toFloatOrNull()
                    } else {
                        if (obj.toString().toFloatOrNull() == null) {
                            obj.toString()
                            return false
                        }
                        floatValue = obj.toString().toFloatOrNull()
                        intValue = null
                    }

                    // A rule value that is not numeric leaves both forms null, and the comparison
                    // below then returns false.
                    val intFilter: Int?
                    val floatFilter: Float?
                    if (filterValue?.toString()?.toIntOrNull() != null) {
                        intFilter = filterValue.toString().toIntOrNull()
                        floatFilter = filterValue.toString().toFloatOrNull()
                    } else if (filterValue?.toString()?.toFloatOrNull() != null) {
                        floatFilter = filterValue.toString().toFloatOrNull()
                        intFilter = null
                    } else {
                        Objects.toString(filterValue)
                        intFilter = null
                        floatFilter = null
                    }

                    // Integer comparison is used only when both sides parse as Int: "10" > "9" is
                    // true, though as text it would be false.
                    var result = false
                    if (intValue != null && intFilter != null) {
                        if (rule.operator == ">") {
                            if (intValue > intFilter) result = true
                        } else {
                            if (rule.operator != "<") return false
                            if (intValue < intFilter) result = true
                        }
                    } else {
                        // Mixed case: object "10" against value "9.5" with ">" compares 10.0 with
                        // 9.5 and returns true.
                        if (floatValue == null || floatFilter == null) {
                            Objects.toString(filterValue)
                            obj.toString()
                            return false
                        }
                        if (rule.operator == ">") {
                            if (floatValue > floatFilter) result = true
                        } else {
                            if (rule.operator != "<") return false
                            if (floatValue < floatFilter) result = true
                        }
                    }
                    obj.toString()
                    Objects.toString(filterValue)
                    // Only ">" and "<" reach here; anything else has already returned false.
                    return result
                }

                else -> return false
            }
        }

        /**
         * Replaces the object with a field from the first array item whose endpoint_type equals
         * halves[2]; the returned rule keeps the old value and operator, with halves[3] in
         * between.
         */
        @JvmStatic
        fun resolveEndpointValue(
            halves: List<*>,
            obj: Any?,
            rule: FilterRule
        ): Pair<FilterRule, Any?> {
            return try {
                // halves needs at least four items: index 2 is the endpoint type as an integer and
                // index 3 is the field name. A short list, bad JSON, a non-numeric type or an item
                // that is not an object with an integer endpoint type returns the rule and value
                // unchanged.
                val filterId = (halves[2] as String).toInt()
                val valueName = halves[3] as String
                // The object's text must be a JSON array; a null object becomes the text "null",
                // which fails to parse and returns the pair unchanged.
                val array = JSONArray(obj.toString())
                for (i in 0 until array.length()) {
                    val item = array.get(i)
                    // The first matching item wins; a missing field on that item throws
                    // JSONException, which also returns the pair unchanged.
                    if ((item as JSONObject)["endpoint_type"] as Int == filterId) {
                        return Pair(FilterRule(rule.value, valueName, rule.operator),
                            item.get(valueName)
                        )
                    }
                }
                // No matching item leaves both the rule and the object as they came in.
                return Pair(rule, obj)
            } catch (e: IndexOutOfBoundsException) {
                Pair(rule, obj)
            }
            catch (e: JSONException) {
                Pair(rule, obj)
            }
            catch (e: ClassCastException) {
                Pair(rule, obj)
            }
            catch (e: NumberFormatException) {
                Pair(rule, obj)
            }
        }

        /**
         * Like resolveEndpointValue, but matches the first item that is registered and whose type
         * text equals halves[2].
         */
        @JvmStatic
        fun resolveRegisteredValue(
            halves: List<*>,
            obj: Any?,
            rule: FilterRule
        ): Pair<FilterRule, Any?> {
            // Only index and JSON errors are caught here; a non-string at index 2 or 3 throws
            // ClassCastException to the caller.
            return try {
                val filterType = halves[2] as String
                val valueName = halves[3] as String
                val array = JSONArray(obj.toString())

                for (i in 0 until array.length()) {
                    val item = array.get(i)
                    // Each item is parsed again from its text, so an item that is not an object
                    // throws JSONException and the pair comes back unchanged.
                    val json = JSONObject(item.toString())
                    // Both keys must exist on every item checked before a match; a missing one
                    // throws, and the whole call returns the original pair.
                    if (json.getBoolean("registered") && json.getString("type") == filterType) {
                        // Once an item matches, the new rule is returned even when the field
                        // lookup below fails.
                        val resolvedRule = FilterRule(rule.value, valueName, rule.operator)
                        var resolvedValue = obj
                        // A missing field keeps the original object as the value, paired with the
                        // new rule.
                        try {
                            resolvedValue = json.get(valueName)
                        } catch (e: IndexOutOfBoundsException) {
                        } catch (e: JSONException) {
                        }
                        return Pair(resolvedRule, resolvedValue)
                    }
                }

                // No matching item returns the rule and object unchanged.
                return Pair(rule, obj)
            } catch (e: IndexOutOfBoundsException) {
                Pair(rule, obj)
            } catch (e: JSONException) {
                Pair(rule, obj)
            }
        }
    }

}

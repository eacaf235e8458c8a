/*
 * Routes each broadcast to one of several handlers, picked by kind, each working on the object
 * held in target. The secondary constructors pair a target type with a fixed starting kind, so a
 * receiver built around a NetworkTypeReporter starts in the network-type branch. Two branches turn
 * the active network into an integer code from its connection type and subtype and hand that code
 * to their target. Other branches refresh a controller, forward parsed intents to a registry, log
 * measurement events, update a connection flag on the activity or check location settings. Nothing
 * is kept between calls beyond kind and target.
 */
package app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import androidx.activity.RefreshRunnable
import com.google.android.gms.internal.measurement.MeasurementFlagHolder
import com.raltatia.sdk.common.measurements.base.NrState
import app.core2.ConnectivityUpdater
import app.device.DeviceSdk
import a2.SharedHelpers
import app.connection.NetworkEvent
import measurement.AppMeasurementService
import measurement.MeasurementFlags
import app.connectivity.LocationSettingsMonitor
import app.connectivity.ServiceStateMonitor
import networktype.BuildVersion
import networktype.NetworkTypeReporter
import networktype.TelephonyCallbackAdapter
import services.IntentParser
import services.ServiceRegistry
import signal.PhoneStateListener
import app.videoplayer.SignalMonitor
import state.ConnectionState
import app.trigger.TelephonyInfoHolder
import ui.ActivityContextRef
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity

class AppBroadcastReceiver : BroadcastReceiver {
    /**
     * Selects the branch taken in onReceive; it is a var, so changing it after construction
     * redirects later broadcasts.
     */
    var kind: Int
    /**
     * Each branch casts this to its own expected type, so a kind paired with a target of another
     * type fails with ClassCastException on the first broadcast.
     */
    val target: Any?

    constructor(target: Any?, kind: Int) : super() {
        this.kind = kind
        this.target = target
    }

    constructor(service: AppMeasurementService) : this(service, 4)

    /**
     * The context is cast to ActivityContextRef here, so passing any other Context fails at
     * construction rather than on receive.
     */
    constructor(context: Context) : this(context as ActivityContextRef, 7)

    constructor(serviceRegistry: ServiceRegistry) : this(serviceRegistry, 2)

    constructor(signalMonitor: SignalMonitor) : this(signalMonitor, 5)

    constructor(reporter: NetworkTypeReporter) : this(reporter, 3)

    override fun onReceive(context: Context?, intent: Intent?) {
        when (kind) {
            0 -> {
                // Whatever mode holds, the controller is refreshed with both flags true.
                val stateHolder = target as StateHolder
                if (stateHolder.mode != 0) {
                    stateHolder.controller.refresh(true, true)
                    return
                } else {
                    stateHolder.controller.refresh(true, true)
                    return
                }
            }
            1 -> {
                SharedHelpers.check(target)
                throw NullPointerException()
            }
            2 -> {
                // isInitialStickyBroadcast is true for the sticky intent replayed at registration,
                // so only broadcasts sent after registering are parsed and dispatched to the
                // registry.
                if (!isInitialStickyBroadcast) {
                    ServiceRegistry.dispatch(target as ServiceRegistry, IntentParser.parse(context, intent))
                }
                return
            }
            3 -> {
                // context is assumed non-null here; a null context throws at the !! before any
                // code is computed.
                val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val networkType = run compute@{
                    if (connectivityManager == null) {
                        return@compute 0
                    }
                    val activeNetworkInfo: NetworkInfo? = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@compute 0
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                        return@compute 1
                    }
                    when (activeNetworkInfo.type) {
                        0, 4, 5 -> when (activeNetworkInfo.subtype) {
                            1, 2 -> 3
                            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                            13 -> 5
                            18 -> 2
                            // Subtype 20 yields 9 only on SDK 29 and later, and 0 below that.
                            20 -> if (BuildVersion.sdkInt < 29) 0 else 9
                            else -> 6
                        }
                        1 -> 2
                        6 -> 5
                        9 -> 7
                        else -> 8
                    }
                }
                // On SDK 31 and later a result of 5 is not reported directly: a telephony callback
                // is registered and at once unregistered, and 5 is reported here only if either
                // step throws.
                if (BuildVersion.sdkInt >= 31 && networkType == 5) {
                    val reporter = target as NetworkTypeReporter
                    try {
                        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val callback = TelephonyCallbackAdapter(reporter)
                        telephonyManager.registerTelephonyCallback(context.mainExecutor, callback)
                        telephonyManager.unregisterTelephonyCallback(callback)
                    } catch (e: RuntimeException) {
                        NetworkTypeReporter.report(5, reporter)
                    }
                } else {
                    NetworkTypeReporter.report(networkType, target as NetworkTypeReporter)
                }
                return
            }
            4 -> {
                // Each failure path checks that the log sink is initialized before writing its
                // warning, then returns without further work.
                if (intent == null) {
                    val appService = target as AppMeasurementService
                    val logSink = appService.logs
                    AppMeasurementService.checkInitialized(logSink)
                    logSink.warnLog.log("App receiver called with null intent")
                    return
                } else {
                    val action = intent.action
                    if (action == null) {
                        val appService = target as AppMeasurementService
                        val logSink = appService.logs
                        AppMeasurementService.checkInitialized(logSink)
                        logSink.warnLog.log("App receiver called with null action")
                        return
                    } else {
                        // Work is posted only when the action matches and the TRIGGERS_ENABLED
                        // flag is on; the RefreshRunnable runs on the trigger executor, not on the
                        // receiving thread.
                        if (action == "com.google.android.gms.measurement.TRIGGERS_AVAILABLE") {
                            val appService = target as AppMeasurementService
                            MeasurementFlagHolder.warmUp()
                            if (appService.config.isFlagEnabled(null, MeasurementFlags.TRIGGERS_ENABLED)) {
                                val logSink = appService.logs
                                AppMeasurementService.checkInitialized(logSink)
                                logSink.infoLog.log("App receiver notified triggers are available")
                                val triggerExecutor = appService.triggers
                                AppMeasurementService.checkInitialized(triggerExecutor)
                                triggerExecutor.execute(RefreshRunnable(appService, 14))
                                return
                            } else {
                                return
                            }
                        } else {
                            val appService = target as AppMeasurementService
                            val logSink = appService.logs
                            AppMeasurementService.checkInitialized(logSink)
                            logSink.warnLog.log("App receiver called with unknown action")
                            return
                        }
                    }
                }
            }
            5 -> {
                val signalMonitor = target as SignalMonitor
                val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val networkType = run compute@{
                    if (connectivityManager == null) {
                        return@compute 0
                    }
                    val activeNetworkInfo: NetworkInfo? = try {
                        connectivityManager.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@compute 0
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                        return@compute 1
                    }
                    val infoProvider = signalMonitor.componentHub ?: return@compute 0
                    val type = activeNetworkInfo.type
                    val overrideNetworkType = (infoProvider.primary as TelephonyInfoHolder).displayInfo?.overrideNetworkType
                    when {
                        overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED -> 9
                        overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA -> 10
                        overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE -> 11
                        infoProvider.nrState == NrState.CONNECTED.value -> 9
                        else -> when (type) {
                            0, 4, 5 -> when (activeNetworkInfo.subtype) {
                                1, 2 -> 3
                                3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                                13 -> 5
                                18 -> 2
                                // Unlike kind 3, subtype 20 depends on DeviceSdk support rather
                                // than on the SDK level.
                                20 -> if ((infoProvider.quaternary as DeviceSdk).isSupported()) 9 else 0
                                else -> 6
                            }
                            1 -> 2
                            6 -> 5
                            9 -> 7
                            else -> 8
                        }
                    }
                }
                // With permissions granted and a result of 5, a PhoneStateListener is attached for
                // display-info changes when the extended permission is held, else for
                // service-state changes, then detached with LISTEN_NONE, and the method returns
                // without dispatching; if any of that throws, control falls through and 5 is
                // dispatched.
                if (signalMonitor.permissionsController.isPermissionsGranted() && networkType == 5) {
                    try {
                        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val phoneStateListener = PhoneStateListener(signalMonitor)
                        if (signalMonitor.permissionsController.isExtendedPhonePermissionGranted()) {
                            telephonyManager.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
                        } else {
                            telephonyManager.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_SERVICE_STATE)
                        }
                        telephonyManager.listen(phoneStateListener, android.telephony.PhoneStateListener.LISTEN_NONE)
                        return
                    } catch (e: RuntimeException) {
                    }
                }
                SignalMonitor.dispatch(signalMonitor, networkType)
            }
            6 -> {
                // Only the connectivity-change action submits CONNECTIVITY_STATE_UPDATED, and the
                // event submitted is the same whatever the no-connectivity extra holds.
                if (intent != null && intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                    val connectivityUpdater = target as ConnectivityUpdater
                    intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                    connectivityUpdater.eventSink.submit(NetworkEvent.CONNECTIVITY_STATE_UPDATED)
                    return
                } else if (intent != null) {
                    intent.action
                }
                return
            }
            7 -> {
                // Broadcasts with no context or no activity target are ignored.
                if (context == null) {
                    return
                }
                val activity = target as ActivityContextRef?
                if (activity == null) {
                    return
                }
                var connectionStatus = false
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                if (connectivityManager != null) {
                    val activeNetworkInfo = connectivityManager.activeNetworkInfo
                    // A connecting network counts as connected here, and a missing
                    // ConnectivityManager leaves the status false.
                    connectionStatus = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
                }
                val mainActivity = activity as MainActivity
                val currentState = mainActivity.connectionState
                // The state is written only when it is UNKNOWN or disagrees with the status; for
                // example CONNECTED with a true status is left alone, while DISCONNECTED with a
                // true status becomes CONNECTED.
                if (currentState == ConnectionState.UNKNOWN || connectionStatus && currentState == ConnectionState.DISCONNECTED || !connectionStatus && currentState == ConnectionState.CONNECTED) {
                    mainActivity.connectionState = if (connectionStatus) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
                }
            }
            8 -> {
                if (context == null) {
                    return
                }
                val locationSettingsMonitor = target as LocationSettingsMonitor
                // Any broadcast that has a context triggers a location-settings check; the intent
                // itself is not inspected.
                locationSettingsMonitor.checkLocationSettings()
            }
            else -> {
                context.toString()
                intent.toString()
                // Any other kind acts only when the intent carries a networkInfo parcelable, and
                // then only if the monitor already holds a service state to apply.
                if (intent?.getParcelableExtra<NetworkInfo>("networkInfo") != null) {
                    val serviceStateMonitor = target as ServiceStateMonitor
                    val serviceState = serviceStateMonitor.serviceState
                    if (serviceState != null) {
                        ServiceStateMonitor.updateFromServiceState(serviceStateMonitor, serviceState)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Names kind 0, the branch that refreshes a StateHolder's controller.
         */
        const val DEFAULT_KIND = 0
    }
}

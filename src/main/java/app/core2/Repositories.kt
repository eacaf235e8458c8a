/*
 * Keeps the shared state that triggers watch: location fixes, the location switch, app visibility
 * and default-network changes. Input comes from platform callbacks: location updates,
 * PROVIDERS_CHANGED broadcasts, activity start and stop counts, and a network listener added when
 * the first observer registers. Each listener list is used under a lock on the list itself.
 * Notifying copies the list under that lock and then calls the listeners outside it, so a listener
 * may add or remove itself while being called.
 */
package app.core2

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.annotation.SuppressLint
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import android.net.Network
import android.os.Bundle
import app.config.ConnectionDetails
import app.config.GeoLocation
import app.connection.ConnectionCallbacks
import app.listeners.NetworkListener
import app.observer.ConnectionObserver
import app.trigger.AppLifecycleDataSource

/** The device location and the location triggers that watch it. */
class LocationRepositoryImpl : LocationRepository(), LocationListener {
    private val expiredListeners = ArrayList<LocationExpiredTrigger>()
    val improvedListeners = ArrayList<LocationImprovedTrigger>()
    /**
     * Volatile because fixes arrive on the main looper while other threads may read the location.
     */
    @Volatile
    var deviceLocation: GeoLocation = GeoLocation()
    /**
     * A fix with time 0 or less counts as none, so this stays null until a timed fix arrives.
     */
    override val lastLocation: GeoLocation? get() = deviceLocation.takeIf { it.time > 0L }

    /**
     * Membership uses equals. Adding the same listener twice keeps two entries, and each remove
     * call drops one of them.
     */
    fun isListening(listener: LocationExpiredTrigger): Boolean = synchronized(expiredListeners) { listener in expiredListeners }
    fun addListener(listener: LocationExpiredTrigger) { synchronized(expiredListeners) { expiredListeners.add(listener) } }
    fun removeListener(listener: LocationExpiredTrigger) { synchronized(expiredListeners) { expiredListeners.remove(listener) } }

    fun isImprovedListenerRegistered(listener: LocationImprovedTrigger): Boolean = synchronized(improvedListeners) { listener in improvedListeners }
    fun addImprovedListener(listener: LocationImprovedTrigger) { synchronized(improvedListeners) { improvedListeners.add(listener) } }
    fun removeImprovedListener(listener: LocationImprovedTrigger) { synchronized(improvedListeners) { improvedListeners.remove(listener) } }

    /** A new fix: kept, and each improved-location listener is told. */
    fun updateLocation(location: GeoLocation) {
        deviceLocation = location
        // The copy is taken under the lock and the listeners are called outside it, so a listener
        // that unregisters itself does not break the loop.
        synchronized(improvedListeners) { improvedListeners.toList() }.forEach { it.onLocationChanged(location) }
    }

    /**
     * Follows the platform's best enabled location provider (Play-services location is not available). Needs
     * a location permission; without one nothing is requested.
     */
    @SuppressLint("MissingPermission")
    fun start(context: Context, minTimeMillis: Long, minDistanceMetres: Float) {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With enabledOnly set, getBestProvider returns null when no provider is on. In that case
        // nothing is requested and this method does not retry.
        val provider = manager.getBestProvider(Criteria(), true) ?: return
        try {
            // Updates reach onLocationChanged on the main looper. A missing permission throws
            // SecurityException, which is ignored.
            manager.requestLocationUpdates(provider, minTimeMillis, minDistanceMetres, this, Looper.getMainLooper())
        } catch (e: SecurityException) {
        }
    }

    override fun onLocationChanged(location: Location) {
        // Converted to a GeoLocation holding latitude, longitude and the fix time in milliseconds,
        // which then reaches the improved-location listeners.
        updateLocation(GeoLocation(location.latitude, location.longitude, location.time))
    }
}

/** Whether location is switched on, and the sources told when that changes. */
class LocationSettingsRepository(private val context: Context) {
    /**
     * Callers fill this list directly; onSettingsChanged locks it only while copying.
     */
    val listeners: MutableCollection<LocationSettingsTrigger> = ArrayList()
    val locationSettings = LocationSettingsState(context)
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = onSettingsChanged()
    }

    /** Follows PROVIDERS_CHANGED broadcasts. */
    fun start() {
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
    }

    /**
     * Every listener is refreshed; the broadcast intent itself is not inspected.
     */
    fun onSettingsChanged() {
        synchronized(listeners) { listeners.toList() }.forEach { it.refresh() }
    }
}

class LocationSettingsState(private val context: Context) {
    /**
     * Read from LocationManager on each access rather than cached.
     */
    val locationEnabled: Boolean
        get() = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
}

/** Whether any of the app's activities is started; lifecycle sources are told of each change. */
class AppVisibilityRepository(application: Application) : Application.ActivityLifecycleCallbacks {
    val listeners: MutableCollection<AppLifecycleDataSource> = ArrayList()
    /**
     * Counts started activities. Moving from A to B runs B's start before A's stop (1, 2, 1), so
     * the count never reaches 0 and no false background change is reported.
     */
    private var started = 0

    /** Set here from the activities' lifecycle, or by the app (SetAppVisibilityCommand). */
    @Volatile var isInForeground = false
    @Volatile var appHasComeToForeground = false
    @Volatile var appWentToBackground = false

    init {
        // Registered at construction, so only activities started afterwards are counted.
        application.registerActivityLifecycleCallbacks(this)
    }

    fun addListener(listener: AppLifecycleDataSource) {
        // A listener that is already present is not added again.
        synchronized(listeners) { if (listener !in listeners) listeners.add(listener) }
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment, so only the step from 0 to 1 marks foreground and notifies.
        if (started++ == 0) { isInForeground = true; notifyListeners() }
    }

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement, so only the step from 1 to 0 marks background and notifies.
        if (--started == 0) { isInForeground = false; notifyListeners() }
    }

    private fun notifyListeners() {
        // Listeners are refreshed from a copy, outside the lock.
        synchronized(listeners) { listeners.toList() }.forEach { it.refresh() }
    }

    /**
     * These lifecycle callbacks play no part in counting visibility.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/**
 * Default-network changes for connection observers: it listens to the network state monitor while
 * it has observers.
 */
class DeviceConnectionRepository(
    private val networkStateMonitor: ConnectionCallbacks,
    private val networkStatus: NetworkStatus
) : NetworkListener {
    val listeners = ArrayList<ConnectionObserver>()

    fun register(observer: ConnectionObserver) {
        synchronized(listeners) {
            // Registering the same observer a second time does nothing.
            if (observer in listeners) return
            listeners.add(observer)
            // The monitor is subscribed only when the first observer arrives, so it is added as a
            // listener just once.
            if (listeners.size == 1) networkStateMonitor.addNetworkListener(this)
        }
    }

    override fun onNetworkChanged(network: Network) {
        // The network argument is ignored. The active network type is read from NetworkStatus and
        // named by describeNetworkType.
        val type = networkStatus.getActiveNetworkType()
        val details = ConnectionDetails(type, NetworkStatus.describeNetworkType(type))
        synchronized(listeners) { listeners.toList() }.forEach { it.onConnectionChanged(details) }
    }
}

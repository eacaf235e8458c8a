/*
 * Reports network connectivity to the Sentry SDK through IConnectionStatusProvider, and also
 * serves as a general holder whose five untyped fields mean different things depending on which
 * constructor built it. The connectivity methods query ConnectivityManager for status and
 * transport type, and keep one default-network callback per observer in a map stored in observers,
 * which add, remove and close all read. The same class also binds the no-permission card views and
 * sums daily usage from task statistics. decryptApiSecrets decodes API secrets from either an
 * ampersand-separated format or encrypted JSON, and can re-encrypt them. Each method casts the
 * fields to the types its matching constructor stored, so calling it on an instance built by
 * another constructor throws ClassCastException.
 */
package app.core

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.config.ApiSecret
import config.ConfigJsonMapper
import app.provider.ConfigProvider
import app.store.ConfigStore
import app.config3.ScheduledTask
import app.core2.ConfigRepository
import app.core2.TaskStatsRepository
import app.crash.CrashReporter
import crypto.ApiKeyDecryptor
import crypto.CryptoStore
import app.database.stats.TaskStat
import app.jobs.JobIdFactory
import app.logging.AppLogger
import app.measure.MeasurementHelper
import remoteconfig.RemoteConfigRepository
import app.util.AndroidUtils
import app.util.NetworkCapabilityUtils

import io.sentry.IConnectionStatusProvider
import io.sentry.IConnectionStatusProvider.ConnectionStatus
import io.sentry.IConnectionStatusProvider.IConnectionStatusObserver
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.internal.util.ConnectionStatusCallback

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException

import meteor.test.and.grade.internet.connection.speed.R

import org.json.JSONObject

/**
 * The meaning of context, logger, options and observers depends on the constructor that ran, and
 * mode records which one; every method casts these fields back to the types its own layout
 * expects.
 */
class ConnectivityMonitor : IConnectionStatusProvider {
    /**
     * Stores the five values exactly as given, with the mode chosen by the caller; bindViews uses
     * it with mode 7 to hold the card, its button, its message view and the card again.
     */
    constructor(mode: Int, context: Any?, logger: Any?, options: Any?, observers: Any?) {
        this.mode = mode
        this.context = context
        this.logger = logger
        this.options = options
        this.observers = observers
    }

    constructor(
        videoConfigItemMapper: ConfigJsonMapper,
        innerTubeConfigMapper: ConfigJsonMapper,
        adaptiveConfigMapper: ConfigJsonMapper,
        crashReporter: CrashReporter
    ) {
        this.mode = 1
        this.context = videoConfigItemMapper
        this.logger = innerTubeConfigMapper
        this.options = adaptiveConfigMapper
        this.observers = crashReporter
    }

    /**
     * Mode 2 layout, read by computeUsageSeconds: context must be a TaskStatsRepository whenever
     * that method is called without an explicit task list.
     */
    constructor(
        taskStatsRepository: TaskStatsRepository,
        dateTimeRepository: MeasurementHelper,
        configRepository: ConfigRepository,
        sdkDataUsageLimitsMapper: JobIdFactory
    ) {
        this.mode = 2
        this.context = taskStatsRepository
        this.logger = dateTimeRepository
        this.options = configRepository
        this.observers = sdkDataUsageLimitsMapper
    }

    /**
     * Delegates with a fixed sentinel string as options; decryptApiSecrets checks the decoded data
     * endpoint against it to decide whether to re-map and re-encrypt.
     */
    constructor(cryptor: ApiKeyDecryptor, encryptedSecrets: CryptoStore) : this(cryptor, encryptedSecrets, "https://data-api")

    /**
     * Mode 0 layout for decryptApiSecrets. observers is never assigned here and stays null, so the
     * crash-reporter branch of that method throws UninitializedPropertyAccessException instead of
     * reporting.
     */
    constructor(cryptor: ApiKeyDecryptor, secretsCryptor: CryptoStore, dataApiSentinelValue: String) {
        this.mode = 0
        this.context = cryptor
        this.logger = secretsCryptor
        this.options = dataApiSentinelValue
    }

    /**
     * All four arguments are nullable and are stored without checks.
     */
    constructor(context: Context?, configStore: ConfigStore?, configProvider: ConfigProvider?, remoteConfigRepository: RemoteConfigRepository?) {
        // Unlike the other constructors, the Context goes into options and configStore into
        // context.
        this.mode = 5
        this.options = context
        this.context = configStore
        this.logger = configProvider
        this.observers = remoteConfigRepository
    }

    /**
     * Mode 3 is the layout the IConnectionStatusProvider methods need: a Context, an ILogger and a
     * BuildInfoProvider. observers starts as an empty map from each observer to the callback
     * registered for it.
     */
    constructor(context: Context?, logger: ILogger?, options: BuildInfoProvider?) {
        this.mode = 3
        this.context = context
        this.logger = logger
        this.options = options
        this.observers = HashMap<IConnectionStatusObserver, ConnectivityManager.NetworkCallback>()
    }

    /**
     * Only root reads mode after construction, and it casts the same way in every branch.
     */
    var mode: Int

    val context: Any?
    val logger: Any?
    val options: Any?
    var observers: Any? = null

    /**
     * Checks conditions in a fixed order: UNKNOWN when there is no ConnectivityManager,
     * NO_PERMISSION when ACCESS_NETWORK_STATE is missing, DISCONNECTED when there is no active
     * NetworkInfo or it is not connected, and CONNECTED otherwise. This uses the NetworkInfo API
     * on every SDK level.
     */
    override fun getConnectionStatus(): ConnectionStatus {
        val context = this.context as Context
        val logger = this.logger as ILogger
        // The Elvis return gives UNKNOWN before any permission check, so a missing service is
        // never reported as NO_PERMISSION.
        val connectivityManager = getSystemService(context, logger) ?: return ConnectionStatus.UNKNOWN
        val status: ConnectionStatus
        if (!AndroidUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            logger.log(SentryLevel.INFO, "No permission (ACCESS_NETWORK_STATE) to check network status.")
            status = ConnectionStatus.NO_PERMISSION
        } else {
            // Any Throwable from the query, including a SecurityException, becomes UNKNOWN and is
            // logged, so nothing propagates to the caller.
            status = try {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo == null) {
                    logger.log(SentryLevel.INFO, "NetworkInfo is null, there's no active network.")
                    ConnectionStatus.DISCONNECTED
                } else if (activeNetworkInfo.isConnected) {
                    ConnectionStatus.CONNECTED
                } else {
                    ConnectionStatus.DISCONNECTED
                }
            } catch (e: Throwable) {
                logger.log(SentryLevel.ERROR, "Could not retrieve Connection Status", e)
                ConnectionStatus.UNKNOWN
            }
        }
        return status
    }

    @Suppress("UNCHECKED_CAST")
    override fun addConnectionStatusObserver(observer: IConnectionStatusObserver): Boolean {
        // The cast happens before the SDK check, so an instance with the wrong layout throws
        // ClassCastException even on old devices.
        val options = this.options as BuildInfoProvider
        val logger = this.logger
        // Below API 21 it returns false without touching the map, so a later remove for this
        // observer is a no-op.
        if (Build.VERSION.SDK_INT < 21) {
            (logger as ILogger).log(SentryLevel.DEBUG, "addConnectionStatusObserver requires Android 5+.")
            return false
        }
        // The callback is put in the map before registration is attempted. The entry stays even
        // when registerNetworkCallback returns false (for example on API 21 to 23, where that
        // method needs 24), and removeConnectionStatusObserver will later try to unregister it and
        // log any failure.
        val callback = ConnectionStatusCallback(this, observer)
        (observers as MutableMap<IConnectionStatusObserver, ConnectivityManager.NetworkCallback>)[observer] = callback
        return registerNetworkCallback(this.context as Context, logger as ILogger, options, callback)
    }

    /**
     * Returns "ethernet", "wifi", "cellular" or null. Null covers a missing service, a missing
     * permission, no active network, missing capabilities, an unrecognised legacy type or any
     * thrown error.
     */
    override fun getConnectionType(): String? {
        val context = this.context as Context
        val logger = this.logger as ILogger
        val connectivityManager = getSystemService(context, logger)
        var connectionType: String? = null
        if (connectivityManager != null) {
            var isEthernet = false
            if (!AndroidUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                logger.log(SentryLevel.INFO, "No permission (ACCESS_NETWORK_STATE) to check network status.")
            } else {
                try {
                    val isWifi: Boolean
                    val isCellular: Boolean
                    // API 23 and later read NetworkCapabilities of the active Network; older
                    // versions fall back to the legacy NetworkInfo.type constants.
                    if (Build.VERSION.SDK_INT >= 23) {
                        val activeNetwork = connectivityManager.activeNetwork
                        if (activeNetwork == null) {
                            logger.log(SentryLevel.INFO, "Network is null and cannot check network status")
                            // connectionType is still null here, so these early returns give null.
                            return connectionType
                        }
                        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
                        if (networkCapabilities == null) {
                            logger.log(SentryLevel.INFO, "NetworkCapabilities is null and cannot check network type")
                            return connectionType
                        }
                        isEthernet = NetworkCapabilityUtils.isEthernet(networkCapabilities)
                        isWifi = NetworkCapabilityUtils.isWifi(networkCapabilities)
                        isCellular = NetworkCapabilityUtils.isCellular(networkCapabilities)
                    } else {
                        val activeNetworkInfo = connectivityManager.activeNetworkInfo
                        if (activeNetworkInfo == null) {
                            logger.log(SentryLevel.INFO, "NetworkInfo is null, there's no active network.")
                            return connectionType
                        }
                        // Legacy network types: 0 mobile, 1 wifi, 9 ethernet
                        when (activeNetworkInfo.type) {
                            // Any other legacy type falls to else with all three flags false,
                            // which yields null.
                            ConnectivityManager.TYPE_MOBILE -> {
                                isCellular = true
                                isWifi = false
                            }
                            ConnectivityManager.TYPE_WIFI -> {
                                isCellular = false
                                isWifi = true
                            }
                            ConnectivityManager.TYPE_ETHERNET -> {
                                isCellular = false
                                isWifi = false
                                isEthernet = true
                            }
                            else -> {
                                isCellular = false
                                isWifi = false
                            }
                        }
                    }
                    // This order sets priority when several transports are reported: a network
                    // flagged as both wifi and cellular gives "wifi", and ethernet beats both.
                    if (isEthernet) {
                        connectionType = "ethernet"
                    } else if (isWifi) {
                        connectionType = "wifi"
                    } else if (isCellular) {
                        connectionType = "cellular"
                    }
                } catch (e: Throwable) {
                    // The error is logged and the method returns whatever connectionType held,
                    // which is null at this point.
                    logger.log(SentryLevel.ERROR, "Failed to retrieve network info", e)
                }
            }
        }
        return connectionType
    }

    @Suppress("UNCHECKED_CAST")
    override fun removeConnectionStatusObserver(observer: IConnectionStatusObserver) {
        // The entry is removed from the map first, so a second call for the same observer finds no
        // callback and does nothing.
        val callback = (observers as MutableMap<IConnectionStatusObserver, ConnectivityManager.NetworkCallback>).remove(observer)
        if (callback != null) {
            val context = this.context as Context
            val logger = this.logger as ILogger
            // Unregistering is attempted only on API 21 and later, matching the version check in
            // addConnectionStatusObserver; failures are logged and not rethrown.
            if (Build.VERSION.SDK_INT >= 21) {
                val connectivityManager = getSystemService(context, logger)
                if (connectivityManager != null) {
                    try {
                        connectivityManager.unregisterNetworkCallback(callback)
                    } catch (e: Throwable) {
                        logger.log(SentryLevel.ERROR, "unregisterNetworkCallback failed", e)
                    }
                }
            }
        }
    }

    /** Closing unregisters every observer's callback, as removeConnectionStatusObserver does. */
    @Suppress("UNCHECKED_CAST")
    override fun close() {
        (observers as? MutableMap<IConnectionStatusObserver, ConnectivityManager.NetworkCallback>)?.keys?.toList()?.forEach { removeConnectionStatusObserver(it) }
    }

    /**
     * Casts context to CardView whatever the mode, so any instance not built by bindViews throws
     * ClassCastException here.
     */
    val root: CardView get() {
        return when (mode) {
            6 -> context as CardView
            else -> context as CardView
        }
    }

    /** Card-binding parts (modes 6 and 7, as CardBinding): the card, its button and its message. */
    val cardView: Any? get() = context
    /**
     * In the bindViews layout, logger holds the Button and options the TextView.
     */
    val button: Any? get() = logger
    val textView: Any? get() = options

    /**
     * Sums the foreground and/or background usage of the stats with network type 0 recorded
     * since the start of the day [days] - 1 days ago, divided by 1000.
     */
    fun computeUsageSeconds(
        tasks: ArrayList<TaskStat>? = null,
        days: Long,
        appStatusMode: AppStatusMode,
        task: ScheduledTask? = null,
        ignoreNetworkError: Boolean = false
    ): Long {
        // The source is chosen in this order: an explicit tasks list wins; otherwise repository
        // rows filtered by task_name when task is given; otherwise every stored stat.
        val stats: List<TaskStat>
        if (tasks == null) {
            val taskStatsRepository = context as TaskStatsRepository
            if (task != null) {
                val columns = listOf("task_name")
                val values = listOf(task.name)
                // columns and values are parallel lists. Each row goes through the repository
                // mapper, and rows that map to null are dropped.
                val rows = taskStatsRepository.databaseHelper.query(taskStatsRepository.table, columns, values)
                val taskStats = ArrayList<TaskStat>()
                for (row in rows) {
                    val stat = taskStatsRepository.mapper.map(row) as TaskStat?
                    if (stat != null) {
                        taskStats.add(stat)
                    }
                }
                stats = taskStats
            } else {
                stats = taskStatsRepository.getAll()
            }
        } else {
            stats = tasks
        }
        // clear() followed by setting only year, month and day gives local midnight of today in
        // the default time zone.
        val currentTimeMillis = System.currentTimeMillis()
        val now: Calendar = GregorianCalendar()
        now.time = Date(currentTimeMillis)
        val startOfDay: Calendar = GregorianCalendar()
        startOfDay.clear()
        startOfDay.set(Calendar.YEAR, now.get(Calendar.YEAR))
        startOfDay.set(Calendar.MONTH, now.get(Calendar.MONTH))
        startOfDay.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH))
        // Days are fixed 86,400,000 ms steps back from that midnight. For days = 1 the window
        // starts at today's midnight, for days = 7 at midnight six days earlier, and for days = 0
        // at tomorrow's midnight.
        val startTime = startOfDay.timeInMillis - (days - 1L) * 86400000
        val filtered = ArrayList<TaskStat>()
        for (stat in stats) {
            // Network-error stats are dropped only when ignoreNetworkError is true; otherwise they
            // count like any other.
            if (ignoreNetworkError && stat.isNetworkError) {
                continue
            }
            filtered.add(stat)
        }
        val recent = ArrayList<TaskStat>()
        for (stat in filtered) {
            // Only network type 0 counts, and the bound is inclusive, so a stat stamped exactly at
            // startTime is included.
            if (stat.networkType == 0 && stat.timestamp >= startTime) {
                recent.add(stat)
            }
        }
        var total = 0L
        for (stat in recent) {
            // The when is exhaustive over AppStatusMode; ALL adds both fields of each stat.
            total += when (appStatusMode) {
                AppStatusMode.BACKGROUND -> stat.backgroundUsage
                AppStatusMode.FOREGROUND -> stat.foregroundUsage
                AppStatusMode.ALL -> stat.foregroundUsage + stat.backgroundUsage
            }
        }
        // Integer division truncates: a total of 2,999 gives 2 and anything below 1,000 gives 0.
        return total / 1000L
    }

    /**
     * Chooses a decoding path by counting ampersand-separated parts, then returns the encrypted
     * string to keep alongside the decoded ApiSecret, which is null when decryption fails in a
     * handled way.
     */
    fun decryptApiSecrets(encryptedApiSecrets: String): ApiSecretResult {
        val secretsCryptor = logger as CryptoStore
        // Split format: an encoded key followed by seven encrypted fields
        val isSplitFormat = encryptedApiSecrets.split("&").toTypedArray().size == 8
        val apiSecret: ApiSecret?
        if (isSplitFormat) {
            val cryptor = secretsCryptor.cryptor
            val codec = secretsCryptor.encoder
            apiSecret = try {
                val parts = encryptedApiSecrets.split("&").toTypedArray()
                // Every field is base64-decoded and then decrypted with the same key taken from
                // the first part.
                val key = codec.decodeBase64(parts[0])
                val encryptedId = codec.decodeBase64(parts[1])
                val encryptedSecret = codec.decodeBase64(parts[2])
                val encryptedHmac = codec.decodeBase64(parts[3])
                val encryptedCode = codec.decodeBase64(parts[4])
                val encryptedApiEndpoint = codec.decodeBase64(parts[5])
                val encryptedDataEndpoint = codec.decodeBase64(parts[6])
                val encryptedSentryUrl = codec.decodeBase64(parts[7])
                val id = cryptor.decrypt(key, encryptedId)
                val secret = cryptor.decrypt(key, encryptedSecret)
                val hmac = cryptor.decrypt(key, encryptedHmac)
                val code = cryptor.decrypt(key, encryptedCode)
                val apiEndpoint = cryptor.decrypt(key, encryptedApiEndpoint)
                val dataEndpoint = cryptor.decrypt(key, encryptedDataEndpoint)
                val sentryUrl = cryptor.decrypt(key, encryptedSentryUrl)
                val charset = Charsets.UTF_8
                // The ApiSecret argument order is hmac, id, secret, code, sentry URL, the optional
                // sixth field, API endpoint, data endpoint, which differs from the order of the
                // parts in the string.
                ApiSecret(
                    String(hmac, charset),
                    String(id, charset),
                    String(secret, charset),
                    String(code, charset),
                    String(sentryUrl, charset),
                    "",
                    String(apiEndpoint, charset),
                    String(dataEndpoint, charset)
                )
            } catch (e: Exception) {
                e.toString()
                // Only these cipher-related exceptions turn into a null secret; any other
                // exception is rethrown to the caller.
                if (e !is NoSuchPaddingException && e !is NoSuchAlgorithmException
                    && e !is InvalidKeyException && e !is BadPaddingException
                    && e !is InvalidAlgorithmParameterException
                    && e !is IllegalBlockSizeException
                ) {
                    throw e
                }
                null
            }
        } else {
            // decrypted stays empty when decryptApiKey throws either caught exception.
            // IllegalArgumentException is reported to the crash reporter, while
            // IllegalBlockSizeException is swallowed, and both end with a null secret.
            var decrypted = ""
            try {
                decrypted = (context as ApiKeyDecryptor).decryptApiKey(encryptedApiSecrets)
            } catch (e: IllegalArgumentException) {
                val message = "Secrets: Something went wrong with decoding ApiSecret: " + e.localizedMessage
                // observers must hold a CrashReporter; when it is null this branch throws
                // UninitializedPropertyAccessException instead of reporting.
                val crashReporter = observers as CrashReporter?
                    ?: throw UninitializedPropertyAccessException("lateinit property crashReporter has not been initialized")
                crashReporter.report(message)
            } catch (e: IllegalBlockSizeException) {
                e.localizedMessage
            }
            if (decrypted.length == 0) {
                apiSecret = null
            } else {
                // getJSONObject and getString throw JSONException when a key is missing, and
                // nothing here catches it; only the sixth client field is read with optString and
                // may be absent.
                val json = JSONObject(decrypted)
                val clientData = json.getJSONObject("client")
                val endpointData = json.getJSONObject("endpoints")
                val hmac = clientData.getString("hmac")
                val id = clientData.getString("id")
                val secret = clientData.getString("secret")
                val code = clientData.getString("code")
                val sentryUrl = clientData.getString("sentryUrl")
                val tutelaApiKey = clientData.optString("tutelaApiKey")
                val apiEndpoint = endpointData.getString("api")
                val dataEndpoint = endpointData.getString("data")
                apiSecret = ApiSecret(hmac, id, secret, code, sentryUrl, tutelaApiKey, apiEndpoint, dataEndpoint)
            }
        }
        apiSecret.toString()
        AppLogger.log()
        // Re-encryption is considered only on the split path and only when decryption produced a
        // secret.
        if (isSplitFormat && apiSecret != null) {
            // options must be a String, which only the mode 0 constructors store.
            val dataApiSentinelValue = options as String
            // Without the sentinel in the data endpoint, the endpoint fields are re-mapped and re-encrypted
            if (!apiSecret.dataEndpoint.contains(dataApiSentinelValue)) {
                // The three endpoint fields rotate: the new API endpoint is the old data endpoint,
                // the new data endpoint is the old sentry URL, and the new sentry URL is the old
                // API endpoint. The other fields are carried over unchanged.
                val apiEndpoint = apiSecret.dataEndpoint
                val dataEndpoint = apiSecret.sentryUrl
                val sentryUrl = apiSecret.apiEndpoint
                val hmac = apiSecret.hmac
                val id = apiSecret.id
                val secret = apiSecret.secret
                val code = apiSecret.code
                val tutelaApiKey = apiSecret.tutelaApiKey
                val fixedSecret = ApiSecret(hmac, id, secret, code, sentryUrl, tutelaApiKey, apiEndpoint, dataEndpoint)
                fixedSecret.toString()
                val charset = secretsCryptor.charset
                val codec = secretsCryptor.encoder
                val cryptor = secretsCryptor.cryptor
                // A fresh 256-bit AES key from SecureRandom is used on each call, so the same
                // input re-encrypts to a different string every time.
                val encryptedSecrets: String? = try {
                    val random = SecureRandom()
                    val keyGenerator = KeyGenerator.getInstance("AES")
                    keyGenerator.init(256, random)
                    val key = keyGenerator.generateKey().encoded
                    val encryptedId = cryptor.encrypt(key, id.toByteArray(charset))
                    val encryptedSecret = cryptor.encrypt(key, secret.toByteArray(charset))
                    val encryptedHmac = cryptor.encrypt(key, hmac.toByteArray(charset))
                    val encryptedCode = cryptor.encrypt(key, code.toByteArray(charset))
                    val encryptedApiEndpoint = cryptor.encrypt(key, apiEndpoint.toByteArray(charset))
                    val encryptedDataEndpoint = cryptor.encrypt(key, dataEndpoint.toByteArray(charset))
                    val encryptedSentryUrl = cryptor.encrypt(key, sentryUrl.toByteArray(charset))
                    val encodedKey = codec.encodeBase64(key)
                    val encodedId = codec.encodeBase64(encryptedId)
                    val encodedSecret = codec.encodeBase64(encryptedSecret)
                    val encodedHmac = codec.encodeBase64(encryptedHmac)
                    val encodedCode = codec.encodeBase64(encryptedCode)
                    val encodedApiEndpoint = codec.encodeBase64(encryptedApiEndpoint)
                    val encodedDataEndpoint = codec.encodeBase64(encryptedDataEndpoint)
                    val encodedSentryUrl = codec.encodeBase64(encryptedSentryUrl)
                    // The layout matches the split format parsed above (key, id, secret, hmac,
                    // code, API, data, sentry URL), so the result can be passed back into this
                    // method.
                    String.format(
                        Locale.US, "%s&%s&%s&%s&%s&%s&%s&%s",
                        encodedKey, encodedId, encodedSecret, encodedHmac,
                        encodedCode, encodedApiEndpoint, encodedDataEndpoint, encodedSentryUrl
                    )
                } catch (e: Exception) {
                    // The reporter may be null, hence the safe call. Unlike the decryption filter,
                    // InvalidAlgorithmParameterException is not in this list and is rethrown.
                    val crashReporter = secretsCryptor.callback
                    crashReporter?.report("Error encrypting secret : $e")
                    if (e !is NoSuchPaddingException && e !is NoSuchAlgorithmException
                        && e !is InvalidKeyException && e !is BadPaddingException
                        && e !is IllegalBlockSizeException
                    ) {
                        throw e
                    }
                    null
                }
                // encryptedSecrets is null when encryption failed with a filtered exception, but
                // the re-mapped secret is still returned with it.
                return ApiSecretResult(encryptedSecrets, fixedSecret)
            }
        }
        return ApiSecretResult(encryptedApiSecrets, apiSecret)
    }

    companion object {
        /** CardBinding.bind: the no-permission card's binding. */
        @JvmStatic
        fun bind(view: View): ConnectivityMonitor = bindViews(view)

        /**
         * id tracks the first view that is missing, so the exception names it; for example, a
         * found button with a missing message names messageNoPermission. When both views exist, it
         * returns a mode 7 instance holding the card, button, message view and card.
         */
        @JvmStatic
        fun bindViews(view: View): ConnectivityMonitor {
            var id = R.id.btSettingsPermissionMapFragment
            val button = AndroidUtils.findChildViewById(view, R.id.btSettingsPermissionMapFragment) as Button?
            if (button != null) {
                id = R.id.messageNoPermission
                val messageView = AndroidUtils.findChildViewById(view, R.id.messageNoPermission) as TextView?
                if (messageView != null) {
                    // The root view itself must be the CardView, or this cast throws.
                    val cardView = view as CardView
                    return ConnectivityMonitor(7, cardView, button, messageView, cardView)
                }
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }

        /**
         * Shared lookup for the connectivity methods; a null service is logged at INFO and
         * returned as null for each caller to handle.
         */
        @JvmStatic
        fun getSystemService(context: Context, logger: ILogger): ConnectivityManager? {
            val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (systemService == null) {
                logger.log(SentryLevel.INFO, "ConnectivityManager is null and cannot check network status")
            }
            return systemService
        }

        /**
         * Returns true only after registerDefaultNetworkCallback succeeds. It returns false below
         * API 24, when there is no ConnectivityManager, when ACCESS_NETWORK_STATE is missing, or
         * when registration throws.
         */
        @JvmStatic
        fun registerNetworkCallback(
            context: Context,
            logger: ILogger,
            manager: BuildInfoProvider,
            callback: ConnectivityManager.NetworkCallback
        ): Boolean {
            // registerDefaultNetworkCallback needs API 24, which is stricter than the API 21 check
            // in addConnectionStatusObserver.
            if (Build.VERSION.SDK_INT < 24) {
                logger.log(SentryLevel.DEBUG, "NetworkCallbacks need Android N+.")
                return false
            }
            val connectivityManager = getSystemService(context, logger) ?: return false
            if (!AndroidUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
                logger.log(SentryLevel.INFO, "No permission (ACCESS_NETWORK_STATE) to check network status.")
                return false
            }
            try {
                connectivityManager.registerDefaultNetworkCallback(callback)
                return true
            } catch (e: Throwable) {
                logger.log(SentryLevel.ERROR, "registerDefaultNetworkCallback failed", e)
                return false
            }
        }
    }
}
